/*
 * Holds a sorted list of convertible currencies, each with favorite and auto-transfer flags and
 * lower and upper limits, beside a sorted list of currency names.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class ConvertCurrencyListModel {
    public ArrayList<Currency> sortCurrencyList;
    public ArrayList<String> sortCurrencies;

    /**
     * An inner class, not static, so each Currency instance needs an enclosing
     * ConvertCurrencyListModel.
     */
    @Keep
    public class Currency {
        public String currency;
        public boolean currencyFavorite;
        public boolean autoTransferEnable;
        public double lowerLimit;
        public double upperLimit;
    }
}
