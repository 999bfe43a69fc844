/*
 * Per-currency contract account figures, built only through create(), which sets the currency and
 * leaves every numeric field at zero until a caller fills it in.
 */
package com.dravadex.pro.manager.ws.funds.item;

import androidx.annotation.Keep;

@Keep
public class ContractCurrencyAccount {
    public String currency;
    public double assets = 0.0;
    // * 美元价值计价参数
    public double unrealisedPnlUsdValues = 0.0;
    public double unrealisedPnl;        // 合约账户的浮动盈亏
    public double assetsUsdValues = 0.0;


    private ContractCurrencyAccount() {
    }

    public static ContractCurrencyAccount create(String currency) {
        ContractCurrencyAccount spotAccount = new ContractCurrencyAccount();
        spotAccount.currency = currency;
        return spotAccount;
    }

}
