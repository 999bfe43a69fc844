/*
 * Public-field holder of referral counts and bonus totals, each starting at zero.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

@Keep
public class TReferralSummary {
    public int referredCnt = 0;
    public long depositedCnt = 0;
    public long referralBonusEv = 0;
    public long discountFeeRateTimes = 0;
    public double referralBonusUsdAmount = 0;
}
