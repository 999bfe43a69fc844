/*
 * Parses a JSON response string into a total count and a list of MuteItem entries the same way
 * BlockListModel does, one item per "rows" element. A failed parse of the string is caught and
 * printed, leaving total at 0 and rows empty.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 屏蔽列表
* */

@Keep
public class MuteListModel {
    public long total = 0;
    public List<MuteItem> rows = new ArrayList<>();

    public MuteListModel(String response) {
        try {
            JSONObject object = new JSONObject(response);
            total = object.optLong("total");
            JSONArray rowsArray = object.optJSONArray("rows");
            // A missing "rows" key makes rowsArray null, which ends the loop before its first
            // pass.
            for (int i = 0; rowsArray != null && i < rowsArray.length(); i++) {
                JSONObject itemObject = rowsArray.optJSONObject(i);
                MuteItem item = new MuteItem(itemObject);
                rows.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys absent from the object read as "" or 0; mutedDate and mutedEndDate are kept as raw
     * longs with no formatting.
     */
    @Keep
    public static class MuteItem {
        public String channelId;
        public String channelName;
        public String nickName;
        public String url;
        public long mutedDate;
        public long mutedEndDate;

        public MuteItem(JSONObject object) {
            channelId = object.optString("channelId");
            channelName = object.optString("channelName");
            nickName = object.optString("nickName");
            url = object.optString("url");
            mutedDate = object.optLong("mutedDate");
            mutedEndDate = object.optLong("mutedEndDate");
        }
    }
}
