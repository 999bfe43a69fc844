/*
 * Response shape of the trend request: one item per symbol with its prices; @Keep preserves the
 * field names used for JSON mapping.
 */
package com.dravadex.pro.ui.main.home.watchlist;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class SymbolTrendModel {
    public List<SymbolTrendItem> trends;

    @Keep
    public static class SymbolTrendItem {
        public String symbol;
        public List<Double> prices;
    }
}
