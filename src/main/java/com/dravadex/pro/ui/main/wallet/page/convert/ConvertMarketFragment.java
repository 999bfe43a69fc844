/*
 * Shows a two-sided currency conversion form and keeps a live quote for it. The user types into
 * either the from or the to amount. The matching watcher waits 800 ms, then requestQuote asks
 * ConvertApi for the counter amount and writes it into the other input. A successful quote starts
 * a 9-second CountDownTimer whose finish re-quotes the same side, so quotes keep refreshing until
 * the timer is cancelled. textTriggersQuote is a shared gate: it is closed while a quote is
 * pending or text is set by code, so written amounts start no new quote, and fromEdited records
 * which side holds the user's amount. loadCurrencies supplies the currency list, and the two
 * picker listeners change the selected pair through the public fields, then re-quote or clear.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.convert.ConvertDialog;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import watcher.AmountTextWatcher;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;
import com.dravadex.pro.bean.wallet.ConvertQuoteModel;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.view.DravadexNumEditText;

import java.util.ArrayList;

import ui2.ToastHelper;

/**
 * 闪兑行情视图：选择兑换币种、输入金额并获取报价。
 */
public class ConvertMarketFragment extends LinearLayout {

    /**
     * Used to inflate the layout, read colours and own the dialogs, so it must be set before
     * bindViews runs.
     */
    public Activity activity;

    public LinearLayout fromPanel;
    public TextView fromMaxButton;
    public DravadexNumEditText fromInput;
    public LinearLayout fromClickArea;
    public ImageView fromIcon;
    public TextView fromCurrencyText;
    public TextView fromBalanceText;
    public TextView toBalanceText;

    public LinearLayout balancePanel;
    public TextView toMaxButton;
    public DravadexNumEditText toInput;
    public LinearLayout toClickArea;
    public ImageView toIcon;
    public TextView toCurrencyText;
    public ImageView swapIcon;

    public TextView convertButtonText;
    public LinearLayout convertButton;

    public TextView hintText;
    public ProgressBar progressBar;

    public TextView titleText;

    public ArrayList<ConvertCurrencyListModel.Currency> currencyList;
    public ConvertCurrencyListModel.Currency fromCurrency;
    public ConvertCurrencyListModel.Currency toCurrency;

    public String quoteCurrencyCode = "USDT";
    public String baseCurrencyCode = "USDC";
    // 为 true 时输入框的变化会触发报价请求
    public boolean textTriggersQuote = true;
    public Handler handler = new Handler();
    /**
     * True when the from input holds the user's amount and the to input holds the quoted result,
     * false for the reverse; requestQuote, swapDirection and both pickers branch on it.
     */
    public boolean fromEdited = false;

    /**
     * Built once in startQuoteTimer and restarted after each successful quote; it is cancelled
     * before each new request so two refresh cycles cannot overlap.
     */
    public CountDownTimer quoteTimer;
    public long timeoutMillis = 9000;
    /**
     * The delayed quote posted by a watcher; onTextChanged removes it only while textTriggersQuote
     * is still true.
     */
    public Runnable pendingRequest;
    public volatile boolean paused = false;
    /**
     * lastQuotedAmount is the exact text sent with the latest request; lastQuotedCurrency is set
     * on success to the code of the side that amount was typed in, and both are handed to the
     * order dialog.
     */
    public String lastQuotedAmount;
    public String lastQuotedCurrency;
    /**
     * Passed to every ConvertApi call; when false, submitConvert opens sign-up instead of the
     * order dialog.
     */
    public boolean loggedIn;
    public ImageView balanceIcon;
    public String initialCurrency;

    public ConvertDialog orderDialog;

    public TextView rateText;

    public AmountTextWatcher fromWatcher;
    public AmountTextWatcher toWatcher;

    /**
     * Created on first open and then reused; loadCurrencies refreshes their lists while they are
     * showing.
     */
    public CurrencySelectDialog fromDialog;
    public CurrencySelectDialog toDialog;

