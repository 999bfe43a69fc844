/*
 * Holds one market tick, filled by parseFromJson from the nested "tick" object of a message. Each
 * field is read with a default when its key is missing.
 */
package com.dravadex.pro.manager.ws.market.tick;

import androidx.annotation.Keep;

import org.json.JSONObject;

@Keep
public class TTickItem {
    public long last;
    public int scale;
    public String symbol;
    public double timestamp;

    public void parseFromJson(JSONObject jsonObject) {
        JSONObject tickObj = jsonObject.optJSONObject("tick");
        // With no "tick" object, all fields keep their previous values, so a reused instance is
        // not reset.
        if (tickObj == null) {
            return;
        }
        last = tickObj.optLong("last");
        scale = tickObj.optInt("scale");
        symbol = tickObj.optString("symbol");
        timestamp = tickObj.optDouble("timestamp");
    }
}
