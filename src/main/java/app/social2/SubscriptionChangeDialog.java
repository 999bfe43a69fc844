/*
 * Shows a bottom sheet that compares the current subscription with a proposed new one. From it the
 * user can confirm the change, pick a settlement coin, or tap the channel link, which calls
 * onCancelSubscription. initViews fills the labels from the two subscriptions, decides which rows,
 * link and button are visible, and disables the button for blocked affiliate-only plans; it then
 * applies coin 0. A coin change, whether from initViews or through SubscriptionCoinListener, sets
 * settleCurrency at once and requests a conversion. That reply is shown only if its coin is still
 * chosen. The action and channel taps call the SubscriptionListener with data captured when the
 * views were built.
 */
package app.social2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import theme.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel.CurrentSubscription;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel.NewSubscription;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import appconfig.PaymentLabels;
import app.social.comments.TextOptionAdapter;
import app.util.DisplayUtils;
import compat.ColorUtil;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscriptionChangeDialog extends BottomSheetDialog {

    public TextView titleText;
    public TextView actionButton;
    public TextView oldPriceText;
    public TextView oldAmountText;
    public TextView newAmountText;
    public TextView channelLink;
    public TextView currentTypeText;
    public TextView payAmountText;
    public TextView rateText;
    public ImageView closeButton;
    public ImageView arrowIcon;
    public ImageView coinIcon;
    public ImageView extraIcon;
    public RelativeLayout upgradeFirstRow;
    public RelativeLayout upgradeSecondRow;
    public LinearLayout upgradeHint;
    public LinearLayout currencySelector;

    public TextOptionAdapter coinAdapter;
    public ListPopupWindow coinPopup;
    public ArrayList<String> coinNames = new ArrayList<>();

    public SubscriptionListener listener;
    public Context context;
    public ResumeSubscriptionModel subscription;
    /**
     * Name inserted into the title format string.
     */
    public String displayName;
    /**
     * Set to the new subscription's currency in initViews. It changes to the chosen coin whenever
     * a coin is applied.
     */
    public String settleCurrency = "";

    /**
     * Everything, including the first quote request, happens in initViews during construction.
     */
    public SubscriptionChangeDialog(Context context, ResumeSubscriptionModel model, SubscriptionListener callback, String nickName) {
        super(context, StyleRes.bottom_sheet_dialog);
        this.context = context;
        this.subscription = model;
        this.listener = callback;
        this.displayName = nickName;
        this.initViews();
    }

    private void initViews() {
        this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.dialog_background)));
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_subscription_change, null);
        this.setContentView(contentView);

        // Lookups through the dialog and through contentView both resolve, because setContentView
        // ran first.
        closeButton = this.findViewById(ResourceIds.iv_close);
        oldPriceText = this.findViewById(ResourceIds.tv_old_type);
        arrowIcon = this.findViewById(ResourceIds.iv_arrow);
        currentTypeText = this.findViewById(ResourceIds.tv_new_type);
        oldAmountText = this.findViewById(ResourceIds.tv_old_amount);
        upgradeHint = this.findViewById(ResourceIds.ll_amount);
        extraIcon = this.findViewById(ResourceIds.iv_extra);
        newAmountText = this.findViewById(ResourceIds.tv_new_amount);
        actionButton = this.findViewById(ResourceIds.tv_confirm);
        channelLink = this.findViewById(ResourceIds.tv_channel);
        payAmountText = contentView.findViewById(ResourceIds.tv_pay_amount);
        coinIcon = contentView.findViewById(ResourceIds.iv_coin);
        rateText = contentView.findViewById(ResourceIds.tv_coin);
        titleText = this.findViewById(ResourceIds.tv_dialog_title);
        currencySelector = contentView.findViewById(ResourceIds.ll_coin);
        upgradeFirstRow = this.findViewById(ResourceIds.rl_upgrade_first);
        upgradeSecondRow = this.findViewById(ResourceIds.rl_upgrade_second);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        // The title resource needs one placeholder for displayName.
        titleText.setText(String.format(context.getString(ResourceIds2.subscription_change_title), displayName));

        CurrentSubscription currentSub = subscription.getCurrentSubscription();
        NewSubscription newSub = subscription.getNewSubscription();
        // Without both subscriptions and a current type, only the close button and the title are
        // set. No coins are loaded, and the action button gets no listener.
        if (currentSub != null && newSub != null) {
            String currentType = currentSub.getSubscribeType();
            String newType = newSub.getSubscribeType();
            String currentInterval = currentSub.getPaymentInterval();
            String newInterval = newSub.getPaymentInterval();
            settleCurrency = newSub.getCurrency();
            if (currentType != null) {
                // The link is hidden by default and shown again only for a change to the Free
                // interval.
                channelLink.setVisibility(View.GONE);
                // Branches are tried in order, so an unchanged plan never reaches the Free check.
                // For example, current and new both RalviRa with PerMonth hides the old label and
                // the arrow.
                if (currentType.equals(newType) && currentInterval.equals(newInterval)) {
                    oldPriceText.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                } else if (newInterval.equals("Free")) {
                    channelLink.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                } else if (currentType.equals("RalviRa")) {
                    oldPriceText.setText(PaymentLabels.getLabel(currentSub.getPaymentInterval()));
                } else {
                    oldPriceText.setText(PaymentLabels.getLabel(currentSub.getSubscribeType()));
                }
                // The amount hint shows whenever RalviRa is on either side. The two extra rows
                // show only when moving from another type into RalviRa.
                if (!currentType.equals("RalviRa") && !newType.equals("RalviRa")) {
                    upgradeHint.setVisibility(View.GONE);
                } else {
                    upgradeHint.setVisibility(View.VISIBLE);
                }
                // Example: moving from another type into RalviRa shows the hint and both rows,
                // while moving from RalviRa to another type shows only the hint.
                if (!currentType.equals("RalviRa") && newType.equals("RalviRa")) {
                    upgradeFirstRow.setVisibility(View.VISIBLE);
                    upgradeSecondRow.setVisibility(View.VISIBLE);
                } else {
                    upgradeFirstRow.setVisibility(View.GONE);
                    upgradeSecondRow.setVisibility(View.GONE);
                }
                // strike-through
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | 16);
                if (newType.equals("RalviRa")) {
                    currentTypeText.setText(PaymentLabels.getLabel(newSub.getPaymentInterval()));
                } else {
                    currentTypeText.setText(PaymentLabels.getLabel(newSub.getSubscribeType()));
                }
                double oldAmount = currentSub.getAmount();
                double newAmount = newSub.getAmount();
                // Plain Double formatting with no fixed decimals: 9.9 shows as $9.9 and 10 as
                // $10.0.
                oldAmountText.setText(String.format("$%s", oldAmount));
                newAmountText.setText(String.format("$%s", newAmount));
                // The old amount copies the old price label's flags, which already include
                // strike-through, and adds that flag again.
                oldAmountText.setPaintFlags(oldPriceText.getPaintFlags() | 16);
                channelLink.setOnClickListener(v -> onChannelClick(currentSub, v));
                // Captured now and passed through unchanged to onChangeSubscription.
                boolean autoRenewalPaused = currentSub.isPauseAutoRenewal();
                boolean fullyBlocked = false;
                // A new affiliate-only plan is blocked unless the current subscription has an
                // affiliate relation; in that case the button is greyed, relabelled and disabled.
                if (newType.equals("OnlyAffiliateJoin") && !currentSub.isAffiliateRelation()) {
                    fullyBlocked = true;
                }
                if (fullyBlocked) {
                    actionButton.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
                    actionButton.setBackground(context.getDrawable(ResourceIdsA.bg_popup));
                    actionButton.setText(ResourceIds2.affiliate_only);
                    actionButton.setEnabled(false);
                }
                // A final copy so the lambda can capture it; onActionClick checks it again.
                final boolean blockedFinal = fullyBlocked;
                actionButton.setOnClickListener(v -> onActionClick(blockedFinal, autoRenewalPaused, currentSub, newSub, v));
                // Positions must match applyCoin's checks: 0 is USDT, 1 is BTC, anything else is
                // ETH.
                coinNames.add("USDT");
                coinNames.add("BTC");
                coinNames.add("ETH");
                coinAdapter = new TextOptionAdapter(context, coinNames);
                coinAdapter.setSelectedIndex(0);
                currencySelector.setOnClickListener(v -> onCoinClick(v));
                // Puts USDT into settleCurrency in place of the new plan's currency and requests
                // the first quote.
                applyCoin(0);
            }
        }
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    private void onCoinClick(View v) {
        // Built once. Its width is the screen width minus 40dp, it is centred by gravity 17
        // (Gravity.CENTER) and offset 14px, and it is anchored to the selector from the first tap.
        if (coinPopup == null) {
            coinPopup = new ListPopupWindow(context);
            coinPopup.setBackgroundDrawable(ColorUtil.getDrawable(context, ResourceIdsA.bg_popup));
            coinPopup.setAdapter(coinAdapter);
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels - DisplayUtils.dpToPx(40.0f);
            coinPopup.setWidth(width);
            coinPopup.setVerticalOffset(14);
            coinPopup.setDropDownGravity(17);
            coinPopup.setAnchorView(v);
        }
        // A new listener is attached each time the popup opens; each one routes the chosen
        // position to applyCoin.
        coinPopup.setOnItemClickListener(new SubscriptionCoinListener(this));
        coinPopup.show();
    }

    /**
     * Selection, label, icon and settleCurrency change at once.
     */
    public final void applyCoin(int index) {
        coinAdapter.setSelectedIndex(index);
        rateText.setText(coinNames.get(index));
        // Set before the request, so a later reply for another coin fails the reply check.
        // Example: BTC and then ETH are picked quickly; when the BTC reply arrives it finds ETH
        // stored and is dropped.
        settleCurrency = coinNames.get(index);
        DomainConfig.loadCoinIcon(this.getContext(), coinNames.get(index), coinIcon);
        if (index == 0) {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "USDT");
        } else if (index == 1) {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "BTC");
        } else {
            fetchConversion(subscription.getNewSubscription().getAmount(), subscription.getNewSubscription().getCurrency(), "ETH");
        }
    }

    public final void fetchConversion(double amount, String quoteCurrency, String settleCurrency) {
        // A non-positive amount sends no request. The pay amount text keeps its last value, while
        // settleCurrency already names the new coin.
        if (amount <= 0.0d) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("quoteCurrency", quoteCurrency);
        params.put("settleCurrency", settleCurrency);
        SocialManager.getInstance().inquirySubscription(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A quote for a coin that is no longer selected is ignored.
                if (!settleCurrency.equals(SubscriptionChangeDialog.this.settleCurrency)) {
                    return;
                }
                // The parameter shadows the field, which is why the check above names the outer
                // instance. The text reads, for example, ≈ 0.0003 BTC.
                payAmountText.setText(String.format("\u2248 %s %s", result, settleCurrency));
            }

            @Override
            public void onError(DravadexException ex) {
                // A failed quote only shows a toast; the earlier text stays.
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    /**
     * Passes the current subscription's channel id to onCancelSubscription; the sheet stays open.
     */
    public final void onChannelClick(CurrentSubscription currentSub, View v) {
        if (listener != null) {
            listener.onCancelSubscription(currentSub.getChannelId());
        }
    }

    /**
     * Dismisses before calling the listener. true and 1 are passed unchanged. settleCurrency is
     * the currently chosen coin, or the new subscription's currency if no coin has been applied.
     */
    public final void onActionClick(boolean blocked, boolean autoRenewalPaused, CurrentSubscription currentSub, NewSubscription newSub, View v) {
        // When the plan is blocked or there is no listener, the tap does nothing and the sheet
        // stays open. The amount sent is the new plan's price in its own currency, not the
        // converted quote.
        if (!blocked && listener != null) {
            this.dismiss();
            listener.onChangeSubscription(true, autoRenewalPaused, currentSub.getChannelId(), 1, subscription, settleCurrency, newSub.getAmount());
        }
    }
}
