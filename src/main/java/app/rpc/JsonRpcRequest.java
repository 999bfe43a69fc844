/*
 * Builds request objects that hold a JSON body with method, params and id, plus timing fields.
 * Each factory method fills a JSONObject and passes it to fromJson. fromJson keeps the body's id,
 * or assigns the next value of a shared counter and writes it back into the body. markStart,
 * markEnd and getDuration time a request with the elapsed-realtime clock.
 */
package app.rpc;

import android.os.SystemClock;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRpcRequest {

    public final JSONObject json;
    public final int id;
    public String method = "";


    /**
     * fromJson reads and advances this under the class lock.
     */
    public static int nextId = 1;
    public long startTime;
    public long endTime;

    public JsonRpcRequest(JSONObject json, int id) {
        this.json = json;
        this.id = id;
        this.method = json != null ? json.optString("method", "") : "";
    }

    public static JsonRpcRequest newArrayRequest(String method, Object[] args) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);

            JSONArray params = new JSONArray();
            // Arguments are appended in order; null or empty args give an empty params array.
            if (args != null && args.length > 0) {
                for (Object arg : args) {
                    params.put(arg);
                }
            }
            json.put("params", params);
            return fromJson(json);
        } catch (Exception e) {

        }
        // Reached only when building the JSON threw, so callers get null.
        return null;
    }

    public static JsonRpcRequest fromJson(JSONObject json) {
        if (json == null) return null;

        // A missing id, an id that is not an integer, and an explicit -1 all count as unspecified.
        int id = json.optInt("id", -1);
        if (id == -1) {
            // 未指定 id 时按 1..100000 循环分配
            synchronized (JsonRpcRequest.class) {
                id = nextId;
                // Example: with nextId at 100000, this request gets 100000 and the next one gets
                // 1.
                if (nextId >= 100000) nextId = 1;
                else nextId += 1;
            }
            try {
                // Written back so that the sent body carries the same id as the id field.
                json.put("id", id);
            } catch (Exception e) {
            }

        }
        return new JsonRpcRequest(json, id);
    }

    public static JsonRpcRequest newMapRequest(String method, Map<String, Object> args) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);

            JSONObject params = new JSONObject();
            if (args != null) {
                for (String key : args.keySet()) {
                    params.put(key, args.get(key));
                }
            }
            json.put("params", params);
            return fromJson(json);
        } catch (Exception e) {

        }
        return null;
    }

    public static JsonRpcRequest newPingRequest() {
        // Sends server.ping with an empty params array.
        return newArrayRequest("server.ping", null);
    }

    public static JsonRpcRequest newMapParamsRequest(String method, Map<String, Object> params) {
        try {
            JSONObject json = new JSONObject();
            json.put("method", method);
            JSONObject jsonParams = new JSONObject();
            if (params != null) {
                for (String key : params.keySet()) {
                    jsonParams.put(key, params.get(key));
                }
            }
            json.put("params", jsonParams);
            return fromJson(json);
        } catch (Exception e) {

        }
        return null;
    }


    public long getDuration() {
        // Before markEnd this is the time elapsed so far; after it, the fixed span from markStart
        // to markEnd, both in milliseconds.
        return endTime > 0 ? (endTime - startTime) : (SystemClock.elapsedRealtime() - startTime);
    }

    public void markEnd() {
        this.endTime = SystemClock.elapsedRealtime();
    }

    public void markStart() {
        this.startTime = SystemClock.elapsedRealtime();
    }
}