    /**
     * activity is assigned before bindViews because inflation uses it, and loggedIn is assigned
     * before loadCurrencies because the request reads it; views must exist before the list
     * arrives, since the callback calls refreshLabels.
     */
    public ConvertMarketFragment(Context context, Activity activity, String initialCurrency, boolean loggedIn) {
        super(context);
        this.activity = activity;
        this.initialCurrency = initialCurrency;
        bindViews();
        this.loggedIn = loggedIn;
        loadCurrencies(true,null);

    }

    /**
     * Keeps the background, text colour and enabled state of the convert button in step with each
     * other.
     */
    private void setCanConvertView(boolean canConvert) {
        if (canConvert) {
            convertButton.setBackground(ColorUtil.getDrawable(getContext(),DrawableIds.bg_convert_enabled));
            convertButtonText.setTextColor(activity.getColor(ColorRes.convert_text_enabled));
            convertButton.setEnabled(true);

        } else {
            convertButton.setBackground(ColorUtil.getDrawable(getContext(),DrawableIds.bg_convert_disabled));
            convertButtonText.setTextColor(activity.getColor(ColorRes.convert_text_disabled));
            convertButton.setEnabled(false);
        }
    }

    /**
     * 拉取币种列表（闪兑币种配置）。
     */
    public final void loadCurrencies(boolean isInitial, ConvertCurrencyListModel.Currency selected) {
        // On the initial call this picks the default pair; on later calls it only pushes the new
        // list into whichever picker is open. A list with fewer than two entries is stored but
        // nothing else happens.
        ConvertApi.getInstance().fetchSupportedCurrencies(loggedIn,new RequestCallback<ConvertCurrencyListModel>() {
            @Override
            public void onSuccess(ConvertCurrencyListModel result) {
                currencyList = result.sortCurrencyList;
                if (currencyList != null && currencyList.size() >= 2) {
                    if (isInitial) {
                        String fromCurrencyCode;
                        // The default from code is initialCurrency, or BTC when that is blank; to
                        // is USDT, except that a USDT start pairs with BTC instead of with itself.
                        if (StringUtils.isBlank(initialCurrency)){
                            fromCurrencyCode = "BTC";
                        }else {
                            fromCurrencyCode = initialCurrency;
                        }
                        boolean isUsdtSelected = fromCurrencyCode.equals("USDT");
                        // The whole list is scanned and a later duplicate code wins. Example:
                        // initial ETH over [BTC, ETH, USDT] gives from ETH and to USDT.
                        for (int i = 0; i < result.sortCurrencyList.size(); i++) {
                            if (currencyList.get(i).currency.equals(fromCurrencyCode)) {
                                fromCurrency = currencyList.get(i);
                            }
                            if (isUsdtSelected) {
                                if (currencyList.get(i).currency.equals("BTC")) {
                                    toCurrency = currencyList.get(i);
                                }
                            } else if (currencyList.get(i).currency.equals("USDT")) {
                                toCurrency = currencyList.get(i);
                            }
                        }

                        // If a code is not in the list, that side falls back to the first entry,
                        // or to the second when the first is already on the other side.
                        if (fromCurrency == null) {
                            // Example: initial XRP over [USDT, ETH] leaves from null and to as
                            // USDT at index 0, so from falls back to ETH at index 1.
                            fromCurrency = currencyList.get(0) == toCurrency ? currencyList.get(1) : currencyList.get(0);
                        }

                        if (toCurrency == null) {
                            toCurrency = currencyList.get(1) == fromCurrency ? currencyList.get(0) : currencyList.get(1);
                        }

                        refreshLabels();
                    }

                    if (currencyList != null && !currencyList.isEmpty()) {
                        // Only open dialogs are refreshed; the to-dialog gets the list minus
                        // selected, the same shape openToPicker builds.
                        if (!isInitial && fromDialog != null && fromDialog.isShowing()) {
                            fromDialog.setCurrencies(currencyList);
                        }
                        if (!isInitial && toDialog != null && toDialog.isShowing()) {
                            toDialog.setCurrencies(excludeCurrency(currencyList, selected));
                        }
                    }
                }
            }

            @Override
            public void onError(DravadexException exception) {
                // On failure only a toast is shown, and currencyList keeps its previous value.
                ToastHelper.showError(exception.errorMsg);
            }
        });

    }

