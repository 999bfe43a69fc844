/*
 * Maps a JSON alert list via Gson: a total plus rows, where each AlertRow holds one price alert's
 * symbol, prices, type, flags and timestamps. SerializedName binds each field to its JSON key, and
 * @Keep keeps the classes from being stripped by code shrinking. All fields are private and
 * exposed only through getters.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class AlertData {
    @SerializedName("rows")
    private List<AlertRow> rows;

    public List<AlertRow> getRows() {
        return rows;
    }

    @SerializedName("total")
    private double total;

    public double getTotal() {
        return total;
    }
    @Keep
    public static class AlertRow {
        @SerializedName("amplitude")
        private double amplitude;
        @SerializedName("createTime")
        private long createTime;
        @SerializedName("currentPriceEp")
        private double currentPriceEp;
        /**
         * enable is held as a double, not a boolean, so callers compare numbers.
         */
        @SerializedName("enable")
        private double enable;
        /**
         * The JSON key is upper-case "ID", while the getter is getId.
         */
        @SerializedName("ID")
        private int ID;
        @SerializedName("price")
        private double price;
        @SerializedName("priceAlertType")
        private double priceAlertType;
        @SerializedName("priceType")
        private String priceType;
        private String priceStr;
        public String getPriceType() {
            return priceType;
        }
        @SerializedName("repeatAlert")
        private boolean repeatAlert;
        @SerializedName("symbol")
        private String symbol;
        @SerializedName("transactionType")
        private String transactionType;
        @SerializedName("updateTime")
        private long updateTime;
        /**
         * The JSON key "userID" fills userId, which is held as a double.
         */
        @SerializedName("userID")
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

        public double getUserId() {
            return userId;
        }
    }
}
