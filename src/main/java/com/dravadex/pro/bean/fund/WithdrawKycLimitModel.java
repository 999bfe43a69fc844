/*
 * Holds the used, remaining and limit amounts for the current KYC level, plus the limit of each
 * level in list.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class WithdrawKycLimitModel
{
    public double usedAmount;
    public double remainAmount;
    public double limitAmount;
    public int level;

    public List<KycLevelLimit> list;

    @Keep
    public static class KycLevelLimit
    {
        public int id;
        public int level;
        /**
         * The limit is stored as a long, unlike the double amounts of the outer class.
         */
        public long limitAmountEv;
        public String createTime;
        public String updateTime;
    }
}
