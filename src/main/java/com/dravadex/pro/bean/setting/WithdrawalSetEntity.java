/*
 * Holds daily and monthly withdrawal figures (maximum, used and withdraw amounts) together with a
 * nested set of address switch flags. The getters and setters assign values directly. Nothing
 * checks that a used amount stays at or below its maximum, or relates the daily figures to the
 * monthly ones.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class WithdrawalSetEntity {

    /**
     * All six amounts are doubles, so decimal values are not exact. For example, 0.1 + 0.2 gives
     * 0.30000000000000004, and comparing a used amount against a maximum with == can fail on
     * values that look equal.
     */
    private double dailyMaxAmount;
    private double dailyUsedAmount;
    private double dailyWithdrawAmount;
    private double monthlyMaxAmount;
    private double monthlyUsedAmount;
    private double monthlyWithdrawAmount;
    /**
     * This field stays null until a setter or reflection sets it, so callers of the getter must
     * handle null. The getter returns the stored object itself.
     */
    @Keep
    private SwitchFlagMap switchFlagMap;

    public double getDailyMaxAmount() {
        return dailyMaxAmount;
    }

    public double getDailyUsedAmount() {
        return dailyUsedAmount;
    }

    public double getDailyWithdrawAmount() {
        return dailyWithdrawAmount;
    }

    public double getMonthlyMaxAmount() {
        return monthlyMaxAmount;
    }

    public double getMonthlyUsedAmount() {
        return monthlyUsedAmount;
    }

    public double getMonthlyWithdrawAmount() {
        return monthlyWithdrawAmount;
    }

    public SwitchFlagMap getSwitchFlagMap() {
        return switchFlagMap;
    }

    public void setDailyMaxAmount(double dailyMaxAmount) {
        this.dailyMaxAmount = dailyMaxAmount;
    }

    public void setDailyUsedAmount(double dailyUsedAmount) {
        this.dailyUsedAmount = dailyUsedAmount;
    }

    public void setDailyWithdrawAmount(double dailyWithdrawAmount) {
        this.dailyWithdrawAmount = dailyWithdrawAmount;
    }

    public void setMonthlyMaxAmount(double monthlyMaxAmount) {
        this.monthlyMaxAmount = monthlyMaxAmount;
    }

    public void setMonthlyUsedAmount(double monthlyUsedAmount) {
        this.monthlyUsedAmount = monthlyUsedAmount;
    }

    public void setMonthlyWithdrawAmount(double monthlyWithdrawAmount) {
        this.monthlyWithdrawAmount = monthlyWithdrawAmount;
    }

    public void setSwitchFlagMap(SwitchFlagMap switchFlagMap) {
        this.switchFlagMap = switchFlagMap;
    }

    public static class SwitchFlagMap {
        @Keep
        private boolean addressBook;
        @Keep
        private boolean whitelist;
        @Keep
        private boolean newAddress;

        public boolean isAddressBook() {
            return addressBook;
        }

        public boolean isNewAddress() {
            return newAddress;
        }

        public boolean isWhitelist() {
            return whitelist;
        }

    }
}
