/*
 * Maps a page of spot profit-and-loss data, where each row is read from JSON keys named by
 * @SerializedName. Rows expose their transfer totals, end value and a date string derived from
 * collectTime.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

import app.util.DateUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class AssetsSpotPNLData {

    private double total;
    /**
     * Rows are exposed through getValue, not a getRows accessor.
     */
    private List<SpotPnlRow> rows;

    public double getTotal() {
        return total;
    }

    public List<SpotPnlRow> getValue() {
        return rows;
    }

    public static class SpotPnlRow{
        @SerializedName("dailyTransferOut")
        private double dailyTransferOut;//日转出
        @SerializedName("endUsdtVal")
        private double endUsdtVal;//结束美元价值
        @SerializedName("dailyTransferIn")
        private double dailyTransferIn;//日转入
        /**
         * The finish flag is stored as a double, not a boolean.
         */
        @SerializedName("finishFlag")
        private double finishFlag;//完成标志
        @SerializedName("collectTime")
        private long collectTime;//收集时间
        @SerializedName("beginUsdtValue")
        private double beginUsdtValue;
        @SerializedName("pnlUsdtValue")
        private double pnlUsdtValue;//盈亏
        @SerializedName("pnlUsdValue")
        private double pnlUsdValue;

        public double getDailyTransferIn() {
            return dailyTransferIn;
        }

        public double getDailyTransferOut() {
            return dailyTransferOut;
        }
        public double getEndUsdtVal() {
            return endUsdtVal;
        }
        /**
         * Formats collectTime through DateUtils.formatUtcDate with a day-only pattern, so the time
         * of day is dropped from the result.
         */
        public String getCollectDate(){
            return DateUtils.formatUtcDate(collectTime,"yyyy-MM-dd");
        }
    }

}
