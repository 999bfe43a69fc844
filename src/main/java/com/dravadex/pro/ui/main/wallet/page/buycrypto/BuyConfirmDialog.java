/*
 * Shows a quoted buy or sell through one payment channel and lets the user place the order after
 * ticking an agreement. isFiat picks the direction: true is a buy paid in fiat, false a sell of
 * crypto for fiat, and it drives the labels, the analytics events and the amount sent with the
 * order. Once bound, the dialog refreshes the quote with loadChannel and starts a 30-second
 * countdown that fetches a new quote each time it runs out, replacing channel and redrawing
 * through updateDisplay. Confirming hands the request to OrderRequestCallback, which reports back
 * through ConfirmStateListener and OrderCallback; dismiss stops the countdown.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import style.StyleRes;

import com.dravadex.pro.bean.wallet.BuyChannelsConfig;
import com.dravadex.pro.bean.wallet.BuyOrderData;
import com.dravadex.pro.bean.wallet.ChannelConfigData;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.wallet.ChannelOrderApi;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.RequestCallback;
import app.analytics.BrazeEventLogger;
import app.firebase.FirebaseManager;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.ui.CryptoTipDialog;
import app.ui.DialogUtils;
import app.util.NumberFormatUtils;

import com.dravadex.pro.manager.ConfigManager;

import dialog.BaseDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confirmation dialog for buy/sell order placement.
 */
public class BuyConfirmDialog extends BaseDialog {
    public TextView titleText;
    public ImageView closeButton;
    public TextView channelNameText;
    public TextView amountText;
    public TextView feeText;
    public TextView countdownText;
    public ImageView helpIcon;
    public TextView rateText;
    public LinearLayout contactRow;
    public ImageView checkbox;
    public TextView confirmButton;
    /**
     * Toggled by the agreement row; the confirm button can be enabled only while this is true.
     */
    public boolean agreed = false;
    /**
     * Set to true in bindView when a sell exceeds the available balance. While it is true, the
     * confirm button stays disabled whatever agreed holds.
     */
    public boolean canConfirm = false;
    /**
     * Current quote, replaced by the first channel of each successful loadChannel response, so the
     * displayed and submitted values come from the latest quote received.
     */
    public BuyChannelsConfig.Channel channel;
    public TextView paymentText;
    public LinearLayout agreementRow;
    public CountDownTimer countdownTimer;
    public OrderCallback orderCallback;
    public boolean isFiat;
    public TextView subtitleText;
    public TextView feeHintText;
    public LinearLayout warningRow;
    public ConfirmStateListener stateListener;
    public ChannelConfigData channelConfig;

    public BuyConfirmDialog(Context context, BuyChannelsConfig.Channel channel, OrderCallback callback, boolean isFiat, ChannelConfigData config, ConfirmStateListener listener) {
        super(context, 2, StyleRes.BottomDialogStyle);
        this.channel = channel;
        this.orderCallback = callback;
        this.isFiat = isFiat;
        this.stateListener = listener;
        this.channelConfig = config;
    }

    private void onCloseClicked(View btn) {
        dismiss();
    }

    private void onHelpClicked(View btn) {
        DialogUtils.showTitledDialog(context, context.getString(ResourceIds2.help_title), getContext().getString(ResourceIds2.help_message)).show();
    }

    /**
     * Flips the checkbox image and agreed together, then enables confirm only if agreed is now
     * true and canConfirm is false. For example, ticking with enough balance enables it, but
     * ticking after a balance warning leaves it disabled.
     */
    private void onAgreementClicked(View btn) {
        if (agreed == true) {
            checkbox.setImageResource(ResourceIdsA.checkbox_unchecked);
        } else {
            checkbox.setImageResource(ResourceIdsA.checkbox_checked);
        }
        agreed = !agreed;
        setConfirmEnabled(agreed && !canConfirm);

        PointReporter.getInstance().trackButtonClick("crypto_confirm_read", "crypto");
    }

