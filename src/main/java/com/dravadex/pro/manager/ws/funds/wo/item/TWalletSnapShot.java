/*
 * Plain data holder for one currency's wallet snapshot: time, currency, price, balance, and the
 * amounts locked by trading and by withdrawal.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

@Keep
public class TWalletSnapShot {
    public double snapshotTime;
    public double currencyCode;           //币种 code
    public String   currencyName;         //币种
    public double price;                  //价格
    public double balanceEv;              //余额
    public double locked_trading_balance_ev;    // 交易下单锁定
    public double locked_withdraw_ev;           // 提现锁定
}
