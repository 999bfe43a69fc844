package com.dravadex.pro.manager.trade.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of spot fills from /service-spot/spot-trading/trade: the total number of fills that
 * match the query and this page's rows.
 */
@Keep
public class BraviBexList implements Serializable {
    public int total;
    public ArrayList<BraviBexListItem> rows = new ArrayList<>();

    /**
     * Fills each row's display strings in place.
     */
    public void calcExtraValue() {
        if (rows == null) {
            rows = new ArrayList<>();
            return;
        }
        for (BraviBexListItem item : rows) {
            item.calcExtraValue();
        }
    }
}
