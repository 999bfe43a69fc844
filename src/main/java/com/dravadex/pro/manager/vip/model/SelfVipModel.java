/*
 * Holds one user's VIP standing as plain public fields: the current balance and trading volume
 * with their levels, period timestamps, default fee rates and the details of the VIP tier reached.
 * Every class here is marked @Keep, so code shrinking leaves the class and field names exactly as
 * written.
 */
package com.dravadex.pro.manager.vip.model;

import androidx.annotation.Keep;

@Keep
public class SelfVipModel {

    public double affiliateFeeBackRate;
    public int balanceLevel;
    public long createTime;
    public double curBalance;
    public double curMonthVipFeeBack;
    public double curTradingVolume;
    public long curVipStartTime;
    public DefaultFeeRate defaultFeeRate;
    public long lastCountTime;
    public String userId;
    public VipDetail vipDetail;
    public int vipLevel;
    public int volumeLevel;

    /**
     * Four default rates, split by spot or perpetual and by maker or taker; VipDetail repeats the
     * same four rates for the tier.
     */
    @Keep
    public static class DefaultFeeRate {
        public double perpMakerFeeRate;
        public double perpTakerFeeRate;
        public double spotMakerFeeRate;
        public double spotTakerFeeRate;
    }

    @Keep
    public static class VipDetail {
        public double feeFreeVolume;
        public long maxBalance;
        public long minBalance;
        public long minVolume;
        public double perpMakerFeeRate;
        public double perpTakerFeeRate;
        public double positionBonus;
        public String rankName;
        public int smallLevel;
        public double spotMakerFeeRate;
        public double spotTakerFeeRate;
        public String subName;
        public int vipLevel;
        public int votingPower;
    }
}
