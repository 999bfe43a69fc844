/*
 * Shows one coin conversion in a bottom sheet, checks the amount to pay against the fromCoin
 * balance and submits it when the user confirms. isFullConvert picks the mode. In the mode where
 * it is false, bindQuote fetches a quote through loadQuote, and each good response starts
 * startCountdown; each finished countdown fetches again and spends one retryCount. In the mode
 * where it is true, bindConfirmDetails fills the views from caller values and
 * confirmExtendedConvert submits them. Both bind methods write to views bound in bindView, so
 * bindView must run first. The callbacks and the timer share quote, fromValue, toValue,
 * insufficientBalance, retryCount and confirmed.
 */
package app.convert;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.wallet.ConvertConfirmModel;
import com.dravadex.pro.bean.wallet.ConvertQuoteModel;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertSuccessActivity;

import com.dravadex.pro.R;

import app.callback.RequestCallback;

import app.util.NumberFormatUtils;

import ui2.ToastHelper;

import dialog.BaseDialog;

import app.ui.DialogUtils;

import compat.ColorUtil;

import app.config.DomainConfig;

public class ConvertDialog extends BaseDialog {

    /**
     * Latest quote received. confirmConvert does nothing while it is null and otherwise submits
     * its code.
     */
    public ConvertQuoteModel quote;
    /**
     * Picks the submit path in onConfirmClick and the title and fee-info texts, and stops
     * loadQuote from writing the rate lines when true.
     */
    public boolean isFullConvert;

    public ImageView fromCoinIcon;
    public TextView fromAmountView;

    public ImageView toCoinIcon;
    public TextView toAmountView;

    public TextView fromLabelView;
    public TextView toLabelView;

    public ImageView arrowIcon;
    public TextView rateView;

    public RelativeLayout fromLayout;
    public RelativeLayout priceInfoLayout;

    public TextView rateDetailView;

    public LinearLayout fromRow;

    public LinearLayout toRow;
    public TextView timeView;

    public RelativeLayout bottomLayout;

    public LinearLayout confirmButton;
    public TextView statusView;
    public ProgressBar progressBar;

    public ImageView infoButton;
    public ImageView feeInfoButton;

    public TextView hintView;
    public RelativeLayout inputBackground;
    public TextView noteView;
    public CountDownTimer countDownTimer;
    /**
     * Length of each refresh countdown, ticking once a second. The timer is built once from this
     * value, so changing it after the first startCountdown does not affect later runs.
     */
    public long countdownMillis = 9000;

    public String fromCoin;
    public String requestCurrency;
    /**
     * fromValue is the amount to pay and toValue the amount received, both as strings. fromValue
     * is the one compared with the balance and submitted.
     */
    public String fromValue;
    public String toValue;
    /**
     * Amount as entered, in requestCurrency. It is reused unchanged for every refetch.
     */
    public String fromAmount;
    public String toCoin;
    public String timeRangeKey;
    public String rate;
    public String entryCurrency;

    public TextView titleView;
    /**
     * Set once an instant submit succeeds. It stops startCountdown from running again, and both
     * bind methods reset it.
     */
    public boolean confirmed = false;
    // Quote refreshes left before the countdown stops restarting
    public int retryCount = 5;
    /**
     * When true, confirm clicks are ignored and no refresh countdown is started.
     */
    public boolean insufficientBalance = false;
    public LinearLayout balanceRow;

    /**
     * Finished after a successful submit if it is not already destroyed.
     */
    public Activity activity;

    public ConvertDialog(Context context, boolean isFullConvert) {
        super(context, 2, R.style.app_85_committ_Bottom_up);
        this.isFullConvert = isFullConvert;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exchange;
    }

