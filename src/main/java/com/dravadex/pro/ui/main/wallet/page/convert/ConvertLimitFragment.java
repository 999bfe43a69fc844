/*
 * Builds a limit-price convert form as a LinearLayout: a from amount, a limit price, a to amount,
 * pickers for both currencies and for a time range, and a confirm button. Construction inflates
 * and wires the views and loads the supported currencies through ConvertApi. refreshPair then
 * fills labels and limits and asks fetchQuote for the market price, which seeds the price field
 * while needsPriceFill is set. The two amount watchers and the price watcher all end in
 * updateOtherAmount, which derives the untouched amount from the limit price; the fromEditable and
 * toEditable flags keep its own writes from echoing back. validatePrice checks the limit against
 * the market price and, through priceValid, decides whether confirm is enabled, while a handler
 * loop posts every five seconds to refetch the quote.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.DomainConfig;
import app.convert.ConvertDialog;
import app.convert.TimeRangeOptions;
import app.ui.DialogUtils;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import res.DrawableRes;
import res.LayoutRes;
import app.resources.ResourceIds;
import res.StringRes;
import ui2.ToastHelper;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import watcher.AmountTextWatcher;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;
import com.dravadex.pro.bean.wallet.ConvertQuoteModel;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.view.DravadexNumEditText;
import com.dravadex.pro.view.base.ItemPickerSheet;

import java.util.ArrayList;
import java.util.List;

public class ConvertLimitFragment extends LinearLayout {
    public Activity activity;
    /**
     * Chooses between opening the confirm dialog and sending the user to sign-up, and is passed to
     * the quote and currency-list requests.
     */
    public boolean loggedIn;
    public LinearLayout rootLayout;
    public TextView fromMaxButton;
    public DravadexNumEditText fromInput;
    public LinearLayout fromCoinSelector;
    public ImageView fromCoinIcon;
    public TextView fromCoinName;
    public TextView fromBalanceText;
    public LinearLayout priceRow;
    public TextView rateLabel;
    public DravadexNumEditText priceInput;
    public TextView marketPriceText;
    public ImageView priceCoinIcon;
    public TextView priceCoinText;
    public TextView priceWarningText;
    public ImageView switchButton;
    public LinearLayout extraRow;
    public TextView toMaxButton;
    public DravadexNumEditText toInput;
    public LinearLayout toCoinSelector;
    public ImageView toCoinIcon;
    public TextView toCoinName;
    public TextView toBalanceText;
    public LinearLayout confirmButton;
    public TextView confirmText;
    public TextView infoText;
    public ImageView infoIcon;
    public TextView noteText;
    public ImageView helpIcon;
    public LinearLayout timeRangeSelector;
    public TextView timeRangeText;
    /**
     * Kept as fields so refreshPair can set each watcher's decimal digits to the precision of the
     * currency its field holds.
     */
    public AmountTextWatcher fromWatcher;
    public AmountTextWatcher toWatcher;
    /**
     * Cleared just around code that writes fromInput, so the from watcher skips its recompute
     * branch and the write is not taken as user input; toEditable does the same for toInput.
     */
    public boolean fromEditable = true;
    public boolean toEditable = true;
    /**
     * True when the from amount was last the driving field; updateOtherAmount, validatePrice and
     * onSwitchClick use it to pick which amount is derived from which.
     */
    public boolean fromEdited = false;
    /**
     * Set by fetchQuote: true when from sits before to in sortCurrencies, so to is the quote's
     * base and the limit price reads as from units per one to unit.
     */
    public boolean fromBeforeTo = false;
    /**
     * True at start and after a pair change from either currency dialog; fetchQuote copies the
     * market price into priceInput only while it is set, then clears it so later quotes leave a
     * typed limit alone.
     */
    public boolean needsPriceFill = true;
    /**
     * Index into both TimeRangeOptions.getTimeRangeKeys() and timeRangeItems, so the two lists
     * must line up; it starts at 4 and changes only in onTimeRangeSelected.
     */
    public int timeRangeIndex = 4;
    /**
     * Set to false whenever validatePrice finds no quote or a non-positive price.
     */
    public boolean priceValid = false;
    public boolean pairReady = false;
    public boolean paused = false;
    /**
     * Base coin of the last quote that succeeded; passed to bindConfirmDetails as its last
     * argument.
     */
    public String baseCurrency;
    public String resultCurrency;
    /**
     * Quote coin of the last quote request, set when the request is sent rather than when it
     * answers; onConfirmClick compares it with toCurrency to pick which amount to submit.
     */
    public String quoteCurrency;
    public CurrencySelectDialog fromDialog;
    public CurrencySelectDialog toDialog;
    public ConvertDialog confirmDialog;
    public ArrayList<ConvertCurrencyListModel.Currency> currencyList;
    public ConvertCurrencyListModel.Currency fromCurrency;
    public ConvertCurrencyListModel.Currency toCurrency;
    public ConvertCurrencyListModel currencyListModel;
    public ConvertQuoteModel quoteModel;
    public ItemPickerSheet timeRangePicker;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the view; the poll loop runs on it.
     */
    public Handler handler = new Handler();
    public CountDownTimer countDownTimer;
    public Runnable pollRunnable;
    public List<ItemPickerSheet.Item> timeRangeItems;
    /**
     * Only the background drawable and the enabled state differ between the two branches;
     * updateOtherAmount, validatePrice, both amount watchers and bindViews call this to show
     * whether a conversion can be submitted.
     */
    private void setCanConvertView(boolean canConvert) {
        if (canConvert) {
            confirmButton.setBackground(ColorUtil.getDrawable(getContext(), DrawableRes.convert_button_enabled));
            confirmText.setTextColor(activity.getColor(ColorRes.convert_button_text));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackground(ColorUtil.getDrawable(getContext(), DrawableRes.convert_button_disabled));
            confirmText.setTextColor(activity.getColor(ColorRes.convert_button_text));
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Recomputes the field the user did not type in from sourceAmount and the limit price. With
     * fromBeforeTo the price is fromCurrency per toCurrency, so at price 60000: fromEdited, from
     * 120000 gives to 2; not fromEdited, to 2 gives from 120000. Without fromBeforeTo the multiply
     * and divide swap.
     */
    public final void updateOtherAmount(String sourceAmount) {
        // The button state is set before the early returns, so a source amount that parses to zero
        // or less disables confirm even though nothing is recomputed; a positive amount still
        // needs priceValid.
        setCanConvertView(priceValid && NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount) > 0);
        if (NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount) <= 0) {
            return;
        }
        // A missing or non-positive limit price leaves the other field untouched but keeps the
        // button state just set.
        String priceStr = priceInput.getText().toString();
        if (NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(priceStr) <= 0) {
            return;
        }
        String result;
        if (fromEdited) {
            if (fromBeforeTo) {
                // The derived to amount is formatted with formatFixed at the to currency's
                // precision, while the derived from amount below uses formatFixedUp at the from
                // currency's precision.
                result = NumberFormatUtils.formatFixed(NumberFormatUtils.divide2(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount), NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(priceStr)), MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency));
            } else {
                result = NumberFormatUtils.formatFixed(NumberFormatUtils.multiply2(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount), NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(priceStr)), MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency));
            }
            // toEditable is cleared around the write so toWatcher does not set fromEdited to false
            // and recompute the from amount from this rounded result.
            toEditable = false;
            toInput.setText(result);
            toEditable = true;
            resultCurrency = fromCurrency.currency;
        } else {
            if (fromBeforeTo) {
                result = NumberFormatUtils.formatFixedUp(NumberFormatUtils.multiply2(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount), NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(priceStr)), MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency));
            } else {
                result = NumberFormatUtils.formatFixedUp(NumberFormatUtils.divide2(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(sourceAmount), NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(priceStr)), MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency));
            }
            // Same guard for the other direction: fromWatcher skips its recompute branch while
            // fromEditable is false, so fromEdited stays false.
            fromEditable = false;
            fromInput.setText(result);
            fromEditable = true;
            resultCurrency = toCurrency.currency;
        }
    }

    /**
     * Works on a copy, so source is not changed, and removes only the first entry whose currency
     * code equals exclude's; with no match the copy comes back whole. It keeps the current from
     * currency, or a given target, out of the to dialog's list.
     */
    public final ArrayList<ConvertCurrencyListModel.Currency> excludeCurrency(ArrayList<ConvertCurrencyListModel.Currency> source, ConvertCurrencyListModel.Currency exclude) {
        ArrayList<ConvertCurrencyListModel.Currency> result = new ArrayList<>(source);
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i).currency.equals(exclude.currency)) {
                result.remove(i);
                break;
            }
        }
        return result;
    }

    /**
     * Available balance from FundService, rounded to the currency's precision through
     * formatFixedTrimmed and grouped with thousands separators, for the balance labels.
     */
    public final String formatAvailable(String currency) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency);
        int digits = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        return StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(asset.available, digits));
    }

    /**
     * Same formatting as formatAvailable for a given value, used for the limit range shown as each
     * amount field's hint.
     */
    public final String formatLimit(double value, int digits) {
        return StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(value, digits));
    }

    /**
     * Same balance and precision as formatAvailable but with no separators, because onFromMaxClick
     * and onToMaxClick parse this string back into a number.
     */
    public final String formatAvailableFixed(String currency) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency);
        int digits = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        return NumberFormatUtils.formatFixed(asset.available, digits);
    }

    /**
     * Requests a one-unit quote for the current pair and, on success, fills the rate label, market
     * price, price coin and, if needsPriceFill is set, the limit price. It does nothing until the
     * currency list has loaded, when either currency is missing from sortCurrencies, or when both
     * sit at the same index.
     */
    public final void fetchQuote(boolean withReport) {
        if (currencyListModel != null) {
            int fromIdx = currencyListModel.sortCurrencies.indexOf(fromCurrency.currency);
            int toIdx = currencyListModel.sortCurrencies.indexOf(toCurrency.currency);
            if (fromIdx != -1 && toIdx != -1) {
                if (toIdx != fromIdx) {
                    // The currency placed later in sortCurrencies is the base of the quote
                    String baseCoin;
                    String quoteCoin;
                    // Example: with sortCurrencies [A, B], from A and to B give fromIdx 0 below
                    // toIdx 1, so B is base, A is quote and fromBeforeTo is true.
                    if (fromIdx < toIdx) {
                        baseCoin = toCurrency.currency;
                        quoteCoin = fromCurrency.currency;
                        fromBeforeTo = true;
                    } else {
                        baseCoin = fromCurrency.currency;
                        quoteCoin = toCurrency.currency;
                        fromBeforeTo = false;
                    }
                    String requestBaseCoin = baseCoin;
                    String requestQuoteCoin = quoteCoin;
                    quoteCurrency = requestQuoteCoin;
                    // The request asks for the price of 1 base coin in the quote coin as a Limit
                    // quote; the captured locals let the callback label the reply with the pair it
                    // was asked for.
                    ConvertApi.getInstance().fetchExchangeQuote(loggedIn, requestBaseCoin, "1", requestBaseCoin, requestQuoteCoin, "Limit", new RequestCallback<ConvertQuoteModel>() {
                        @Override
                        public void onSuccess(ConvertQuoteModel result) {
                            // Views are only touched while the activity is neither destroyed nor
                            // finishing, since the answer may arrive after the screen has closed.
                            if (!activity.isDestroyed() && !activity.isFinishing()) {
                                ConvertLimitFragment.this.quoteModel = result;
                                rateLabel.setText("1 " + requestBaseCoin + " ≈");
                                baseCurrency = requestBaseCoin;
                                marketPriceText.setText(String.format("Ｍarket Price: %s %s", result.conversionPrice, requestQuoteCoin));
                                DomainConfig.loadCoinIcon(activity, requestQuoteCoin, priceCoinIcon);
                                priceCoinText.setText(requestQuoteCoin);
                                int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(requestQuoteCoin);
                                if (needsPriceFill) {
                                    // For fromBeforeTo the price string is divided by 1 and
                                    // rounded half up to the quote coin's precision; otherwise
                                    // conversionPrice is written as received. Writing priceInput
                                    // fires its watcher, so validatePrice runs and the dependent
                                    // amount is recomputed.
                                    priceInput.setText(fromBeforeTo ? NumberFormatUtils.formatFixedHalfUp(NumberFormatUtils.divide2(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(result.conversionPrice), 1), precision) : result.conversionPrice);
                                    needsPriceFill = false;
                                }
                            }
                        }

                        // A failed quote leaves the earlier quoteModel, labels and price in place.
                        @Override
                        public void onError(DravadexException error) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the supported currencies; with init it picks the starting pair and calls refreshPair,
     * while a later call only refreshes whichever currency dialog is showing, dropping
     * targetCurrency from the to dialog's list.
     */
    public final void fetchCurrencies(boolean init, ConvertCurrencyListModel.Currency targetCurrency) {
        ConvertApi.getInstance().fetchSupportedCurrencies(loggedIn, new RequestCallback<ConvertCurrencyListModel>() {
            @Override
            public void onSuccess(ConvertCurrencyListModel result) {
                currencyListModel = result;
                currencyList = result.sortCurrencyList;
                // The model and list are stored before this check, so with fewer than two
                // currencies the list is kept but no pair is chosen.
                if (currencyList == null || currencyList.size() < 2) {
                    return;
                }
                int i;
                if (init) {
                    // There is no break, so if a code appears more than once the last match wins.
                    // Without BTC the from side falls back to index 0, and without USDT the to
                    // side falls back to index 1.
                    for (i = 0; i < result.sortCurrencyList.size(); i++) {
                        if (currencyList.get(i).currency.equals("BTC")) {
                            fromCurrency = currencyList.get(i);
                        }

                        if (currencyList.get(i).currency.equals("USDT")) {
                            toCurrency = currencyList.get(i);
                        }
                    }

                    if (fromCurrency == null) {
                        fromCurrency = currencyList.get(0);
                    }

                    if (toCurrency == null) {
                        toCurrency = currencyList.get(1);
                    }

                    refreshPair();
                }

                if (currencyList != null && !currencyList.isEmpty()) {
                    if (!init && fromDialog != null && fromDialog.isShowing()) {
                        fromDialog.setCurrencies(currencyList);
                    }

                    if (!init && toDialog != null && toDialog.isShowing()) {
                        toDialog.setCurrencies(excludeCurrency(currencyList, targetCurrency));
                    }
                }

            }

            @Override
            public void onError(DravadexException error) {
                // The error is shown as a toast, and the current pair and list stay as they were.
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    /**
     * Inflates the layout into this view, looks up each child and attaches listeners; it has to
     * run before anything reads the view fields or the two watchers.
     */
    public final void bindViews() {
        View.inflate(activity, LayoutRes.fragment_convert_limit, this);
        rootLayout = findViewById(ResourceIds.root_layout);
        fromMaxButton = findViewById(ResourceIds.from_max);
        fromInput = findViewById(ResourceIds.from_input);
        fromCoinSelector = findViewById(ResourceIds.from_coin_selector);
        fromCoinIcon = findViewById(ResourceIds.from_coin_icon);
        fromCoinName = findViewById(ResourceIds.from_coin_name);
        fromBalanceText = findViewById(ResourceIds.from_balance);
        priceRow = findViewById(ResourceIds.price_row);
        rateLabel = findViewById(ResourceIds.rate_label);
        priceInput = findViewById(ResourceIds.price_input);
        marketPriceText = findViewById(ResourceIds.market_price);
        priceCoinIcon = findViewById(ResourceIds.price_coin_icon);
        priceCoinText = findViewById(ResourceIds.price_coin_name);
        priceWarningText = findViewById(ResourceIds.price_warning);
        switchButton = findViewById(ResourceIds.switch_button);
        extraRow = findViewById(ResourceIds.extra_row);
        toMaxButton = findViewById(ResourceIds.to_max);
        toInput = findViewById(ResourceIds.to_input);
        toCoinSelector = findViewById(ResourceIds.to_coin_selector);
        toCoinIcon = findViewById(ResourceIds.to_coin_icon);
        toCoinName = findViewById(ResourceIds.to_coin_name);
        toBalanceText = findViewById(ResourceIds.to_balance);
        confirmButton = findViewById(ResourceIds.confirm_button);
        confirmText = findViewById(ResourceIds.confirm_text);
        infoText = findViewById(ResourceIds.info_text);
        infoIcon = findViewById(ResourceIds.info_icon);
        noteText = findViewById(ResourceIds.note_text);
        helpIcon = findViewById(ResourceIds.help_icon);
        timeRangeSelector = findViewById(ResourceIds.time_range_selector);
        timeRangeText = findViewById(ResourceIds.time_range_text);
        helpIcon.setOnClickListener(v -> onInfoClick(v));
        timeRangeSelector.setOnClickListener(v -> onTimeRangeClick(v));
        fromWatcher = new AmountTextWatcher(fromInput) {
            public void afterTextChanged(Editable s) {
                // A from field emptied while from was driving clears the derived to amount, with
                // toEditable off so toWatcher does not react, and disables confirm.
                if (StringUtils.isBlank(s.toString()) && !StringUtils.isBlank(toInput.getText().toString()) && fromEdited) {
                    toEditable = false;
                    toInput.setText("");
                    toEditable = true;
                    setCanConvertView(false);
                } else if (fromEditable && NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(s.toString()) > 0.0) {
                    fromEdited = true;
                    updateOtherAmount(s.toString());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        };
        fromInput.addTextChangedListener(fromWatcher);
        priceInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every price change, including the fill from fetchQuote, revalidates the limit
                // and recomputes the dependent amount.
                ConvertLimitFragment.this.validatePrice(true);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        toWatcher = new AmountTextWatcher(toInput) {
            public void afterTextChanged(Editable s) {
                // Mirror of the from watcher: an emptied to field clears from only when to was
                // driving, and a positive typed value makes to the driver.
                if (StringUtils.isBlank(s.toString()) && !StringUtils.isBlank(fromInput.getText().toString()) && !fromEdited) {
                    fromEditable = false;
                    fromInput.setText("");
                    fromEditable = true;
                    setCanConvertView(false);
                } else if (toEditable && NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(s.toString()) > 0.0) {
                    fromEdited = false;
                    updateOtherAmount(s.toString());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        };
        toInput.addTextChangedListener(toWatcher);
        fromCoinSelector.setOnClickListener(v -> onFromCoinClick(v));
        toCoinSelector.setOnClickListener(v -> onToCoinClick(v));
        fromMaxButton.setOnClickListener(v -> onFromMaxClick(v));
        toMaxButton.setOnClickListener(v -> onToMaxClick(v));
        // Confirm starts disabled until a valid price and a positive amount are present.
        setCanConvertView(false);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        switchButton.setOnClickListener(v -> onSwitchClick(v));
    }

    /**
     * Compares the limit price with the quote's conversionPrice and sets priceValid, the warning
     * text and the price row background; with shouldUpdate it then recomputes the dependent
     * amount, which also sets the confirm button.
     */
    public final void validatePrice(boolean shouldUpdate) {
        if (quoteModel != null && !(NumberFormatUtils.parseDoubleOrDefault(priceInput.getText().toString(), 0) <= 0)) {
            double limitPrice = NumberFormatUtils.parseDoubleOrDefault(priceInput.getText().toString(), 0);
            double marketPrice = NumberFormatUtils.parseDoubleOrDefault(quoteModel.conversionPrice, 0);
            // Buying the base (fromBeforeTo) requires a limit at or below market, and selling it
            // requires one at or above. With market 60000 and fromBeforeTo, a limit of 59000 is
            // valid and 61000 shows the warning; without fromBeforeTo the outcome flips.
            if (fromBeforeTo) {
                priceValid = !(limitPrice > marketPrice);
            } else {
                priceValid = !(limitPrice < marketPrice);
            }

            if (priceValid) {
                priceWarningText.setVisibility(GONE);
                priceRow.setBackground(ColorUtil.getDrawable(activity, DrawableRes.price_row_normal));
            } else {
                priceWarningText.setVisibility(VISIBLE);
                priceRow.setBackground(ColorUtil.getDrawable(activity, DrawableRes.price_row_error));
            }

            if (shouldUpdate) {
                // The source is whichever field is driving, so a price edit keeps the user's typed
                // amount and rewrites the other one.
                updateOtherAmount((fromEdited ? fromInput : toInput).getText().toString());
            }
        } else {
            priceValid = false;
            setCanConvertView(false);
        }
    }

    public final void onInfoClick(View v) {
        showMessage(activity.getString(StringRes.convert_limit_tips));
    }

    public final void onTimeRangeClick(View v) {
        showTimeRangePicker();
    }

    /**
     * The from dialog is built once with a FromCurrencyListener and reused; the full list is set
     * on each open, and nothing opens before the list has loaded, though the click is still
     * reported.
     */
    public final void onFromCoinClick(View v) {
        if (fromDialog == null) {
            fromDialog = new CurrencySelectDialog(activity, new FromCurrencyListener(this));
        }

        if (currencyList != null && !currencyList.isEmpty()) {
            fromDialog.setCurrencies(currencyList);
            fromDialog.show();
        }

        PointReporter.getInstance().trackButtonClick("convert_limit_from_choose", "convert");
    }

    public final void onToCoinClick(View v) {
        if (toDialog == null) {
            toDialog = new CurrencySelectDialog(activity, new ToCurrencyListener(this));
        }

        if (currencyList != null && !currencyList.isEmpty()) {
            // The current from currency is taken out so it cannot be picked as the target.
            toDialog.setCurrencies(excludeCurrency(currencyList, fromCurrency));
            toDialog.show();
        }

        PointReporter.getInstance().trackButtonClick("convert_limit_to_choose", "convert");
    }

    /**
     * Fills from with the smaller of the available balance and fromCurrency.upperLimit at the from
     * precision: available 0.5 and upperLimit 0.3 give 0.3. When that value is positive, the write
     * fires fromWatcher, which makes from the driving field and derives to.
     */
    public final void onFromMaxClick(View v) {
        if (fromCurrency != null) {
            String maxAmount = formatAvailableFixed(fromCurrency.currency);
            double maxValue = Math.min(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(maxAmount), fromCurrency.upperLimit);
            fromInput.setText(NumberFormatUtils.formatFixed(maxValue, MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency)));
            PointReporter.getInstance().trackButtonClick("convert_limit_from_max", "convert");
        }
    }

    /**
     * Same for the to side: a positive value makes to the driving field and derives from.
     */
    public final void onToMaxClick(View v) {
        if (toCurrency != null) {
            String maxAmount = formatAvailableFixed(toCurrency.currency);
            double maxValue = Math.min(NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(maxAmount), toCurrency.upperLimit);
            toInput.setText(NumberFormatUtils.formatFixed(maxValue, MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency)));
            PointReporter.getInstance().trackButtonClick("convert_limit_to_max", "convert");
        }
    }

    /**
     * Signed-out users go to sign-up instead. The dialog is built once and reused, and this
     * expects quoteCurrency and timeRangeItems to be set.
     */
    public final void onConfirmClick(View v) {
        if (loggedIn) {
            if (confirmDialog == null) {
                confirmDialog = new ConvertDialog(activity, true);
            }

            confirmDialog.show();
            // The submitted amount is the one held in the quote coin, and the local baseCurrency
            // is the other side. Example: from X to Y with quote Y sends toInput's amount and X;
            // with quote X it sends fromInput's amount and Y.
            String amountStr = quoteCurrency.equals(toCurrency.currency) ? toInput.getText().toString() : fromInput.getText().toString();
            ConvertCurrencyListModel.Currency baseCurrency = quoteCurrency.equals(toCurrency.currency) ? fromCurrency : toCurrency;
            // The same timeRangeIndex reads the key for the request and the label for display.
            String timeRangeKey = TimeRangeOptions.getTimeRangeKeys().get(timeRangeIndex);
            String timeRangeValue = timeRangeItems.get(timeRangeIndex).text;
            // The local baseCurrency shadows the field here, so this.baseCurrency passes the base
            // coin of the last successful quote.
            confirmDialog.bindConfirmDetails(activity, fromCurrency.currency, amountStr, quoteCurrency, toCurrency.currency, priceInput.getText().toString(), timeRangeKey, toInput.getText().toString(), baseCurrency.currency, timeRangeValue, fromInput.getText().toString(), this.baseCurrency);
            PointReporter.getInstance().trackButtonClick("convert_limit_action", "convert");
        } else {
            SignUpActivity.startFromSource(getContext(), 0);
        }
    }

    /**
     * Swaps the pair and moves the amount the user typed to the opposite field, where it becomes
     * the driving value.
     */
    public final void onSwitchClick(View v) {
        // fromEdited is flipped before the text moves, so the receiving field's watcher treats the
        // moved text as typed input; the field left behind is cleared with its editable flag off,
        // so clearing it causes no recompute.
        if (fromEdited) {
            fromEdited = false;
            fromEditable = false;
            toInput.setText(fromInput.getText().toString());
            fromInput.setText("");
            fromEditable = true;
        } else {
            fromEdited = true;
            fromInput.setText(toInput.getText().toString());
            toEditable = false;
            toInput.setText("");
            toEditable = true;
        }

        // needsPriceFill is not set here, so the limit price from the old direction stays in the
        // field while refreshPair fetches a quote for the swapped pair.
        ConvertCurrencyListModel.Currency tempCurrency = fromCurrency;
        fromCurrency = toCurrency;
        toCurrency = tempCurrency;
        refreshPair();
        PointReporter.getInstance().trackButtonClick("convert_limit_direction_switch", "convert");
    }

    /**
     * Stores the choice used by onConfirmClick and shows its label.
     */
    public final void onTimeRangeSelected(int position) {
        timeRangeIndex = position;
        timeRangeText.setText(timeRangeItems.get(position).text);
    }

    /**
     * Pushes the current pair into the view: range hints, names, icons, balances and each
     * watcher's decimal digits, then requests a quote. It returns early until both currencies are
     * chosen.
     */
    public final void refreshPair() {
        if (fromCurrency == null || toCurrency == null) {
            return;
        }

        int fromPrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(fromCurrency.currency);
        int toPrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(toCurrency.currency);
        // Hints read lowerLimit - upperLimit, each formatted like a balance at its currency's
        // precision.
        fromInput.setHint(formatLimit(fromCurrency.lowerLimit, fromPrecision) + " - " + formatLimit(fromCurrency.upperLimit, fromPrecision));
        toInput.setHint(formatLimit(toCurrency.lowerLimit, toPrecision) + " - " + formatLimit(toCurrency.upperLimit, toPrecision));
        fromCoinName.setText(fromCurrency.currency);
        DomainConfig.loadCoinIcon(activity, fromCurrency.currency, fromCoinIcon);
        toCoinName.setText(toCurrency.currency);
        DomainConfig.loadCoinIcon(activity, toCurrency.currency, toCoinIcon);
        fromBalanceText.setText(formatAvailable(fromCurrency.currency));
        toBalanceText.setText(formatAvailable(toCurrency.currency));
        fromWatcher.setDecimalDigits(fromPrecision);
        toWatcher.setDecimalDigits(toPrecision);
        pairReady = true;
        fetchQuote(false);
    }

    /**
     * Order matters: bindViews creates the views and watchers that refreshPair writes to when the
     * currency callback calls it; polling starts at once, and the time range items load last
     * because only the picker and confirm need them.
     */
    public ConvertLimitFragment(Context context, Activity activity, boolean loggedIn) {
        super(context);
        this.activity = activity;
        this.loggedIn = loggedIn;
        bindViews();
        fetchCurrencies(true, null);
        startPolling();
        timeRangeItems = TimeRangeOptions.getTimeRangeItems();
    }



    /**
     * Sends the favorite toggle and reloads the list whether it succeeds or fails, so an open
     * dialog shows the server's current list; targetCurrency is the coin kept out of the to
     * dialog.
     */
    public final void setFavorite(String currency, boolean isFavorite, ConvertCurrencyListModel.Currency targetCurrency) {
        ConvertApi.getInstance().setFavoriteCurrency(currency, isFavorite, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                fetchCurrencies(false, targetCurrency);
            }

            @Override
            public void onError(DravadexException error) {
                ToastHelper.showError(error.errorMsg);
                fetchCurrencies(false, targetCurrency);
            }
        });
    }

    /**
     * The sheet is built on first use, and its items, listener and starting selection are set only
     * then.
     */
    public final void showTimeRangePicker() {
        if (timeRangePicker == null) {
            timeRangePicker = new ItemPickerSheet(activity, 17);
            timeRangePicker.setTitleText(StringRes.time_range_title);
            timeRangePicker.showPositions(timeRangeItems, position -> onTimeRangeSelected(position));
            timeRangePicker.setSelection(timeRangeIndex);
        }

        timeRangePicker.show();
    }

    public final void showMessage(String message) {
        DialogUtils.showTitledDialog(activity, activity.getString(StringRes.tips_title), message).show();
    }

    /**
     * The runnable is created once and kept, so a later call after stopPolling resumes the same
     * loop.
     */
    public final void startPolling() {
        if (pollRunnable == null) {
            // Re-requests the quote every 5 seconds while the paused flag is set
            pollRunnable = new Runnable() {
                public void run() {
                    if (paused) {
                        fetchQuote(false);
                    }

                    // It reschedules itself whether or not it fetched, so the loop runs until
                    // stopPolling removes it.
                    handler.postDelayed(this, 5000);
                }
            };
        }

        handler.post(pollRunnable);
    }

    /**
     * Set from outside this view; the poll loop reads the flag on its next tick.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void stopPolling() {
        if (handler != null) {
            // Removing each callback and message on handler stops the poll loop along with any
            // other work posted to it.
            handler.removeCallbacksAndMessages((Object)null);
        }
    }
}
