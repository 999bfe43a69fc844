/*
 * Plain data holder for a whole-wallet snapshot: collection time, USDT rate, and the wallet's BTC,
 * USD and USDT totals.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

@Keep
public class TWalletSpotSnapShot {
    public long collectTime;            // 时间
    public double usdtRate;             // usdt汇率
    public long btcAmountEv;            // 整个钱包btc总额
    public long usdAmountEv;            // 整个钱包usd总额
    public double usdtAmount;
}
