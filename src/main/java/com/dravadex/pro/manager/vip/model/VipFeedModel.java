/*
 * Carries a list of rebate entries together with the user's VIP level summary, as plain public
 * fields kept under @Keep so shrinking does not rename them. Each VipFeedItem gives spot,
 * perpetual and total rebate amounts with a settlement currency, status, time unit and dates.
 */
package com.dravadex.pro.manager.vip.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class VipFeedModel {

    public List<VipFeedItem> rebates;
    public UserVipLevelResp userVipLevelResp;

    @Keep
    public static class UserVipLevelResp {
        public double affiliateFeeBackRate;
        /**
         * The explicit zero equals the int default, so an object built without this value still
         * reads zero.
         */
        public int bonusCount = 0;
        public long createTime;
        public double curMonthVipFeeBack;
        public double curTradingVolume;
        public long curVipStartTime;
        public boolean isSuperVip;
        public long lastCountTime;
        public double socialFeeBackRate;
        public double superVIPMinVolume;
        public double totalTradingVolume;
        public int vipLevel;
        public int volumeCountDays;
    }

    @Keep
    public static class VipFeedItem {
        public long belongDate;
        public long enableDate;
        public double perpRebateFee;
        public String settleCurrency;
        public double spotRebateFee;
        public String status;
        public String timeUnit;
        public double totalRebateFee;
    }
}
