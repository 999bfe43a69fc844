/*
 * Shows one currency asset row: the constructor looks up the icon and text views once, and bind
 * fills them from a CurrencyAssetModel. Amounts are truncated to the currency's display precision
 * from MarketInfoCache and then formatted. When ConfigManager reports assets as hidden, every
 * amount view shows a mask instead of a figure. rootView is exposed so the adapter can attach a
 * click handler to the whole row.
 */
package app.wallet.assets;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;

import ui.recycler.CommonViewHolder;

public class CurrencyAssetViewHolder extends CommonViewHolder {
    public TextView lockedText;
    public TextView availableText;
    public TextView usdtText;
    public TextView assetsText;
    public View rootView;
    public TextView fullNameText;
    public TextView currencyText;
    public ImageView icon;

    public CurrencyAssetViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(ResourceIds.currencyIcon);
        currencyText = itemView.findViewById(ResourceIds.currencyName);
        fullNameText = itemView.findViewById(ResourceIds.currencyFullName);
        assetsText = itemView.findViewById(ResourceIds.assetsValue);
        usdtText = itemView.findViewById(ResourceIds.assetsUsdtValue);
        availableText = itemView.findViewById(ResourceIds.availableValue);
        lockedText = itemView.findViewById(ResourceIds.lockedValue);
        rootView = itemView;
    }

    public void bind(CurrencyAssetModel assetModel) {
        // The precision is looked up once per bind and shared by the assets, available and locked
        // amounts; for example, a precision of 2 turns 1.23456 into 1.23 before formatting.
        int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(assetModel.currency);
        DomainConfig.loadCoinIcon(itemView.getContext(), assetModel.currency, icon);
        currencyText.setText(assetModel.currency);
        fullNameText.setText(MarketInfoCache.getInstance().getCoinName(assetModel.currency));

        // The auto-size text API exists only from API 26 (O); it shrinks the full name between 10
        // and 14 dip in 1 dip steps, and older devices keep the fixed text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fullNameText.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        }

        // Hidden mode masks all four amount views, including the USDT estimate, so no figure from
        // the model is shown.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            assetsText.setText("∗∗∗∗∗∗∗");
            usdtText.setText("∗∗∗∗∗∗∗");
            availableText.setText("∗∗∗∗∗∗∗");
            lockedText.setText("∗∗∗∗∗∗∗");
        } else {
            assetsText.setText(StringUtils.formatNumber(NumberFormatUtils.truncate(assetModel.assets, precision), true));
            // The USDT value is formatted by ExchangeService rather than truncated to the currency
            // precision, and it is prefixed with an approximation sign.
            usdtText.setText(String.format("≈ %s", ExchangeService.getInstance().formatAmount(assetModel.assetsUSDT)));
            availableText.setText(StringUtils.formatNumber(NumberFormatUtils.truncate(assetModel.available, precision), true));
            lockedText.setText(StringUtils.formatNumber(NumberFormatUtils.truncate(assetModel.locked, precision), true));
        }
    }

    public View getRootView() {
        return rootView;
    }
}
