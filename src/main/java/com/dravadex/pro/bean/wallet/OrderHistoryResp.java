/*
 * Describes a list of orders: an outer holder with a total and rows, and an inner OrderRow per
 * order whose fields map one-to-one to JSON keys of the same name through Gson's SerializedName.
 * Prices, quantities and fees are kept as strings, and createTime is the only numeric field.
 * Callers can only read rows. The one derived value is a creation time that is formatted on first
 * use and then cached.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.util.DateUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class OrderHistoryResp {
    /**
     * A non-static inner class, so each row holds a reference to an enclosing OrderHistoryResp. It
     * has only getters, so its fields are filled only by reflective mapping such as Gson's.
     */
    @Keep
    public class OrderRow {

        @SerializedName("avgPrice")
        private String avgPrice;

        @SerializedName("baseQty")
        private String baseQty;

        @SerializedName("clOrdID")
        private String clOrdID;

        @SerializedName("createTime")
        private long createTime;

        @SerializedName("cumBaseValue")
        private String cumBaseValue;

        @SerializedName("cumFee")
        private String cumFee;

        @SerializedName("cumQuoteValue")
        private String cumQuoteValue;

        @SerializedName("execStatus")
        private String execStatus;

        @SerializedName("feeCurrency")
        private String feeCurrency;

        @SerializedName("leavesBaseQty")
        private String leavesBaseQty;

        @SerializedName("leavesQuoteQty")
        private String leavesQuoteQty;

        @SerializedName("ordStatus")
        private String ordStatus;

        @SerializedName("ordType")
        private String ordType;

        @SerializedName("orderID")
        private String orderID;

        @SerializedName("price")
        private String price;

        @SerializedName("qtyType")
        private String qtyType;

        @SerializedName("quoteQty")
        private String quoteQty;

        @SerializedName("side")
        private String side;

        @SerializedName("stopPrice")
        private String stopPrice;

        @SerializedName("symbol")
        private String symbol;

        @SerializedName("timeInForce")
        private String timeInForce;


        public String getAvgPrice() {
            return avgPrice;
        }

        public String getBaseQty() {
            return baseQty;
        }

        public String getClOrdID() {
            return clOrdID;
        }

        /**
         * Returns the long field widened to double, which is exact for values up to 2^53.
         */
        public double getCreateTime() {
            return createTime;
        }

        public String getCumBaseValue() {
            return cumBaseValue;
        }

        public String getCumFee() {
            return cumFee;
        }

        public String getCumQuoteValue() {
            return cumQuoteValue;
        }

        public String getExecStatus() {
            return execStatus;
        }

        public String getFeeCurrency() {
            return feeCurrency;
        }

        public String getLeavesBaseQty() {
            return leavesBaseQty;
        }

        public String getLeavesQuoteQty() {
            return leavesQuoteQty;
        }

        public String getOrdStatus() {
            return ordStatus;
        }

        public String getOrdType() {
            return ordType;
        }

        public String getOrderID() {
            return orderID;
        }

        public String getPrice() {
            return price;
        }

        public String getQtyType() {
            return qtyType;
        }

        public String getQuoteQty() {
            return quoteQty;
        }

        public String getSide() {
            return side;
        }

        public String getStopPrice() {
            return stopPrice;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTimeInForce() {
            return timeInForce;
        }


        /**
         * Public cache for getTimeStr. Assigning null makes the next call format createTime again.
         */
        public String timeStr;

        /**
         * Formats createTime with the full date-and-seconds pattern on the first call only, and
         * later calls return the stored text.
         */
        public String getTimeStr() {
            if (timeStr == null)
                timeStr = DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
            return timeStr;
        }
    }


    private double total;
    private ArrayList<OrderRow> rows;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this
     * response. It is null if no rows were ever filled in.
     */
    public ArrayList<OrderRow> getRows() {
        return rows;
    }
}
