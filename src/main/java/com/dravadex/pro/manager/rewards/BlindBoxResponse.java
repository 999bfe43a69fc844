/*
 * Holds a list of blind boxes with a total, and describes each box: id, type, currency, amount
 * bounds, promotional and title types, status and an opening deadline. Besides the mapped fields,
 * each box carries its raw JSON text and two display flags that RewardsManager fills after
 * mapping. jsonStr is set for every row, while isHistory and isHistoryFirst are set only for rows
 * from the history list.
 */
package com.dravadex.pro.manager.rewards;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BlindBoxResponse {
    private List<BlindBox> rows;

    /**
     * A double, and it is not derived from rows.
     */
    private double total;

    public List<BlindBox> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    public void setRows(List<BlindBox> rows) {
        this.rows = rows;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    @Keep
    public static class BlindBox {
        private int blindBoxId;

        private String blindBoxType;

        private String currency;

        /**
         * maxAmount is a string while minAmount is a double, so the two cannot be compared without
         * converting maxAmount first.
         */
        private String maxAmount;

        private double minAmount;

        private String promotionalType;

        private String status;

        private String titleType;

        /**
         * Boxed Long, so a box without a deadline reads null rather than 0.
         */
        private Long openBlindDeadline;

        /**
         * The row's JSON text as received, kept beside the mapped fields so members this class
         * does not declare remain available.
         */
        private String jsonStr;

        /**
         * False by default; fetchBlindBoxHistory sets it on each row it returns.
         */
        private boolean isHistory = false;

        /**
         * Set only on the first row of a non-empty history list, so one row per history result
         * carries it.
         */
        private boolean isHistoryFirst = false;

        public int getBlindBoxId() {
            return blindBoxId;
        }

        public String getBlindBoxType() {
            return blindBoxType;
        }

        public String getCurrency() {
            return currency;
        }

        public String getJsonStr() {
            return jsonStr;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public double getMinAmount() {
            return minAmount;
        }

        public Long getOpenBlindDeadline() {
            return openBlindDeadline;
        }

        public String getPromotionalType() {
            return promotionalType;
        }

        public String getStatus() {
            return status;
        }

        public String getTitleType() {
            return titleType;
        }

        public boolean isHistory() {
            return isHistory;
        }

        public boolean isHistoryFirst() {
            return isHistoryFirst;
        }

        public void setBlindBoxId(int blindBoxId) {
            this.blindBoxId = blindBoxId;
        }

        public void setBlindBoxType(String blindBoxType) {
            this.blindBoxType = blindBoxType;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setHistory(boolean history) {
            isHistory = history;
        }

        public void setHistoryFirst(boolean historyFirst) {
            isHistoryFirst = historyFirst;
        }

        public void setJsonStr(String jsonStr) {
            this.jsonStr = jsonStr;
        }

        public void setMaxAmount(String maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMinAmount(double minAmount) {
            this.minAmount = minAmount;
        }

        public void setOpenBlindDeadline(Long openBlindDeadline) {
            this.openBlindDeadline = openBlindDeadline;
        }

        public void setPromotionalType(String promotionalType) {
            this.promotionalType = promotionalType;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitleType(String titleType) {
            this.titleType = titleType;
        }
    }
}
