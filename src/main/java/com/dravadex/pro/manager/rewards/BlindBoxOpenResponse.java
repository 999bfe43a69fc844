/*
 * Holds the result of opening a blind box: the bonus won, with its id, title, type, amount,
 * maximum amount and currency.
 */
package com.dravadex.pro.manager.rewards;

import androidx.annotation.Keep;

@Keep
public class BlindBoxOpenResponse {
    private String bonusAmount;

    private double bonusId;

    private String bonusTitle;

    private String bonusType;

    private String currency;

    private String maxAmount;

    /**
     * Starts every string member at "" instead of null, so readers can call string methods without
     * null checks; bonusId keeps its default of 0. Amounts stay strings, so any number formatting
     * is left to the caller.
     */
    public BlindBoxOpenResponse() {
        bonusType = "";
        bonusAmount = "";
        maxAmount = "";
        currency = "";
        bonusTitle = "";
    }

    public String getBonusAmount() {
        return bonusAmount;
    }

    public double getBonusId() {
        return bonusId;
    }

    public String getBonusTitle() {
        return bonusTitle;
    }

    public String getBonusType() {
        return bonusType;
    }

    public String getCurrency() {
        return currency;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setBonusAmount(String bonusAmount) {
        this.bonusAmount = bonusAmount;
    }

    public void setBonusId(double bonusId) {
        this.bonusId = bonusId;
    }

    public void setBonusTitle(String bonusTitle) {
        this.bonusTitle = bonusTitle;
    }

    public void setBonusType(String bonusType) {
        this.bonusType = bonusType;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }
}
