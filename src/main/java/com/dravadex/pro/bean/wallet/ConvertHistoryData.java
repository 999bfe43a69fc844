/*
 * Holds a page of conversion history: a total count and rows that are Serializable, each giving
 * one conversion's currencies, amounts, price, fees, status and times as public fields.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class ConvertHistoryData {

    /**
     * Total is a double even though it counts rows.
     */
    private double total;
    private ArrayList<ConvertRow> rows;

    public void setTotal(double total) {
        this.total = total;
    }

    public void setRows(ArrayList<ConvertRow> rows) {
        this.rows = rows;
    }

    public ArrayList<ConvertRow> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Rows implement Serializable with no serialVersionUID, so Java derives one from the class
     * shape, while the enclosing page class is not serializable.
     */
    @Keep
    public static class ConvertRow implements Serializable{

        public int ID;
        public String conversionPrice;
        /**
         * Creation time is a double, but deadline and updateTime are longs.
         */
        public double createTime;
        public long deadline;
        public double fee;
        public double convertUsdtFee;
        public String fromAmount;
        public String fromCurrencyName;
        public int fromUserID;
        public String leftCurrency;
        public String rightCurrency;
        public String status;
        public String tag;
        public String timeLeftType;
        public String toAmount;
        public String toCurrencyName;
        public String type;
        public long updateTime;
    }


}
