/*
 * Holds a KYC level and status plus daily and monthly amount limits, with a flag for an unlimited
 * monthly limit.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class KycInfoData {

    public AmountLimitVo amountLimitVo;
    public String level;
    public String status;

    /**
     * This is a non-static inner class, so creating one needs an enclosing KycInfoData instance.
     */
    @Keep
    public class AmountLimitVo {
        public boolean monthlyLimitUnlimited;
        public long dailyLimit;
        public long monthlyLimit;
    }
}
