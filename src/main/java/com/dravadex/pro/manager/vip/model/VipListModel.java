/*
 * Holds one page of VIP tiers: rows lists each tier's thresholds, fee rates, names and lucky-draw
 * range, and total is a separate count kept beside the list. Every class is marked @Keep so its
 * names survive shrinking.
 */
package com.dravadex.pro.manager.vip.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class VipListModel {

    public List<VipItemModel> rows;
    public int total;

    @Keep
    public static class LuckyDraw {
        /**
         * Both bounds start at zero, so a tier given no range reads as 0 to 0.
         */
        public double maxValue = 0.0;
        public double minValue = 0.0;
    }

    @Keep
    public static class VipItemModel {
        public LuckyDraw luckyDraw;
        public String fullRankName;
        public long maxBalance;
        public long minBalance;
        public long minVolume;
        public double perpMakerFeeRate;
        public double perpTakerFeeRate;
        public String rankName;
        public int smallLevel;
        public double spotMakerFeeRate;
        public double spotTakerFeeRate;
        public String subName;
        public int vipLevel;
        public int votingPower;
        public double feeFreeVolume = 0.0;
        public double positionBonus = 0.0;
    }
}
