/*
 * Applies a pick from the top asset picker and resets the lower choice to match it. On the buy
 * page the asset is the fiat; primaryCoinOptions becomes the buy config's cryptos for it, and the
 * first of them becomes cryptoCode. On the sell page the asset is the crypto; secondaryCoinOptions
 * becomes its fiats, and the first of them becomes fiatCode. A quote for one unit then follows
 * with init set.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import app.config.DomainConfig;

public class FiatSelectListener implements AssetSelectDialog.ItemClickListener {
    private final BuyCryptoActivity owner;

    public FiatSelectListener(BuyCryptoActivity owner) {
        this.owner = owner;
    }
    @Override
    public void onSelected(String asset) {
        // Both fields are cleared first, so the quote's updateAmountHints call finds them blank
        // and shows the new quota hints.
        owner.cryptoTab.priceInput.setText("");
        owner.cryptoTab.amountInput.setText("");
        if (owner.buyMode) {
            owner.cryptoTab.unitText.setText(asset);
            DomainConfig.loadFiatIcon(owner.context, asset, owner.cryptoTab.iconView);
            owner.fiatCode = asset;
            if (owner.fiatList != null && !owner.fiatList.isEmpty() && owner.buyConfig != null) {
                owner.primaryCoinOptions = owner.buyConfig.getFiatConfig().get(asset);
            }
            // Unlike selectDefaultFiat, there is no USDT preference here: the first option is
            // taken. An empty list leaves the previous crypto in place.
            if (owner.primaryCoinOptions != null && !owner.primaryCoinOptions.isEmpty()) {
                owner.cryptoTab.titleText.setText(owner.primaryCoinOptions.get(0));
                DomainConfig.loadCoinIcon(owner.context, owner.primaryCoinOptions.get(0), owner.cryptoTab.titleIcon);
                owner.cryptoCode = owner.primaryCoinOptions.get(0);
            }
            owner.queryBuyChannels(owner.cryptoCode, "1", owner.transactionType, owner.fiatCode, "", owner.queryType, true, false);
        } else {
            owner.cryptoTab.unitText.setText(asset);
            DomainConfig.loadCoinIcon(owner.context, asset, owner.cryptoTab.iconView);
            owner.cryptoCode = asset;
            if (owner.cryptoList != null && !owner.cryptoList.isEmpty() && owner.sellConfig != null) {
                owner.secondaryCoinOptions = owner.sellConfig.getCryptoConfig().get(asset);
            }
            // Same rule on the sell page. An empty fiat list keeps the previous fiatCode for the
            // quote.
            if (owner.secondaryCoinOptions != null && !owner.secondaryCoinOptions.isEmpty()) {
                owner.cryptoTab.titleText.setText(owner.secondaryCoinOptions.get(0));
                DomainConfig.loadFiatIcon(owner.context, owner.secondaryCoinOptions.get(0), owner.cryptoTab.titleIcon);
                owner.fiatCode = owner.secondaryCoinOptions.get(0);
            }
            owner.queryBuyChannels(owner.cryptoCode, "", owner.transactionType, owner.fiatCode, "1", owner.queryType, true, false);
        }
    }
}
