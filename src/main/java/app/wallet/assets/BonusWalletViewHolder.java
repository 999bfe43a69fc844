/*
 * Binds one bonus wallet row: coin icon, names, balance, converted equivalent, available amount,
 * and an action label picked from the bonus status. Tapping the row or the action text opens the
 * bonus landing page in a web view. bind stores the formatted equivalent in bonusValueUsd, and the
 * action click reads that field when it logs an unlock event. The logged value therefore comes
 * from the latest unmasked bind. It stays "" until one has run, and a masked bind leaves the
 * earlier value in place.
 */
package app.wallet.assets;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.message.BonusWalletModel;

import java.text.MessageFormat;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.firebase.FirebaseManager;
import app.market.MarketListManager;
import app.navigation.UrlRouter;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui.recycler.CommonViewHolder;

public class BonusWalletViewHolder extends CommonViewHolder {

    public View rootView;
    public ImageView iconView;
    public TextView titleText;
    public TextView currencyText;
    public TextView balanceText;
    public TextView equivalentText;
    public TextView availableText;
    public TextView actionText;
    /**
     * Formatted value of the bonus balance. Only the unmasked path of bind sets it, and it is sent
     * as bonus_value_usd in the unlock event.
     */
    public String bonusValueUsd = "";

    public BonusWalletViewHolder(View itemView) {
        super(itemView);
        this.iconView = itemView.findViewById(ResourceIds.bonusIcon);
        this.titleText = itemView.findViewById(ResourceIds.bonusTitle);
        this.currencyText = itemView.findViewById(ResourceIds.bonusCurrency);
        this.balanceText = itemView.findViewById(ResourceIds.bonusBalance);
        this.equivalentText = itemView.findViewById(ResourceIds.bonusValue);
        this.availableText = itemView.findViewById(ResourceIds.bonusAvailable);
        this.actionText = itemView.findViewById(ResourceIds.bonusAction);
        this.rootView = itemView;
        itemView.setOnClickListener(this::openBonusLanding);
        this.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged only when the label set by bind is "Unlock", which is the
                // Locking status; every label, empty included, still opens the landing page.
                if (actionText.getText().equals("Unlock")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bonus_type", "LevBTC");
                    bundle.putString("bonus_value_usd", BonusWalletViewHolder.this.bonusValueUsd);
                    bundle.putString("page_url", "app_wallet");
                    FirebaseManager.getInstance().logEventWithUser("bonus_unlock_wallet_click", bundle);
                }
                String url = DomainConfig.resolveWebUrl("/en/bonus-landing");
                UrlRouter.openWebView(BonusWalletViewHolder.this.itemView.getContext(), "", url);
            }
        });
    }

    private void openBonusLanding(View v) {
        String url = DomainConfig.resolveWebUrl("/en/bonus-landing");
        UrlRouter.openWebView(this.itemView.getContext(), "", url);
    }

    public void bind(BonusWalletModel.BonusWalletItem item) {
        // A null item leaves every view as it was, including values from a recycled row.
        if (item == null) {
            return;
        }
        int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(item.currency);
        DomainConfig.loadCoinIcon(this.itemView.getContext(), item.currency, this.iconView);
        this.titleText.setText(MessageFormat.format("{0}  ", item.displayCurrency));
        this.currencyText.setText(item.currency);
        // Auto-sizing needs API 26. The text shrinks from 14dp to 10dp in 1dp steps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.currencyText.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        // Status matching ignores case: Locking gives Unlock, Claimable gives Claim, Claimed gives
        // Refer, and any other status gives an empty label.
        String actionLabel = item.status.equalsIgnoreCase("Locking") ? "Unlock" : (item.status.equalsIgnoreCase("Claimable") ? "Claim" : (item.status.equalsIgnoreCase("Claimed") ? "Refer" : ""));
        this.actionText.setText(actionLabel);
        // The action label is set before the masked branch returns. A true flag means amounts
        // are masked, as in WalletBalanceHolder.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            this.balanceText.setText("∗∗∗∗∗∗∗");
            this.equivalentText.setText("∗∗∗∗∗∗∗");
            this.availableText.setText("∗∗∗∗∗∗∗");
            return;
        }
        // Balance and available both use the currency's value precision from MarketInfoCache and
        // then get thousands separators, so the two figures format alike.
        String formattedBalance = NumberFormatUtils.formatFixedTrimmed(item.balance, precision);
        formattedBalance = StringUtils.addThousandsSeparators(formattedBalance);
        this.balanceText.setText(formattedBalance);
        // The equivalent is computed from the balance and this currency's spot index price, then
        // formatted by ExchangeService before it is stored for the unlock event.
        double indexPrice = MarketListManager.getInstance().getSpotIndexPrice(item.currency);
        double valueInUsdt = NumberFormatUtils.multiply2(item.balance, indexPrice);
        this.bonusValueUsd = ExchangeService.getInstance().formatAmount(valueInUsdt);
        this.equivalentText.setText(String.format("≈ %s", this.bonusValueUsd));
        String availableAmount = NumberFormatUtils.formatFixedTrimmed(item.available, precision);
        availableAmount = StringUtils.addThousandsSeparators(availableAmount);
        this.availableText.setText(availableAmount);
    }
}
