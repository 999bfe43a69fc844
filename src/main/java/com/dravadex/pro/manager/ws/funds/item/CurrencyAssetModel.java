/*
 * Keeps one currency's balances, each with a USDT-valued counterpart. The two factories create
 * either a zeroed entry or a copy, and plus() folds entries of the same currency into one.
 */
package com.dravadex.pro.manager.ws.funds.item;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class CurrencyAssetModel {


    public String currency = "";                //币种id

    public double balance = 0.0;                //可用于交易的余额
    public double balanceUSDT = 0.0;        //balance （美元计价）

    public double assets = 0.0;                 //资产
    public double assetsUSDT = 0.0;         //assets （美元计价）

    public double lockedTradingBalance = 0.0;       //挂单的余额
    public double lockedWithdrawBalance = 0.0;

    public double available = 0.0;
    public double locked = 0.0;

    public String availableStr = "0.00";

    private CurrencyAssetModel() {
    }


    /**
     * Skips null input and any entry whose currency differs, so mixed currencies never merge.
     * Otherwise it adds balance and assets along with their USDT values, e.g. a balance of 1.5
     * plus 2.0 gives 3.5. The locked and available fields and availableStr stay unchanged.
     */
    public void plus(CurrencyAssetModel asset) {
        if (asset == null || !TextUtils.equals(asset.currency, currency))
            return;

        balance += asset.balance;
        assets += asset.assets;

        balanceUSDT += asset.balanceUSDT;
        assetsUSDT += asset.assetsUSDT;
    }


    public static CurrencyAssetModel create(String currency) {
        CurrencyAssetModel asset = new CurrencyAssetModel();
        asset.currency = currency;
        return asset;
    }

    /**
     * Copies every field into a new object, so later plus() calls on the copy leave the source
     * untouched; the argument must not be null.
     */
    public static CurrencyAssetModel create(CurrencyAssetModel assets) {
        CurrencyAssetModel asset = new CurrencyAssetModel();
        asset.currency = assets.currency;
        asset.balance = assets.balance;
        asset.assets = assets.assets;

        asset.balanceUSDT = assets.balanceUSDT;
        asset.assetsUSDT = assets.assetsUSDT;

        asset.lockedTradingBalance = assets.lockedTradingBalance;
        asset.lockedWithdrawBalance = assets.lockedWithdrawBalance;

        asset.availableStr = assets.availableStr;
        asset.available = assets.available;
        asset.locked = assets.locked;
        return asset;
    }

}
