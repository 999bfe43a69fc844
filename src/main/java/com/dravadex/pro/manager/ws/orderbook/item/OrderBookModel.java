/*
 * A depth snapshot for one symbol, parsed from JSON into ask and bid BookModel lists. parse
 * rejects data for any symbol other than the one in the settings and appends levels in the order
 * they are received.
 */
package com.dravadex.pro.manager.ws.orderbook.item;

import androidx.annotation.Keep;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.orderbook2.OrderBookSettings;

@Keep
public class OrderBookModel {
    public String type;
    public int depth;
    public String symbol;
    public ArrayList<BookModel> asks = new ArrayList<>();
    public ArrayList<BookModel> bids = new ArrayList<>();
    public long timestamp;

    /**
     * On a mismatch it returns false with only symbol overwritten. Levels are appended without
     * clearing, so parsing twice into one instance doubles the lists.
     */
    public boolean parse(JSONObject root, OrderBookSettings settings) {
        symbol = root.optString("symbol", "");
        if (!settings.symbol.equals(symbol)) {
            return false;
        }
        depth = root.optInt("depth", 0);
        type = root.optString("type", "");

        timestamp = root.optLong("timestamp", 0);

        JSONArray jsonArray = root.optJSONArray("asks");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each level is a [price, size] array, and a missing entry becomes 0. This local
                // depth shadows the depth field.
                JSONArray depth = jsonArray.optJSONArray(i);
                double price = depth.optDouble(0, 0);
                double size = depth.optDouble(1, 0);
                asks.add(new BookModel(price, size));
            }
        }

        jsonArray = root.optJSONArray("bids");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray depth = jsonArray.optJSONArray(i);
                double price = depth.optDouble(0, 0);
                double size = depth.optDouble(1, 0);
                bids.add(new BookModel(price, size));
            }
        }
        return true;
    }
}