    @Override
    public void dismiss() {
        // Cancelling the timer stops a pending onFinish from fetching a quote after the dialog is
        // gone.
        super.dismiss();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    @Override
    public void bindView(View view) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), R.color.app_api_krc_client_onKeyDown)));

        view.findViewById(R.id.app_api_balance_ethw).setOnClickListener(this::onCloseClick);

        fromCoinIcon = view.findViewById(R.id.viewGroup);
        fromAmountView = view.findViewById(R.id.view2);

        toCoinIcon = view.findViewById(R.id.record);
        toAmountView = view.findViewById(R.id.view);

        fromLabelView = view.findViewById(R.id.subscribeNoticeTv);
        toLabelView = view.findViewById(R.id.switchStyleTv);

        arrowIcon = view.findViewById(R.id.external_transfer);
        rateView = view.findViewById(R.id.opt_name);

        fromLayout = view.findViewById(R.id.rlp_amount);
        priceInfoLayout = view.findViewById(R.id.price_info);
        rateDetailView = view.findViewById(R.id.other_amount);
        fromRow = view.findViewById(R.id.link_to_kuswap_layout);
        toRow = view.findViewById(R.id.tv_estimate_full_show);
        timeView = view.findViewById(R.id.result_message);
        bottomLayout = view.findViewById(R.id.layout_root);
        confirmButton = view.findViewById(R.id.content_relate);
        statusView = view.findViewById(R.id.input_price);
        progressBar = view.findViewById(R.id.rlp_limit_price);
        infoButton = view.findViewById(R.id.icon_type);
        feeInfoButton = view.findViewById(R.id.cb_able);
        infoButton.setOnClickListener(this::onInfoClick);
        feeInfoButton.setOnClickListener(this::onFeeInfoClick);
        hintView = view.findViewById(R.id.when);
        inputBackground = view.findViewById(R.id.ll_input_bg);
        noteView = view.findViewById(R.id.post_description);
        titleView = view.findViewById(R.id.lable);
        balanceRow = view.findViewById(R.id.item_root_view);

        // bindQuote checks balanceRow for null, so its balance check can run before the views
        // exist. The stored flag is applied here.
        if (insufficientBalance) balanceRow.setVisibility(View.VISIBLE);

        titleView.setText(isFullConvert ? R.string.time_7d : R.string.domain_transfer);

        progressBar.setVisibility(View.GONE);
        statusView.setText(context.getString(R.string._0800));

        // Icons are loaded here only if a bind call already set the coins. Later bind calls load
        // them themselves.
        if (fromCoin != null) DomainConfig.loadCoinIcon(context, fromCoin, fromCoinIcon);
        if (toCoin != null) DomainConfig.loadCoinIcon(context, toCoin, toCoinIcon);

        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onInfoClick(View v) {
        showError(context.getString(R.string._0732));
    }

    private void onFeeInfoClick(View v) {
        showError(context.getString(isFullConvert ? R.string.pay_new_cam_phone : R.string._05ee));
    }

    private void onConfirmClick(View v) {
        // With too little balance the click does nothing, and the click is not tracked either.
        if (insufficientBalance) return;
        if (isFullConvert) confirmExtendedConvert(); else confirmConvert();
        PointReporter.getInstance().trackButtonClick("convert_action_confirm", "convert");
    }

    public final void confirmConvert() {
        // Until a quote has arrived there is nothing to submit.
        if (quote == null) return;
        // Automatic refreshes have run out or the last one failed, so the quote may be stale. This
        // click fetches a new quote and restarts the refresh budget instead of submitting.
        if (retryCount <= 0) {
            retryCount = 5;
            loadQuote(fromCoin, fromAmount, requestCurrency, toCoin);
            return;
        }

        // fromValue is the pay side for either request direction, because loadQuote sets it that
        // way.
        ConvertApi.getInstance().createExchange(quote.code, fromValue, fromCoin, toCoin, new RequestCallback<ConvertConfirmModel>() {
            @Override
            public void onSuccess(ConvertConfirmModel data) {
                // confirmed is set before the timer is cancelled, so a quote response still in
                // flight cannot start a new countdown.
                confirmed = true;
                if (countDownTimer != null) countDownTimer.cancel();
                if (!activity.isDestroyed()) activity.finish();
                ConvertSuccessActivity.start(context, data, false);
                ConvertDialog.this.dismiss();
            }
            @Override
            public void onError(DravadexException error) {
                // A failed submit leaves the quote, retryCount and a running countdown as they
                // are.
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    public final void confirmExtendedConvert() {
        // Uses only the values stored by bindConfirmDetails. It never reads quote or retryCount
        // and leaves confirmed and the timer alone.
        ConvertApi.getInstance().createLimitExchange(entryCurrency, fromValue,
            fromCoin, rate, requestCurrency, timeRangeKey, toValue, toCoin,
            new RequestCallback<ConvertConfirmModel>() {
                @Override
                public void onSuccess(ConvertConfirmModel data) {
                    // Opens the result screen with true, where the instant path passes false. It
                    // then dismisses the dialog, which cancels the timer, and finishes the
                    // activity.
                    ConvertSuccessActivity.start(context, data, true);
                    ConvertDialog.this.dismiss();
                    if (!activity.isDestroyed()) activity.finish();
                }
                @Override
                public void onError(DravadexException error) {
                    ToastHelper.showError(error.errorMsg);
                }
            });
    }

    public final void showError(String message) {
        // Opens a dialog with a fixed title string and the given message.
        DialogUtils.showTitledDialog(context, context.getString(R.string.app_deposit_address_bottom), message).show();
    }

    /**
     * Fills the views straight from the arguments without fetching a quote. fromVal becomes
     * fromValue, while fromAmount is stored only for a later refetch.
     */
    public void bindConfirmDetails(Activity activity, String fromCoin, String fromAmount, String requestCurrency, String toCoin, String rate, String timeRangeKey, String toValue, String entryCurrency, String note, String fromVal, String rateCoin) {
        this.fromCoin = fromCoin;
        this.fromAmount = fromAmount;
        this.requestCurrency = requestCurrency;
        this.toCoin = toCoin;
        this.activity = activity;
        this.rate = rate;
        this.timeRangeKey = timeRangeKey;
        this.fromValue = fromVal;
        this.toValue = toValue;
        this.entryCurrency = entryCurrency;

        progressBar.setVisibility(View.GONE);
        confirmed = false;

        if (fromCoinIcon != null) DomainConfig.loadCoinIcon(context, fromCoin, fromCoinIcon);
        if (toCoinIcon != null) DomainConfig.loadCoinIcon(context, toCoin, toCoinIcon);

        fromAmountView.setText(String.format("%s %s", fromVal, fromCoin));
        toAmountView.setText(String.format("%s %s", toValue, toCoin));
        hintView.setText(activity.getText(R.string.string_first_forget_pwd));

        // The rate is shown per one rateCoin and priced in the other coin. With coins A to B,
        // rateCoin A reads "1 A = rate B" and rateCoin B reads "1 B = rate A". A rateCoin matching
        // neither coin falls back to fromCoin.
        String displayCoin = rateCoin.equals(fromCoin) ? toCoin : fromCoin;
        rateView.setText(String.format("1 %s = %s %s", rateCoin, rate, displayCoin));
        inputBackground.setVisibility(View.VISIBLE);

        noteView.setText(note);

        // Example: an available balance of 5 and fromVal "6.5" set the flag, which blocks confirm.
        if (FundService.getInstance().getCurrencyAsset(fromCoin).available < NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(fromVal)) {
            insufficientBalance = true;
        } else {
            insufficientBalance = false;
        }
        if (balanceRow != null) balanceRow.setVisibility(insufficientBalance ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the request and fetches a quote. The amounts and rate lines are filled only when the
     * response arrives.
     */
    public void bindQuote(Activity activity, String fromCoin, String fromAmount, String requestCurrency, String toCoin) {
        this.fromCoin = fromCoin;
        this.fromAmount = fromAmount;
        this.requestCurrency = requestCurrency;
        this.toCoin = toCoin;
        this.activity = activity;
        confirmed = false;

        // fromAmount is the pay side only when it is given in fromCoin. Otherwise it is the amount
        // to receive, and the pay side is checked once the quote gives it.
        if (fromCoin.equals(requestCurrency) && FundService.getInstance().getCurrencyAsset(fromCoin).available < NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(fromAmount)) {
            insufficientBalance = true;
        } else {
            insufficientBalance = false;
        }
        if (balanceRow != null) balanceRow.setVisibility(insufficientBalance ? View.VISIBLE : View.GONE);

        loadQuote(fromCoin, fromAmount, requestCurrency, toCoin);

        if (fromCoinIcon != null) DomainConfig.loadCoinIcon(context, fromCoin, fromCoinIcon);
        if (toCoinIcon != null) DomainConfig.loadCoinIcon(context, toCoin, toCoinIcon);

        // Each new binding gets the full budget of five automatic refreshes.
        retryCount = 5;
    }

    public final void loadQuote(String fromCoin, String fromAmount, String requestCurrency, String toCoin) {
        ConvertApi.getInstance().fetchExchangeQuote(true, fromCoin, fromAmount, requestCurrency, toCoin, "", new RequestCallback<ConvertQuoteModel>() {
            @Override
            public void onSuccess(ConvertQuoteModel data) {
                quote = data;
                // requestCurrency names the coin that fromAmount is given in. If it is fromCoin, the
                // response is the amount received. Otherwise fromAmount is the received side and
                // the response is what must be paid.
                if (requestCurrency.equals(fromCoin)) {
                    fromAmountView.setText(String.format("%s %s", fromAmount, fromCoin));
                    toAmountView.setText(String.format("%s %s", data.responseAmount, toCoin));
                    fromValue = fromAmount;
                    toValue = data.responseAmount + "";
                } else {
                    fromAmountView.setText(String.format("%s %s", data.responseAmount, fromCoin));
                    toAmountView.setText(String.format("%s %s", fromAmount, toCoin));
                    fromValue = data.responseAmount + "";
                    toValue = fromAmount;
                }
                // The amount to pay is checked against the fromCoin balance on every quote.
                insufficientBalance = FundService.getInstance().getCurrencyAsset(fromCoin).available < NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(fromValue);
                if (balanceRow != null) balanceRow.setVisibility(insufficientBalance ? View.VISIBLE : View.GONE);

                // In the other mode the rate line keeps the text bindConfirmDetails wrote.
                if (!isFullConvert) {
                    rateView.setText(String.format("1 %s = %s %s", fromCoin, data.conversionPrice, toCoin));
                    rateDetailView.setText(String.format("1 %s = %s%s", fromCoin, data.conversionPrice, toCoin));
                }

                progressBar.setVisibility(View.GONE);

                // The button takes the active style only when the balance suffices. Otherwise it
                // keeps its current look.
                if (!insufficientBalance) {
                    confirmButton.setBackground(ColorUtil.getDrawable(context, R.drawable.oy));
                    statusView.setTextColor(context.getColor(R.color.ng));
                }

                // Trace from bindQuote with five refreshes: responses 1 to 5 each start a
                // countdown, and each finish fetches again and decrements, ending at 0. Response 6
                // therefore shows the idle text, and the next click fetches instead of submitting.
                if (retryCount > 0 && !insufficientBalance) {
                    startCountdown();
                } else {
                    statusView.setText(context.getString(R.string._0800));
                }
            }

            @Override
            public void onError(DravadexException error) {
                ToastHelper.showError(error.errorMsg);
                // The held quote may have expired: the button goes back to its idle text and the
                // next click fetches a new quote instead of submitting this one.
                progressBar.setVisibility(View.GONE);
                statusView.setText(context.getString(R.string._0800));
                // With a budget of 0, the next confirm click refetches and restores the budget.
                retryCount = 0;
            }
        });
    }

    // Counts down on the confirm button, then fetches a fresh quote
    public final void startCountdown() {
        // After a successful submit no countdown starts, even if a late quote response calls this.
        if (confirmed) return;
        // The timer is created once, and start() on the same instance runs the full duration
        // again.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(countdownMillis, 1000) {
                @Override
                public void onTick(long ms) {
                    // Integer division picks the label. 2500 ms left shows "(2s)", while 800 ms
                    // gives 0 and switches to the spinner with the active button style.
                    long seconds = ms / 1000;
                    if (seconds < 1) {
                        statusView.setText(context.getString(R.string.t_mall_mainprice_calc_btntitle1));
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            confirmButton.setBackground(ColorUtil.getDrawable(context, R.drawable.oy));
                            statusView.setTextColor(context.getColor(R.color.ng));
                        }
                    } else {
                        statusView.setText(context.getString(R.string.t_mall_mainprice_calc_btntitle1) + " (" + seconds + "s)");
                    }
                }
                @Override
                public void onFinish() {
                    statusView.setText(context.getString(R.string.t_mall_mainprice_calc_btntitle1));
                    // The refetch uses the stored inputs, and every finished countdown spends one
                    // unit of the refresh budget.
                    loadQuote(fromCoin, fromAmount, requestCurrency, toCoin);
                    retryCount--;
                }
            };
        }
        countDownTimer.start();
    }
}
