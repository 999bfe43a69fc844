/*
 * Holds a total and a list of items, each carrying only a currency string, with getters and
 * setters at both levels.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class HotCurrencyData {

    private double total;

    private List<HotCurrencyItem> rows;

    /**
     * A non-static inner class, so each HotCurrencyItem belongs to an enclosing HotCurrencyData
     * instance.
     */
    @Keep
    public class HotCurrencyItem {

        private String currency;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }

    public List<HotCurrencyItem> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    public void setRows(List<HotCurrencyItem> rows) {
        this.rows = rows;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
