/*
 * Turns a JSON response string into a total count and a list of BlockItem entries, one per element
 * of the "rows" array. Only the initial parse can throw JSONException; it is caught and printed,
 * so unparseable input leaves total at 0 and rows empty.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 黑名单
* */

@Keep
public class BlockListModel {
    public long total = 0;
    public List<BlockItem> rows = new ArrayList<>();

    public BlockListModel(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optLong gives 0 when "total" is absent, and the value is read apart from rows, so
            // nothing ties it to rows.size().
            total = object.optLong("total");
            JSONArray rowsArray = object.optJSONArray("rows");
            // The null check sits in the loop condition, so a missing or non-array "rows" just
            // leaves the list empty.
            for (int i = 0; rowsArray != null && i < rowsArray.length(); i++) {
                JSONObject itemObject = rowsArray.optJSONObject(i);
                BlockItem item = new BlockItem(itemObject);
                rows.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each field is read with optString or optLong, so a key absent from the object becomes "" or
     * 0, never null.
     */
    @Keep
    public static class BlockItem {
        public String blockId;
        public String channelId;
        public String channelName;
        public String nickName;
        public String url;
        public long blockedDate;
        public long blockedTimes;
        public String blockScope;

        public BlockItem(JSONObject object) {
            blockId = object.optString("blockId");
            channelId = object.optString("channelId");
            channelName = object.optString("channelName");
            nickName = object.optString("nickName");
            url = object.optString("url");
            blockedDate = object.optLong("blockedDate");
            blockedTimes = object.optLong("blockedTimes");
            blockScope = object.optString("blockScope");

        }
    }
}
