/*
 * Holds a page of spot order history and asks each item to compute its own derived values.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class TSpotOrderHistory implements Serializable {
    public int total;
    public ArrayList<TSpotOrderHistoryItem> rows = new ArrayList<>();

    public void calcExtraMemberValue() {
        // A null or empty list returns at once, so calling this before rows are filled does
        // nothing.
        if (rows == null || rows.size() == 0) return;
        for (TSpotOrderHistoryItem item : rows) {
            item.calcExtraMemberValue();
        }
    }
}
