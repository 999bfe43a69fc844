/*
 * Applies a pick from the lower asset picker. On the buy page the asset is a crypto: it becomes
 * cryptoCode, and fiatList narrows to the fiats the buy config maps to it. On the sell page it is
 * a fiat: it becomes fiatCode, and cryptoList narrows to the sell config's cryptos for it. Either
 * way a fresh quote for one unit is sent with init set, which leaves the fields with hints or
 * clears them.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import app.config.DomainConfig;

public class CryptoSelectListener implements AssetSelectDialog.ItemClickListener {
    private final BuyCryptoActivity owner;

    public CryptoSelectListener(BuyCryptoActivity owner){
        this.owner = owner;
    }
    @Override
    public void onSelected(String asset) {
        if (owner.buyMode) {
            owner.cryptoTab.titleText.setText(asset);
            DomainConfig.loadCoinIcon(owner.context, asset, owner.cryptoTab.titleIcon);
            owner.cryptoCode = asset;
            if (owner.primaryCoinOptions != null && !owner.primaryCoinOptions.isEmpty() && owner.buyConfig != null) {
                owner.fiatList = (owner.buyMode ? owner.buyConfig : owner.sellConfig).getCryptoConfig().get(asset);
            }
            owner.queryBuyChannels(owner.cryptoCode, "1", owner.transactionType, owner.fiatCode, "", owner.queryType, true, true);
        } else {
            owner.cryptoTab.titleText.setText(asset);
            DomainConfig.loadFiatIcon(owner.context, asset, owner.cryptoTab.titleIcon);
            owner.fiatCode = asset;
            if (owner.secondaryCoinOptions != null && !owner.secondaryCoinOptions.isEmpty() && owner.sellConfig != null) {
                owner.cryptoList = owner.sellConfig.getFiatConfig().get(asset);
            }
            owner.queryBuyChannels(owner.cryptoCode, "", owner.transactionType, owner.fiatCode, "1", owner.queryType, true, true);
        }
    }
}
