/*
 * Holds transfer records: a total and a list of TransactionRow entries, each with a currency,
 * amount, status, business code, and create and update times. Each row derives display text: a
 * currency-scaled amount with thousands separators, a mapped status label, and two date strings
 * built from different timestamps with different patterns. Only the short time text is cached. The
 * amount and status texts are rebuilt on every call.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

@Keep
public class TransferHistoryData {

    private ArrayList<TransactionRow> rows;

    private double total;


    /**
     * Static nested and Serializable, so a row can be created and serialized on its own without an
     * enclosing TransferHistoryData.
     */
    public static class TransactionRow implements Serializable {

        private double ID;
        private double currencyCode;
        private String currency;
        private double amount;
        /**
         * Every getAmountStr call overwrites this field, so it holds only the text from the most
         * recent call.
         */
        public String amountStr;

        /**
         * Rebuilds the text on every call. It turns amount into its Double.toString text, parses
         * that back with 0 as the fallback, formats it to the currency's value scale from
         * MarketInfoCache, and then adds thousands separators.
         */
        public String getAmountStr() {
            int scale = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
            amountStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(NumberFormatUtils.parseDoubleOrDefault("" + amount, 0d), scale));
            return amountStr;
        }

        private double bizCode;
        private String status;
        private long createTime;
        private long updateTime;

        public double getAmount() {
            return amount;
        }

        public double getBizCode() {
            return bizCode;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCurrency() {
            return currency;
        }

        public double getCurrencyCode() {
            return currencyCode;
        }

        public double getID() {
            return ID;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Builds a one-entry map on each call. "Success" becomes "Succeeded", and any other
         * status, null included, is returned unchanged.
         */
        public String getStatusShow(){
            Map<String, String> statusMapping = new HashMap<>();
            statusMapping.put("Success","Succeeded");
            if(statusMapping.containsKey(status)){
                return statusMapping.get(status);
            }
            return status;
        }

        public String getTimeStr() {
            // Caches its text in timeStr; getFundsTimeStr does not use it. This one formats
            // updateTime, not createTime.
            if (timeStr == null)
                timeStr = DateUtils.formatDate(updateTime, "MM-dd HH:mm");
            return timeStr;
        }

        public String getFundsTimeStr() {
            // Formats createTime on every call and does not touch timeStr.
            return DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setBizCode(double bizCode) {
            this.bizCode = bizCode;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setCurrencyCode(double currencyCode) {
            this.currencyCode = currencyCode;
        }

        public void setID(double id) {
            this.ID = id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        /**
         * setUpdateTime does not clear this cache, so after a change getTimeStr keeps the old text
         * until timeStr is set to null.
         */
        public String timeStr;
    }

    public ArrayList<TransactionRow> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    public void setRows(ArrayList<TransactionRow> rows) {
        this.rows = rows;
    }

    public void setTotal(double total) {
        this.total = total;
    }

}
