/*
 * Shows one wallet balance card with a type label, a total amount and its approximate BTC
 * equivalent. setType stores spot or contract mode in usdtMode and refreshes the card.
 * updateAmounts reads balances and last BTC prices from singleton services and market caches on
 * every call, so callers must call it again when those values change.
 */
package com.dravadex.pro.ui.main.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.NumberFormatUtils;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.message.MessageService;

public class AssetItemView extends FrameLayout {
    
    public TextView typeText;
    public TextView amountText;
    public TextView equivalentText;

    public boolean usdtMode;

    
    public AssetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    /**
     * Runs from the constructor, so the three text fields are set before any call to setType or
     * updateAmounts.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(ResourceIdsB.view_asset_item, this);
        amountText = findViewById(ResourceIds.asset_amount);
        equivalentText = findViewById(ResourceIds.asset_equivalent);
        typeText = findViewById(ResourceIds.asset_type);
    }
    

    /**
     * Picks one of three displays in priority order: masked values whenever the user hides assets,
     * even if also logged out; zero placeholders when loggedOut is true; otherwise live totals for
     * the current mode. Example in spot mode: a total of 5000 and a BTC price of 100000 give 0.05,
     * shown as ≈ 0.05 BTC after trimming to the BTC display precision.
     */
    public void updateAmounts(boolean loggedOut){
        if (ConfigManager.getInstance().isAssetsHidden()) {
            amountText.setText("∗∗∗∗∗∗∗");
            equivalentText.setText("∗∗∗∗∗∗∗");
            return;
        }
        if (loggedOut) {
            amountText.setText(String.format("0.00 %s", ExchangeService.getInstance().getCurrencyCode()));
            equivalentText.setText("0.0000 BTC");
            return;
        }
        if (usdtMode) {
            // The spot total adds the fund service's USDT total to the message service's total
            // balance. The contract branch below uses contract equity and the contract BTC price
            // instead.
            double total = FundService.getInstance().getTotalUsdt() + MessageService.getInstance().getTotalBalance();
            double btcPrice = MarketListManager.getInstance().getSpotLastPrice("sBTCUSDT");
            // fall back to a fixed BTC price when no valid quote is available
            if (!(btcPrice > 0)) btcPrice = 100000;
            amountText.setText(ExchangeService.getInstance().formatAmount(total));
            double btcEq = total / btcPrice;
            int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision("BTC");
            equivalentText.setText(String.format("%s %s %s", "≈", NumberFormatUtils.formatFixedTrimmed(btcEq, precision), "BTC"));
        } else {
            double total = FundService.getInstance().getContractEquity();
            double btcPrice = MarketListManager.getInstance().getContractLastPrice("BTCUSDT");
            // fall back to a fixed BTC price when no valid quote is available
            if (!(btcPrice > 0)) btcPrice = 100000;
            amountText.setText(ExchangeService.getInstance().formatAmount(total));
            double btcEq = total / btcPrice;
            int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision("BTC");
            equivalentText.setText(String.format("%s %s %s", "≈", NumberFormatUtils.formatFixedTrimmed(btcEq, precision), "BTC"));
        }
    }

    public void setType(boolean usdt) {
        this.usdtMode = usdt;
        typeText.setText(usdt ? ResourceIds2.asset_type_spot : ResourceIds2.asset_type_contract);
        // Always refreshes as logged in, so a logged-out card needs a separate updateAmounts(true)
        // call afterwards.
        updateAmounts(false);
    }

}
