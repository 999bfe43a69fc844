/*
 * Parses a JSON response string into a total and a list of rows using org.json. The constructor
 * reads total, walks the rows array and turns each object entry into a Row. Each Row copies scalar
 * fields directly and passes the content and user objects, as JSON text, to JsonUtils.fromJson.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class FeedListModel {

    public long total = 0;
    /**
     * Starts empty and is never null. It stays empty when rows is missing, is not an array, or
     * parsing fails.
     */
    public java.util.List<Row> rows = new ArrayList<>();

    public FeedListModel(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optLong gives 0 when total is absent.
            total = jsonObject.optLong("total");
            JSONArray jsonArray = jsonObject.optJSONArray("rows");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject rowJson = jsonArray.optJSONObject(i);
                    // Entries that are not objects are skipped, so rows [{...}, 5] yields one Row.
                    if (rowJson == null) {
                        continue;
                    }
                    Row row = new Row(rowJson);
                    rows.add(row);
                }
            }
        } catch (JSONException e) {
            // A malformed response is swallowed after printing the trace. Only new JSONObject
            // throws here, so total and rows keep their starting values, 0 and empty.
            e.printStackTrace();
        }
    }

    @Keep
    public static class Row {

        public long feedId;          // 动态 id
        public String createdDate;     // 动态创建时间。
        public FeedUserModel user;
        public FeedModel content;
        public String likes;
        public long commentCount;         // 评论次数
        public String followUser;         // 判断用户是否关注
        public String followFeed;     // 判断用户是否关注这条动态

        public Row(JSONObject jsonObject) {
            // optLong and optString never throw: a missing number gives 0 and a missing string
            // gives an empty string.
            feedId = jsonObject.optLong("feedId");
            createdDate = jsonObject.optString("createdDate");
            // optString gives the nested object's JSON text, or an empty string when it is absent,
            // and that text is what fromJson receives.
            content = JsonUtils.fromJson(jsonObject.optString("content"), FeedModel.class);
            user = JsonUtils.fromJson(jsonObject.optString("user"), FeedUserModel.class);
            // The likes array is kept as its JSON text.
            likes = jsonObject.optString("likes");
            commentCount = jsonObject.optLong("commentCount");
            followUser = jsonObject.optString("followUser");
            followFeed = jsonObject.optString("followFeed");
        }
    }
}
