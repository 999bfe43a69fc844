package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.ArrayList;

import app.util.DateUtils;

import json.RemoteName;

@Keep
public class OrderHistoryResp {
    /**
     * This is an inner class, not a static one, so each row is bound to an enclosing
     * OrderHistoryResp instance.
     */
    @Keep
    public class OrderRow {

        @RemoteName("avgPrice")
        private String avgPrice;

        @RemoteName("baseQty")
        private String baseQty;

        @RemoteName("clOrdID")
        private String clOrdID;

        /**
         * createTime is the only numeric field in the row. Prices, quantities and fees all stay as
         * strings.
         */
        @RemoteName("createTime")
        private long createTime;

        @RemoteName("cumBaseValue")
        private String cumBaseValue;

        @RemoteName("cumFee")
        private String cumFee;

        @RemoteName("cumQuoteValue")
        private String cumQuoteValue;

        @RemoteName("execStatus")
        private String execStatus;

        @RemoteName("feeCurrency")
        private String feeCurrency;

        @RemoteName("leavesBaseQty")
        private String leavesBaseQty;

        @RemoteName("leavesQuoteQty")
        private String leavesQuoteQty;

        @RemoteName("ordStatus")
        private String ordStatus;

        @RemoteName("ordType")
        private String ordType;

        @RemoteName("orderID")
        private String orderID;

        @RemoteName("price")
        private String price;

        @RemoteName("qtyType")
        private String qtyType;

        @RemoteName("quoteQty")
        private String quoteQty;

        @RemoteName("side")
        private String side;

        @RemoteName("stopPrice")
        private String stopPrice;

        @RemoteName("symbol")
        private String symbol;

        @RemoteName("timeInForce")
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
         * The long field is widened to double. Epoch millis around 1.7e12 are far below 2^53, so
         * the value stays exact.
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
         * Public cache for getTimeStr. A value assigned here beforehand is returned as is and is
         * never reformatted.
         */
        public String timeStr;

        public String getTimeStr() {
            if (timeStr == null)
                timeStr = DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
            return timeStr;
        }
    }


    /**
     * total is not derived from rows.
     */
    private double total;
    private ArrayList<OrderRow> rows;

    public ArrayList<OrderRow> getRows() {
        return rows;
    }
}
