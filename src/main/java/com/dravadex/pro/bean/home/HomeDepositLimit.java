/*
 * Kept bean holding deposit bonus limits and a user's deposit and registration state.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class HomeDepositLimit {
    public String currency;
    public double bonusAmountLimit;
    public String style;
    public boolean available;
    public boolean hasDeposited;
    public long registerTime;
    /**
     * A string, unlike the double bonusAmountLimit, and it defaults to "0".
     */
    public String availableBonusAmount = "0";
}