    /**
     * The button is disabled at once so further taps do nothing while the request runs;
     * OrderRequestCallback enables it again on either outcome.
     */
    private void onConfirmClicked(View btn) {
        confirmButton.setEnabled(false);
        if (stateListener != null) {
            stateListener.onRequestStarted();
        }
        Bundle firebaseBundle = new Bundle();

        Map<String, Object> params = new HashMap<>();
        // A buy is logged as deposit_initiated with the crypto and its amount. A sell is logged as
        // withdrawal_initiated with the channel name and the fiat code under "amount". Each event
        // goes to both Firebase and Braze with matching keys.
        if (isFiat == true) {
            firebaseBundle.putString("deposit_method", "fiat");
            firebaseBundle.putString("currency", channel.getCrypto());
            firebaseBundle.putString("amount", channel.getCryptoAmount());
            firebaseBundle.putString("network", "");
            FirebaseManager.getInstance().logEventWithUser("deposit_initiated", firebaseBundle);

            params.put("deposit_method", "fiat");
            params.put("currency", channel.getCrypto());
            params.put("amount", channel.getCryptoAmount());
            params.put("network", "");
            BrazeEventLogger.getInstance().logEvent("deposit_initiated", params);
        } else {
            firebaseBundle.putString("currency", channel.getChannelName());
            firebaseBundle.putString("amount", channel.getFiat());
            firebaseBundle.putString("network", "");
            FirebaseManager.getInstance().logEventWithUser("withdrawal_initiated", firebaseBundle);

            params.put("currency", channel.getChannelName());
            params.put("amount", channel.getFiat());
            params.put("network", "");
            BrazeEventLogger.getInstance().logEvent("withdrawal_initiated", params);
        }
        // The amount sent is the fiat amount for a buy and the crypto amount for a sell, taken
        // from whichever quote channel holds at the moment of the tap.
        ChannelOrderApi.getInstance().createBuyOrder(isFiat, channel.getChannelName(), channel.getFiat(), isFiat ? channel.getFiatAmount() : channel.getCryptoAmount(), channel.getCrypto(), new OrderRequestCallback(this));

        PointReporter.getInstance().trackButtonClick("crypto_confirm_action", "crypto");
    }

    /**
     * Keeps the text color, background and enabled state in step, so the button's look always
     * matches whether it accepts taps.
     */
    public final void setConfirmEnabled(boolean enabled) {
        if (enabled == true) {
            confirmButton.setTextColor(context.getColor(ColorRes.button_text_enabled));
            confirmButton.setBackgroundResource(ResourceIdsA.button_enabled_bg);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setTextColor(context.getColor(ColorRes.button_text_disabled));
            confirmButton.setBackgroundResource(ResourceIdsA.button_disabled_bg);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Fills every line from channel and puts the fiat unit before fiat amounts: unit "$", amount
     * "100" and code "USD" give "$100 USD". For a buy the paid amount and fee are in fiat and the
     * received amount is in crypto; a sell swaps them. It runs again after each quote refresh.
     */
    public final void updateDisplay() {
        String fiatUnit = ConfigManager.getFiatUnit(channel.getFiat());
        if (isFiat == true) {
            amountText.setText(String.format("%s%s %s", fiatUnit, channel.getFiatAmount(), channel.getFiat()));
            feeText.setText(String.format("%s%s %s", fiatUnit, channel.getFeeByFiat(), channel.getFiat()));
            rateText.setText(String.format("1 %s ≈ %s %s", channel.getCrypto(), channel.getPrice(), channel.getFiat()));
            paymentText.setText(String.format("%s %s", channel.getCryptoAmount(), channel.getCrypto()));
            titleText.setText(ResourceIds2.confirm_buy_title);
            subtitleText.setText(ResourceIds2.buy_subtitle);
            feeHintText.setText(ResourceIds2.buy_fee_hint);
        } else {
            amountText.setText(String.format("%s %s", channel.getCryptoAmount(), channel.getCrypto()));
            feeText.setText(String.format("%s %s", channel.getFeeByCrypto(), channel.getCrypto()));
            rateText.setText(String.format("1 %s ≈ %s %s", channel.getCrypto(), channel.getPrice(), channel.getFiat()));
            paymentText.setText(String.format("%s%s %s", fiatUnit, channel.getFiatAmount(), channel.getFiat()));
            titleText.setText(ResourceIds2.confirm_sell_title);
            subtitleText.setText(ResourceIds2.sell_subtitle);
            feeHintText.setText(ResourceIds2.sell_fee_hint);
        }
        channelNameText.setText(channel.getChannelName());
        contactRow.setOnClickListener(this::onContactClicked);
    }

    /**
     * Any running timer is cancelled first so that only one countdown drives the label and the
     * refresh.
     */
    public final void startCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onFinish() {
                // After loadChannel is sent, the countdown restarts at once without waiting for
                // the reply, so a refresh is requested every 30 seconds until dismiss cancels the
                // timer.
                if (channel == null) {
                    return;
                }
                // The quote has expired: fetch a fresh one and restart the countdown
                BuyConfirmDialog.this.loadChannel(channel.getChannelName(), channel.getCrypto(), channel.getCryptoAmount(), isFiat ? "Buy" : "Sell", channel.getFiat(), channel.getFiatAmount(), "CreateOrder");
                BuyConfirmDialog.this.startCountdown();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 15400 ms shows "15S".
                countdownText.setText((millisUntilFinished / 1000) + "S");
            }
        };
        countdownTimer.start();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_buy_confirm;
    }