    /**
     * Inflates the layout into this view, looks up its children and wires the two amount watchers
     * and the click handlers; the convert button starts disabled.
     */
    public final void bindViews() {
        View.inflate(activity, LayoutIds.view_convert_market, this);

        titleText = findViewById(ResourceIds.tv_title);

        fromPanel = findViewById(ResourceIds.ll_from);
        fromMaxButton = findViewById(ResourceIds.tv_from_max);
        fromInput = findViewById(ResourceIds.et_from_amount);
        fromClickArea = findViewById(ResourceIds.ll_from_currency);
        fromIcon = findViewById(ResourceIds.iv_from_icon);
        fromCurrencyText = findViewById(ResourceIds.tv_from_currency);
        fromBalanceText = findViewById(ResourceIds.tv_from_balance);
        toBalanceText = findViewById(ResourceIds.tv_to_balance);

        balancePanel = findViewById(ResourceIds.ll_balance);
        toMaxButton = findViewById(ResourceIds.tv_to_max);
        toInput = findViewById(ResourceIds.et_to_amount);
        toClickArea = findViewById(ResourceIds.ll_to_currency);
        toIcon = findViewById(ResourceIds.iv_to_icon);
        toCurrencyText = findViewById(ResourceIds.tv_to_currency);
        swapIcon = findViewById(ResourceIds.iv_swap);

        convertButtonText = findViewById(ResourceIds.tv_convert);
        convertButton = findViewById(ResourceIds.ll_convert);

        hintText = findViewById(ResourceIds.tv_hint);
        progressBar = findViewById(ResourceIds.progress_bar);
        balanceIcon = findViewById(ResourceIds.iv_balance);
        rateText = findViewById(ResourceIds.tv_rate);

        fromWatcher = new AmountTextWatcher(fromInput) {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the from input while it holds the user's amount also clears the quoted
                // to amount, then returns so nothing is quoted.
                if (StringUtils.isBlank(s.toString()) && !StringUtils.isBlank(toInput.getText().toString()) && fromEdited) {
                    toInput.setText("");
                    return;
                }
                // The first positive amount typed while the gate is open closes the gate and
                // schedules one quote 800 ms later. Later keystrokes in that window skip both this
                // block and the removeCallbacks in onTextChanged, so the delay is not restarted,
                // and the runnable reads s only when it runs.
                if (textTriggersQuote) {
                    double newAmount = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(s.toString());
                    if (newAmount > 0) {
                        textTriggersQuote = false;
                        fromEdited = true;
                        pendingRequest = new Runnable() {
                            @Override
                            public void run() {
                                // Stops the refresh countdown so its onFinish cannot send a second
                                // request for the old amount.
                                if (quoteTimer != null) {
                                    quoteTimer.cancel();
                                }
                                requestQuote(true, s.toString());
                            }
                        };
                        handler.postDelayed(pendingRequest, 800);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // A text change cancels the scheduled quote only while the gate is open; once a
                // quote is scheduled the gate is closed, so this does nothing until requestQuote
                // reopens it.
                if (!textTriggersQuote) {
                    return;
                }
                handler.removeCallbacks(pendingRequest);
            }
        };
        fromInput.addTextChangedListener(fromWatcher);

        toWatcher = new AmountTextWatcher(toInput) {
            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the from watcher: clearing the user's to amount clears the quoted from
                // amount.
                if (StringUtils.isBlank(s.toString()) && !StringUtils.isBlank(fromInput.getText().toString()) && !fromEdited) {
                    fromInput.setText("");
                    return;
                }
                if (textTriggersQuote) {
                    double newAmount = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(s.toString());
                    if (newAmount > 0) {
                        textTriggersQuote = false;
                        // Marks the to side as the user's amount, so the request asks for the from
                        // amount.
                        fromEdited = false;
                        pendingRequest = new Runnable() {
                            @Override
                            public void run() {
                                if (quoteTimer != null) {
                                    quoteTimer.cancel();
                                }
                                requestQuote(false, s.toString());
                            }
                        };
                        handler.postDelayed(pendingRequest, 800);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (!textTriggersQuote) {
                    return;
                }
                handler.removeCallbacks(pendingRequest);
            }
        };
        toInput.addTextChangedListener(toWatcher);

        fromClickArea.setOnClickListener(v -> openFromPicker(v));
        toClickArea.setOnClickListener(v -> openToPicker(v));
        fromMaxButton.setOnClickListener(v -> fillMaxFrom(v));
        toMaxButton.setOnClickListener(v -> fillMaxTo(v));
        setCanConvertView(false);
        convertButton.setOnClickListener(v -> submitConvert(v));
        swapIcon.setOnClickListener(v -> swapDirection(v));
    }

    /**
     * 判断金额是否越界（币种为空时视为越界）
     */
    public final boolean isOutOfLimits(double amount, ConvertCurrencyListModel.Currency currency) {
        // Bounds are inclusive: with lowerLimit 10 and upperLimit 1000, both 10 and 1000 pass,
        // while 9.99 and 1000.01 are out.
        return currency == null || amount < currency.lowerLimit || amount > currency.upperLimit;
    }

    /**
     * Does nothing until the list has loaded. The from picker shows every currency, including the
     * current to currency, which FromPickerListener then moves aside.
     */
    public final void openFromPicker(View v) {
        if (currencyList == null) {
            return;
        }
        if (fromDialog == null) {
            fromDialog = new CurrencySelectDialog(activity,new FromPickerListener(this));
        }
        if (currencyList != null && !currencyList.isEmpty()) {
            fromDialog.setCurrencies(currencyList);
            fromDialog.show();
        }
        PointReporter.getInstance().trackButtonClick("convert_market_from_choose","convert");
    }



    /**
     * The to picker lists every currency except the current from currency, so ToPickerListener
     * does not have to handle a collision.
     */
    public final void openToPicker(View v) {
        if (currencyList == null) {
            return;
        }
        if (toDialog == null) {
            toDialog = new CurrencySelectDialog(activity,new ToPickerListener(this));
        }
        if (currencyList != null && !currencyList.isEmpty()) {
            toDialog.setCurrencies(excludeCurrency(currencyList, fromCurrency));
            toDialog.show();
        }
        PointReporter.getInstance().trackButtonClick("convert_market_to_choose","convert");
    }

    public final void fillMaxFrom(View v) {
        if (fromCurrency == null) {
            return;
        }
        String availBalanceStr = getAvailableBalance(fromCurrency.currency);
        double availBalance = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(availBalanceStr);
        // Fills the lesser of the available balance and the upper limit, at the currency's
        // precision; for example, a balance of 2.5 with upperLimit 1 fills 1. The lower limit is
        // not checked here, so requestQuote stops a balance below it. The text goes through the
        // watcher, which schedules a quote while the gate is open.
        fromInput.setText(NumberFormatUtils.formatFixed(Math.min(availBalance, fromCurrency.upperLimit), MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency)));
        PointReporter.getInstance().trackButtonClick("convert_market_from_max","convert");
    }

    public final void fillMaxTo(View v) {
        if (toCurrency == null) {
            return;
        }
        String availBalanceStr = getAvailableBalance(toCurrency.currency);
        double availBalance = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(availBalanceStr);
        // Same as fillMaxFrom but for the to side, capped by toCurrency.upperLimit.
        toInput.setText(NumberFormatUtils.formatFixed(Math.min(availBalance, toCurrency.upperLimit), MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency)));
        PointReporter.getInstance().trackButtonClick("convert_market_to_max","convert");

    }

