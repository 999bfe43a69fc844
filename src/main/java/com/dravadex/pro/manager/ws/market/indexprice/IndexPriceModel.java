/*
 * Pairs a currency name with its index price as a simple value holder.
 */
package com.dravadex.pro.manager.ws.market.indexprice;

import androidx.annotation.Keep;

@Keep
public class IndexPriceModel {
    public String currency;
    public double indexPrice;
    public IndexPriceModel(String currency, double indexPrice) {
        this.currency = currency;
        this.indexPrice = indexPrice;
    }
}
