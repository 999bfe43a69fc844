package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

import app.util.DateUtils;

import vj.c_2;

@Keep
public class AssetsSpotPNLData {

    private double total;
    private List<SpotPnlRow> rows;

    public double getTotal() {
        return total;
    }

    /**
     * Returns rows under a different name, null if none were filled in.
     */
    public List<SpotPnlRow> getValue() {
        return rows;
    }

    public static class SpotPnlRow{
        @c_2("dailyTransferOut")
        private double dailyTransferOut;//日转出
        @c_2("endUsdtVal")
        private double endUsdtVal;//结束美元价值
        @c_2("dailyTransferIn")
        private double dailyTransferIn;//日转入
        /**
         * finishFlag is numeric, not boolean.
         */
        @c_2("finishFlag")
        private double finishFlag;//完成标志
        @c_2("collectTime")
        private long collectTime;//收集时间
        @c_2("beginUsdtValue")
        private double beginUsdtValue;
        @c_2("pnlUsdtValue")
        private double pnlUsdtValue;//盈亏
        /**
         * pnlUsdValue is held separately from pnlUsdtValue.
         */
        @c_2("pnlUsdValue")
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
         * Uses formatUtcDate with a date-only pattern, so the time of day is dropped.
         */
        public String getCollectDate(){
            return DateUtils.formatUtcDate(collectTime,"yyyy-MM-dd");
        }
    }

}
