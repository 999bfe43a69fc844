/*
 * Holds one sub-account with its wallets and margin entries, and offers static helpers that find a
 * currency's entry and compute its bonus or available balance. Each lookup scans the list and
 * keeps the last entry whose currency equals the argument; no match yields zero. Wallet figures
 * are longs subtracted as whole numbers, while margin figures are doubles.
 */
package com.dravadex.pro.bean.fund;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.config.cache.MarketInfoCache;

import java.io.Serializable;
import java.util.List;

import app.util.NumberFormatUtils;

@Keep
public class TSubAccountDataItem implements Serializable {
    public int clientCnt;
    public String email;
    public long financialBalanceEv;
    public int logon;
    public String nickName;
    public int parentId;
    public int status;
    public double totalUSD;
    public int userId;
    public List<UserMargin> userMarginVo;
    public String spotWalletVo;
    public int passwordState;
    public int totp;
    public List<WalletItem> wallets;
    public String parentEmail;

    @Keep
    public static class WalletItem  implements Serializable {
        public String currency;
        public float currencyCode;
        public long balanceEv;
        // 交易锁定
        public long lockedTradingBalanceEv;
        public long lockedWithdrawEv;

        /**
         * Subtracts the longs before widening to double. Example: balanceEv 500,
         * lockedTradingBalanceEv 100 and lockedWithdrawEv 50 give 350.0.
         */
        public double getAvailableBalance() {
            return balanceEv - lockedTradingBalanceEv - lockedWithdrawEv;
        }
    }

    @Keep
    public static class UserMargin  implements Serializable {
        public String currency;
        public double accountBalance;
        public double accountBalanceRv;
        public double bonusBalance;
        public double bonusBalanceRv;
        public double totalUsedBalance;
        public double totalUsedBalanceRv;

        /**
         * Uses the non-Rv fields and also subtracts bonusBalance. Example: 10 - 3 - 2 gives 5.
         */
        public double getAvailableBalance() {
            return accountBalance - totalUsedBalance - bonusBalance;
        }

        public String getAvailableBalanceStr() {
            // The scale comes from getCurrencyDisplayPrecision, not from the value scale used by
            // the fund models.
            return NumberFormatUtils.formatFixed(getAvailableBalance(), MarketInfoCache.getInstance().getCurrencyDisplayPrecision(currency));
        }
    }

    /**
     * 获取合约赠金数量
     *
     * @param currency       比如BTC
     */
    public static double getContractBonus(TSubAccountDataItem subAccountData, String currency) {
        // A null account or an empty currency returns 0 before the margin list is read.
        if (subAccountData == null || TextUtils.isEmpty(currency)) {
            return 0d;
        }
        UserMargin userMargin = null;
        // There is no break, so if several entries share the currency, the last one is used.
        for (UserMargin marginData : subAccountData.userMarginVo) {
            if (marginData.currency.equals(currency)) {
                userMargin = marginData;
            }
        }
        if (userMargin == null) {
            return 0d;
        }
        // Uses bonusBalanceRv, passed through NumberFormatUtils.truncate with 8 places.
        return NumberFormatUtils.truncate(userMargin.bonusBalanceRv, 8);
    }

    /**
     * 合约或者净币的可用余额
     */
    public static String getAvailableBalance(TSubAccountDataItem subAccountData, boolean isContract, String currency) {
        if (isContract) {
            UserMargin userMargin = null;
            for (TSubAccountDataItem.UserMargin marginData : subAccountData.userMarginVo) {
                if (marginData.currency.equals(currency)) {
                    userMargin = marginData;
                }
            }
            double availableBalance = 0d;
            if (userMargin != null) {
                // The contract branch uses the Rv fields: balance minus used minus bonus. Example:
                // 10.0 - 4.0 - 1.0 gives 5.0, which is then formatted with 8 decimals.
                availableBalance = userMargin.accountBalanceRv - userMargin.totalUsedBalanceRv - userMargin.bonusBalanceRv;
            }
            return NumberFormatUtils.formatFixed(availableBalance, 8);
        } else {
            WalletItem walletItem = null;
            // A null wallets list is treated like no match, giving a balance of 0.
            if (subAccountData.wallets != null) {
                for (WalletItem item : subAccountData.wallets) {
                    if (item.currency.equals(currency)) {
                        walletItem = item;
                    }
                }
            }
            double availableBalance = 0d;
            if (walletItem != null) {
                // Same arithmetic as WalletItem.getAvailableBalance, done inline on the long
                // fields.
                availableBalance = walletItem.balanceEv - walletItem.lockedTradingBalanceEv - walletItem.lockedWithdrawEv;
            }
            return NumberFormatUtils.formatFixed(availableBalance, 8);
        }
    }
}
