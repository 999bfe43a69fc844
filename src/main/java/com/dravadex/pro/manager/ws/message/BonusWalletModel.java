/*
 * Bonus wallet data from the wallet messages. Both lists are filled only by JSON deserialization,
 * and MessageService reads getBonusWallet and fills the derived fields of each item.
 */
package com.dravadex.pro.manager.ws.message;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BonusWalletModel {
    private List<BonusWalletItem> bonusWallet;
    private List<BonusWalletItem> spotWallet;

    public List<BonusWalletItem> getBonusWallet() {
        return bonusWallet;
    }

    public List<BonusWalletItem> getSpotWallet() {
        return spotWallet;
    }

    @Keep
    public static class BonusWalletItem {
        /**
         * status holds one of these strings, and MessageService compares it ignoring case. Items
         * marked "Completed" are left out of its totals and list.
         */
        public static final String STATUS_CLAIMABLE = "Claimable";
        public static final String STATUS_CLAIMED = "Claimed";
        public static final String STATUS_END = "Completed";
        public static final String STATUS_LOCK = "Locking";
        /**
         * available, balanceUSDT and availableUSDT are overwritten by MessageService from balance,
         * lockedBalance and the currency's index price.
         */
        public double available;
        public double availableUSDT;
        public double balance;
        public double balanceUSDT;
        public String currency;
        public String displayCurrency;
        public double lockedBalance;
        public String status;
        public String symbol;
        public String type;
    }
}
