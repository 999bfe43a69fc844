/*
 * Holds one currency's wallet row and the values derived from it. calc sums the two locks and
 * subtracts them from the balance to get what is available. It then prices the balance in USDT
 * from the current spot index price.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

import app.config.cache.MarketInfoCache;

import app.market.MarketListManager;

import app.util.NumberFormatUtils;

import org.json.JSONArray;

@Keep
public class WOWalletModel implements Cloneable {
    // [user_id, currency, balance, locked_trading_balance, locked_withdraw_balance, last_update_time]
    public String userID;
    public String currency;
    public double balance;
    public double lockedTradingBalance;
    public double lockedWithdrawBalance;
    public long lastUpdateTimeNs;

    public double available; // 可用余额
    public String availableStr = "0.0"; // 可用余额(预格式化)
    public double locked;
    public double USDTValue;
    public String USDTValueStr = "--";

    public WOWalletModel(String name) {
        this.currency = name;
    }

    /**
     * Example: balance 10 with 2 locked for trading and 1 for withdrawal gives locked 3 and
     * available 7, formatted to the currency's value scale. The USDT value reflects the index
     * price at call time and goes stale until calc runs again.
     */
    public void calc() {
        int decimal = MarketInfoCache.getInstance().getCurrencyValueScale(this.currency);
        this.locked = this.lockedTradingBalance + this.lockedWithdrawBalance;
        this.available = this.balance - this.locked;
        this.availableStr = NumberFormatUtils.formatFixed(this.available, decimal);

        double price = MarketListManager.getInstance().getSpotIndexPrice(this.currency);
        this.USDTValue = NumberFormatUtils.multiply2(this.balance, price);
        this.USDTValueStr = NumberFormatUtils.formatFixed(this.USDTValue, 2);
    }

    /**
     * Reads fields by position, in the layout given in the comment above. A null array leaves
     * every field unchanged, and missing numeric entries read as 0.
     */
    public void parse(JSONArray array) {
        if (array == null) {
            return;
        }
        this.userID = array.optString(0);
        this.currency = array.optString(1);
        this.balance = array.optDouble(2, 0);
        this.lockedTradingBalance = array.optDouble(3, 0);
        this.lockedWithdrawBalance = array.optDouble(4, 0);
        this.lastUpdateTimeNs = array.optLong(5);

        calc();
    }
}
