/*
 * Holds one contract account's balances for a currency. calculate() derives the spendable,
 * transferable, net and USD figures and the display strings from them, using the currency's value
 * scale from MarketInfoCache, unrealized PnL from FundService and a spot price from
 * MarketListManager.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.ws.funds.FundService;

import app.market.MarketListManager;

import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

/**
 * Derivatives/contract account model
 */
@Keep
public class TAccountModel {
    public long     userID;
    public String   currency; //currency type
    public double   accountBalance;
    public double   availableBalance;
    public double   available;
    public double   transferAvailable;
    public double   bonusBalance;
    public double   usedBalance;
    public double   netBalance;
    public double   netUsdValue;
    public double   totalBalance;
    public double   unrealizedPnL;
    public double   activityBonus;
    public double   availableActivityBonus;
    public int bonusID;

    public double   unPNL;
    public String   usedBalanceStr;
    public String   bonusBalanceStr;
    public String   totalBalanceStr;

    public String   defaultPosMode;

    //local calculate
    public void calculate() {
        int currencyValueScale = MarketInfoCache.getInstance().getCurrencyValueScale(this.currency);

        totalBalance = accountBalance ;
        // Available excludes the activity bonus, and transferAvailable also excludes bonusBalance;
        // both are computed before clamping, e.g. 100 available, 30 activity bonus and 80 bonus
        // give 70 and -10, then 70 and 0.
        available = availableBalance - availableActivityBonus;

        transferAvailable =  available - bonusBalance;

        available = Math.max(available,0);
        transferAvailable = Math.max(transferAvailable,0);

        unPNL = FundService.getInstance().getPnl(currency);
        netBalance = accountBalance + unPNL;
        // USDT needs no conversion; any other currency is multiplied by its spot price.
        netUsdValue = "USDT".equals(currency)?netBalance:netBalance * MarketListManager.getInstance().getSpotPrice(currency);

        usedBalanceStr = StringUtils.formatRoundedWithSeparators(usedBalance,currencyValueScale);
        bonusBalanceStr = StringUtils.formatRoundedWithSeparators(bonusBalance,currencyValueScale);
        totalBalanceStr = StringUtils.formatRoundedWithSeparators(totalBalance,currencyValueScale);
    }

}
