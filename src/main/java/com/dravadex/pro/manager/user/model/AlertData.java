package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import java.util.List;

import vj.c_2;

/**
 * Alert rows with a total. Until filled, rows is null and total is 0.
 */
@Keep
public class AlertData {
    @c_2("rows")
    private List<AlertRow> rows;

    public List<AlertRow> getRows() {
        return rows;
    }

    @c_2("total")
    private double total;

    public double getTotal() {
        return total;
    }
    /**
     * One price alert. Fields are private with getters only, and this class offers no way to
     * change them.
     */
    @Keep
    public static class AlertRow {
        @c_2("amplitude")
        private double amplitude;
        @c_2("createTime")
        private long createTime;
        @c_2("currentPriceEp")
        private double currentPriceEp;
        @c_2("enable")
        private double enable;
        @c_2("ID")
        private int ID;
        @c_2("price")
        private double price;
        @c_2("priceAlertType")
        private double priceAlertType;
        @c_2("priceType")
        private String priceType;
        private String priceStr;
        public String getPriceType() {
            return priceType;
        }
        @c_2("repeatAlert")
        private boolean repeatAlert;
        @c_2("symbol")
        private String symbol;
        @c_2("transactionType")
        private String transactionType;
        @c_2("updateTime")
        private long updateTime;
        @c_2("userID")
        private double userId;

        public double getAmplitude() {
            return amplitude;
        }

        public long getCreateTime() {
            return createTime;
        }

        public double getCurrentPriceEp() {
            return currentPriceEp;
        }

        public double getEnable() {
            return enable;
        }

        /**
         * Returns the int field ID. The getter name differs only in case.
         */
        public int getId() {
            return ID;
        }

        public double getPrice() {
            return price;
        }

        public double getPriceAlertType() {
            return priceAlertType;
        }

        public boolean getRepeatAlert() {
            return repeatAlert;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        /**
         * userId is held as a double, not an int.
         */
        public double getUserId() {
            return userId;
        }
    }
}
