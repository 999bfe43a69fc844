/*
 * Holds withdrawal balance and limit figures as doubles. fee, ration and fixedFee are boolean
 * flags, not amounts.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

@Keep
public class WithdrawWalletModel
{
    public double availableBalance;

    public double allAvailableBalance;

    public double monthlyAvailableBalance;

    public double dailyAvailableBalance;

    public double minAmount;

    public double maxAmount;

    public double monthlyLimit;

    public double dailyLimit;

    public boolean fee;

    public boolean ration;

    public boolean fixedFee;
}