    /**
     * Guests are sent to sign-up. The dialog is reused and re-bound on every tap with the current
     * pair and the last quoted amount and currency.
     */
    public final void submitConvert(View v) {
        if (!loggedIn) {
            SignUpActivity.startFromSource(getContext(), 0);
            return;
        }
        if (orderDialog == null) {
            orderDialog = new ConvertDialog(activity,false);
        }

        orderDialog.bindQuote(activity,fromCurrency.currency, lastQuotedAmount, lastQuotedCurrency, toCurrency.currency);
        orderDialog.show();
        PointReporter.getInstance().trackButtonClick("convert_market_action","convert");
    }

    /**
     * Moves the user's amount to the opposite input and swaps the currencies. fromEdited is
     * flipped before the texts change. With from edited, the to input receives the amount while
     * the gate is open, so its watcher schedules requestQuote(false, ...) 800 ms later and closes
     * the gate. Clearing from then neither wipes to, which needs fromEdited true, nor cancels that
     * quote. The swap below happens before the quote runs, so the quote uses the new pair.
     */
    public final void swapDirection(View v) {
        textTriggersQuote = true;
        if (fromEdited) {
            fromEdited = false;
            toInput.setText(fromInput.getText().toString());
            fromInput.setText("");
        } else {
            fromEdited = true;
            fromInput.setText(toInput.getText().toString());
            toInput.setText("");
        }
        ConvertCurrencyListModel.Currency temp = fromCurrency;
        fromCurrency = toCurrency;
        toCurrency = temp;
        refreshLabels();
        PointReporter.getInstance().trackButtonClick("convert_market_direction_switch","convert");
    }

