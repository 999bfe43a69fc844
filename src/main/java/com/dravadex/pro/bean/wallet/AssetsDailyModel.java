/*
 * Holds a page of daily asset snapshots: a total plus rows, each carrying an end value string and
 * transfer totals. Callers must run calExtra on a row before its numeric end value reflects the
 * string, since nothing else derives it.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

import app.util.NumberFormatUtils;

@Keep
public class AssetsDailyModel {

    private double total;

    /**
     * Rows are exposed through getValue, not a getRows accessor.
     */
    private List<AssetsDailyModel.AssetsDailyItem> rows;

    public double getTotal() {
        return total;
    }

    public List<AssetsDailyModel.AssetsDailyItem> getValue() {
        return rows;
    }

    @Keep
    public static class AssetsDailyItem {

        public long collectTime;
        private String endUsdtVal;
        public double endUsdtValNum;
        private String pnlUsdtValue;
        /**
         * Defaults to false when the incoming data omits it.
         */
        private boolean finished = false;
        private double transferIn;
        private double transferOut;

        /**
         * Derives endUsdtValNum from the endUsdtVal string through parseDoubleOrZeroIfNotEmpty.
         * Calling setEndUsdtValNum afterwards overrides the parsed value.
         */
        public void calExtra() {
            this.endUsdtValNum = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(endUsdtVal);
        }

        public long getCollectTime() {
            return collectTime;
        }

        public String getEndUsdtVal() {
            return endUsdtVal;
        }

        public double getEndUsdtValNum() {
            return endUsdtValNum;
        }

        public String getPnlUsdtValue() {
            return pnlUsdtValue;
        }

        public double getTransferIn() {
            return transferIn;
        }

        public double getTransferOut() {
            return transferOut;
        }

        public boolean isFinished() {
            return finished;
        }

        public void setEndUsdtValNum(double endUsdtValNum) {
            this.endUsdtValNum = endUsdtValNum;
        }

        public void setTransferIn(double transferIn) {
            this.transferIn = transferIn;
        }

        public void setTransferOut(double transferOut) {
            this.transferOut = transferOut;
        }
    }

}