    /**
     * Cancelling and clearing the timer stops quote refreshes and label updates once the dialog
     * closes, including when OrderRequestCallback dismisses it.
     */
    @Override
    public void dismiss() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.dismiss();
    }

    @Override
    public void bindView(View view) {

        // Without a channel, no views are looked up, no listeners are attached and no countdown
        // starts.
        if (channel == null) {
            return;
        }
        titleText = findViewById(ResourceIds.tv_title);
        closeButton = findViewById(ResourceIds.iv_close);
        channelNameText = findViewById(ResourceIds.tv_channel_name);
        amountText = findViewById(ResourceIds.tv_pay_amount);
        feeText = findViewById(ResourceIds.tv_fee);
        helpIcon = findViewById(ResourceIds.iv_help);
        rateText = findViewById(ResourceIds.tv_rate);
        contactRow = findViewById(ResourceIds.ll_contact);
        checkbox = findViewById(ResourceIds.iv_check);
        confirmButton = findViewById(ResourceIds.tv_confirm);
        // Confirm starts disabled until the agreement is ticked.
        confirmButton.setEnabled(false);
        paymentText = findViewById(ResourceIds.tv_receive_amount);
        agreementRow = findViewById(ResourceIds.ll_agreement);
        countdownText = findViewById(ResourceIds.tv_time);
        subtitleText = findViewById(ResourceIds.tv_subtitle);
        feeHintText = findViewById(ResourceIds.tv_fee_hint);
        warningRow = findViewById(ResourceIds.ll_warning);


        closeButton.setOnClickListener(this::onCloseClicked);
        updateDisplay();
        helpIcon.setOnClickListener(this::onHelpClicked);
        agreementRow.setOnClickListener(this::onAgreementClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
        // The first refresh uses the same arguments as the countdown refresh: side "Buy" or "Sell"
        // from isFiat and order type "CreateOrder".
        loadChannel(channel.getChannelName(), channel.getCrypto(), channel.getCryptoAmount(), isFiat ? "Buy" : "Sell", channel.getFiat(), channel.getFiatAmount(), "CreateOrder");
        startCountdown();
        if (isFiat == false) {
            // Not enough available balance for the sell amount: keep confirming disabled
            if (FundService.getInstance().getCurrencyAsset(channel.getCrypto()).available < NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(channel.getCryptoAmount())) {
                // Reapplying setConfirmEnabled with canConfirm set keeps confirm disabled even if
                // the agreement was already ticked; the warning row is shown at the same time.
                canConfirm = true;
                setConfirmEnabled(agreed && !canConfirm);
                warningRow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the created order on success, before the dialog dismisses.
     */
    public interface OrderCallback {
        void onOrderCreated(BuyOrderData orderData);
    }

    /**
     * Brackets the order request: onRequestStarted fires on the confirm tap and onRequestFinished
     * fires on success or error.
     */
    public interface ConfirmStateListener {
        void onRequestFinished();
        void onRequestStarted();

    }

    /**
     * Requests a fresh quote list. On success the first channel replaces the current one and the
     * display is redrawn. A null or empty list, or an error, leaves the current quote and display
     * as they were.
     */
    public final void loadChannel(String channelName, String crypto, String amount, String side, String from, String fromAmount, String orderType) {
        ChannelOrderApi.getInstance().fetchChannelList(true, channelName, crypto, amount, side, from, fromAmount, orderType, new RequestCallback<BuyChannelsConfig>() {
            @Override
            public void onSuccess(BuyChannelsConfig data) {
                List<BuyChannelsConfig.Channel> channels = data.getChannels();
                if (channels == null || channels.isEmpty()) {
                    return;
                }

                channel = channels.get(0);
                BuyConfirmDialog.this.updateDisplay();
            }

            @Override
            public void onError(DravadexException error) {

            }

        });
    }

    /**
     * Passes the channel name with the config's url and mail, and uses empty strings when the
     * config or either field is null.
     */
    public final void onContactClicked(View btn) {
        CryptoTipDialog dialog = new CryptoTipDialog();
        Context context = this.context;
        String channelName = channel.getChannelName();
        String url = channelConfig != null && channelConfig.url != null ? channelConfig.url : "";
        String mail = channelConfig != null && channelConfig.mail != null ? channelConfig.mail : "";
        dialog.showCryptoTip(context, channelName, url, mail);

    }

}