    /**
     * Stops the automatic re-quote; the timer object is kept for reuse.
     */
    public void cancelQuoteTimer() {
        if (quoteTimer != null) {
            quoteTimer.cancel();
        }
    }

    /**
     * Counts down 9 s in 1 s ticks. In the last second the progress bar shows and the button is
     * disabled so the expiring quote cannot be submitted. On finish, the edited side is re-quoted
     * with its current text, and a successful quote starts the timer again.
     */
    public final void startQuoteTimer() {
        timeoutMillis = 9000;
        if (quoteTimer == null) {
            quoteTimer = new CountDownTimer(timeoutMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division: this is true only once fewer than 1000 ms remain; for
                    // example, 999 / 1000 is 0.
                    if (millisUntilFinished / 1000 < 1){
                        progressBar.setVisibility(View.VISIBLE);
                        setCanConvertView(false);
                    }

                }

                @Override
                public void onFinish() {
                    // Closes the gate so the result written by requestQuote does not start another
                    // quote.
                    textTriggersQuote = false;
                    DravadexNumEditText editText = fromEdited ? fromInput : toInput;
                    requestQuote(fromEdited, editText.getText().toString());
                }
            };
        }
        quoteTimer.start();
    }

    /**
     * Redraws both sides from fromCurrency and toCurrency: a hint with the allowed range, the
     * code, the icon and the available balance, and it passes each currency's precision to its
     * watcher. Returns early until both currencies are chosen.
     */
    public final void refreshLabels() {
        if (fromCurrency == null || toCurrency == null) {
            return;
        }
        int fromPrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency);
        int toPrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency);
        fromInput.setHint(formatAmount(fromCurrency.lowerLimit, fromPrecision) + " - " + formatAmount(fromCurrency.upperLimit, fromPrecision));
        toInput.setHint(formatAmount(toCurrency.lowerLimit, toPrecision) + " - " + formatAmount(toCurrency.upperLimit, toPrecision));
        fromCurrencyText.setText(fromCurrency.currency);
        DomainConfig.loadCoinIcon(getContext(), fromCurrency.currency, fromIcon);
        toCurrencyText.setText(toCurrency.currency);
        DomainConfig.loadCoinIcon(getContext(),toCurrency.currency, toIcon);
        fromBalanceText.setText(getAvailableBalanceText(fromCurrency.currency));
        toBalanceText.setText(getAvailableBalanceText(toCurrency.currency));
        fromWatcher.setDecimalDigits(fromPrecision);
        toWatcher.setDecimalDigits(toPrecision);
    }

    /**
     * Reloads the list after both success and failure, so open pickers show the current favourite
     * state; currentCurrency is passed through and left out of the to-picker's list.
     */
    public final void setFavorite(String currency, boolean isFavorite, ConvertCurrencyListModel.Currency currentCurrency) {
        ConvertApi.getInstance().setFavoriteCurrency(currency, isFavorite,new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                loadCurrencies(false, currentCurrency);
            }

            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
                loadCurrencies(false, currentCurrency);
            }
        });

    }

    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    /**
     * Works on a shallow copy, so currencyList keeps its entries and order; only the first entry
     * with a matching code is removed, e.g. [BTC, ETH, USDT] minus ETH gives [BTC, USDT].
     */
    public final ArrayList<ConvertCurrencyListModel.Currency> excludeCurrency(ArrayList<ConvertCurrencyListModel.Currency> list, ConvertCurrencyListModel.Currency current) {
        ArrayList<ConvertCurrencyListModel.Currency> result = new ArrayList<>(list);
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).currency.equals(current.currency)) {
                result.remove(i);
                return result;
            }
        }
        return result;
    }

    /**
     * Display form with thousands separators; getAvailableBalance returns the same amount without
     * separators, for filling an input and parsing.
     */
    public final String getAvailableBalanceText(String currencyCode) {
        CurrencyAssetModel assetInfo = FundService.getInstance().getCurrencyAsset(currencyCode);
        int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currencyCode);
        return StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(assetInfo.available, precision));
    }

    public final String formatAmount(double amount, int precision) {
        return StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(amount, precision));
    }

    public final String getAvailableBalance(String currencyCode) {
        CurrencyAssetModel assetInfo = FundService.getInstance().getCurrencyAsset(currencyCode);
        int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currencyCode);
        return NumberFormatUtils.formatFixed(assetInfo.available, precision);
    }

    /**
     * Callers close the gate first so the texts set here start no new quote. An amount of zero or
     * less clears both inputs, and an amount outside the limits of the edited side only disables
     * convert. Otherwise the amount is sent and the result fills the other input.
     */
    public final void requestQuote(boolean fromEdited, String enteredAmount) {
        progressBar.setVisibility(View.GONE);
        double amount = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(enteredAmount);
        if (amount <= 0) {
            setCanConvertView(false);
            toInput.setText("");
            fromInput.setText("");
            textTriggersQuote = true;
            return;
        }
        // Limits come from the side the user typed in; e.g. fromEdited with 0.0005 and
        // fromCurrency.lowerLimit 0.001 stops here.
        if ((fromEdited && isOutOfLimits(amount, fromCurrency)) || (!fromEdited && isOutOfLimits(amount, toCurrency))) {
            setCanConvertView(false);
            textTriggersQuote = true;
            return;
        }
        setCanConvertView(false);
        // Saved before sending so the order dialog gets the amount this quote was requested for.
        lastQuotedAmount = enteredAmount;
        progressBar.setVisibility(View.VISIBLE);
        convertButton.setEnabled(false);
        // The code after the amount is the edited side's currency; it is the only argument that
        // differs between a from-side and a to-side quote.
        ConvertApi.getInstance().fetchExchangeQuote(loggedIn,fromCurrency.currency, enteredAmount, fromEdited ? fromCurrency.currency : toCurrency.currency,
                toCurrency.currency, "", new RequestCallback<ConvertQuoteModel>() {
                    @Override
                    public void onSuccess(ConvertQuoteModel result) {
                        convertButton.setEnabled(true);
                        if (fromEdited) {
                            // Written while the gate is still closed, so this input's watcher does
                            // not quote the result back.
                            toInput.setText(result.responseAmount + "");
                            lastQuotedCurrency = fromCurrency.currency;
                        } else {
                            fromInput.setText(result.responseAmount + "");
                            lastQuotedCurrency = toCurrency.currency;
                        }
                        // Reopened only after the result text is set, for the reason above.
                        textTriggersQuote = true;
                        // The progress bar stays for one more second before the button is restyled
                        // as convertible.
                        progressBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                setCanConvertView(true);
                            }
                        },1000);

                        // Cancelling and restarting gives this quote a full 9 s before the next
                        // refresh.
                        if (quoteTimer != null) {
                            quoteTimer.cancel();
                        }
                        startQuoteTimer();
                    }

                    @Override
                    public void onError(DravadexException exception) {
                        // The inputs are left as they were and the gate reopens, so editing either
                        // side can request a fresh quote.
                        convertButton.setEnabled(true);
                        ToastHelper.showError(exception.errorMsg);
                        progressBar.setVisibility(View.GONE);
                        textTriggersQuote = true;
                        setCanConvertView(false);
                    }
                });
    }
}
