package json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.JsonUtils;

/**
 * Reads the column-wise rows of the socket pushes: a push names its columns once in a "keys"
 * array, and each row is an array of values in that order.
 */
public final class JsonMapper {

    /**
     * Replaces keys with the strings of json's array under field. A push without that array
     * leaves keys as they are, so later rows keep using the last names received.
     */
    public static void readKeys(JSONObject json, List<String> keys, String field) {
        JSONArray names = json == null ? null : json.optJSONArray(field);
        if (names == null) {
            return;
        }
        keys.clear();
        for (int i = 0; i < names.length(); i++) {
            keys.add(names.optString(i));
        }
    }

    /**
     * Maps one row onto a new T: value i goes to the field named keys[i]. Values beyond the keys
     * are ignored. Returns null for a null row or a row that does not fit T.
     */
    public static <T> T parse(JSONArray row, List<String> keys, Class<T> type) {
        if (row == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject();
            int count = Math.min(row.length(), keys.size());
            for (int i = 0; i < count; i++) {
                object.put(keys.get(i), row.opt(i));
            }
            return JsonUtils.fromJson(object.toString(), type);
        } catch (Exception e) {
            return null;
        }
    }
}
