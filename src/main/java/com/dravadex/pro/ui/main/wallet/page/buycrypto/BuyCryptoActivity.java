/*
 * Runs the screen where a user buys crypto with fiat or sells crypto for fiat, with one CryptoTab
 * page per direction. On start it loads a config that maps each fiat to its cryptos and each
 * crypto to its fiats, picks default assets and asks ChannelOrderApi for channel quotes. Typing in
 * either amount field schedules a debounced quote, and the first returned channel fills the other
 * field. The watchers and the separate selection listeners read and write the same fields, such as
 * buyMode, cryptoTab, fiatCode, cryptoCode and querying. Confirming opens the order's payment
 * page, and on resume the order status is polled every 30 seconds.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.BuyChannelsConfig;
import com.dravadex.pro.bean.wallet.BuyCryptoConfig;
import com.dravadex.pro.bean.wallet.BuyOrderData;
import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.bean.wallet.ChannelConfigData;
import com.dravadex.pro.manager.wallet.ChannelOrderApi;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.dravadex.pro.view.container.TabPageView;

import app.callback.RequestCallback;
import app.ui.ClickThrottle;
import app.config.DomainConfig;
import app.wallet.buy.BuyOrderDialog;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import com.dravadex.pro.R;
import ui2.ToastHelper;
import alert.UserManagerProvider;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import watcher.AmountTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class BuyCryptoActivity extends BaseActivity implements BuyConfirmDialog.OrderCallback{
    /**
     * Page currently shown. It is reassigned on every page change, so watchers, pickers and hint
     * updates act on whichever tab is visible.
     */
    public CryptoTab cryptoTab;
    public List<String> tabTitles = new ArrayList<>();
    public List<View> tabViews = new ArrayList<>();
    public TabPageView tabPageView;
    public TextView actionButton;

    /**
     * Option lists taken from the active config. The top picker uses fiatList on the buy page and
     * cryptoList on the sell page. Page switches and picks may replace them with the list mapped
     * to a single asset.
     */
    public ArrayList<String> fiatList;
    public ArrayList<String> cryptoList;

    /**
     * Last enabled state of the action button for each direction, restored when the user switches
     * back to that page.
     */
    public boolean buyActionEnabled = false;
    public boolean sellActionEnabled = false;

    public Context context;

    /**
     * Codes sent with each quote. The tab labels hold them in swapped places: on the buy page
     * unitText is the fiat and titleText the crypto, and on the sell page the reverse.
     */
    public String fiatCode;
    public String cryptoCode;
    /**
     * Sent as the type of every config and quote request. The page listener keeps it at "Buy" or
     * "Sell" to match buyMode.
     */
    public String transactionType = "Buy";
    public String queryType = "Query";

    /**
     * True until the sell page is shown for the first time. That first visit builds the sell
     * watchers and loads the sell config.
     */
    public boolean tabEnabled = true;

    /**
     * Debounce state for quotes. queryTask is the single pending quote. querying is set when a
     * watcher schedules one and cleared when the quote ends or is skipped, and while it is set
     * further edits schedule nothing.
     */
    public Handler queryHandler = new Handler();
    public Runnable queryTask;
    public boolean querying = false;

    /**
     * The first pair watches the buy page's priceInput and amountInput; the Alt pair is attached
     * to the sell page's fields.
     */
    public AmountTextWatcher fiatWatcher;
    public AmountTextWatcher cryptoWatcher;
    public AmountTextWatcher fiatWatcherAlt;
    public AmountTextWatcher cryptoWatcherAlt;

    /**
     * True while the buy page is shown. It decides which channel, config, option list and quota
     * every method uses.
     */
    public boolean buyMode = true;
    /**
     * Dialogs built on first use and given fresh data on each later open.
     */
    public AssetSelectDialog fiatPicker;
    public AssetSelectDialog cryptoPicker;
    public BuyChannelDialog channelPicker;
    public BuyOrderDialog orderStatusDialog;

    /**
     * Cached config for each direction, so switching pages reuses it instead of fetching again.
     */
    public BuyCryptoConfig buyConfig;
    public BuyCryptoConfig sellConfig;

    public TextView fundsLink;
    public String currency;

    public Handler pollHandler = new Handler();
    public Runnable orderPollTask;
    /**
     * 30,000 ms, so the order status is asked for every 30 seconds.
     */
    public final long pollIntervalMs = 30000L;

    /**
     * Empty hook, called last in onCreate.
     */
    public void onInitExtras() {
    }

    /**
     * Channels from the latest quote for each direction. The first entry becomes the selected
     * channel unless the user picks another.
     */
    public List<BuyChannelsConfig.Channel> buyChannels;
    public List<BuyChannelsConfig.Channel> sellChannels;

    public BuyChannelsConfig.Channel buyChannel;
    public BuyChannelsConfig.Channel sellChannel;

    /**
     * Per-channel settings from the BUY_CRYPTO_CHANNEL request. The action button opens nothing
     * until this list has loaded.
     */
    public List<ChannelConfigData> channelConfigs;

    /**
     * Order created through the confirm dialog and not yet dismissed. While it is set, each resume
     * starts status polling.
     */
    public BuyOrderData pendingOrder;
    public BuyOrderInfoData orderInfo;

    /**
     * Coin passed in through startWithCurrency, preferred as the default crypto on the buy page.
     */
    public String initialCurrency;

    /**
     * primaryCoinOptions holds the cryptos offered for the chosen fiat on the buy page;
     * secondaryCoinOptions holds the fiats offered for the chosen crypto on the sell page. Both
     * feed the lower picker.
     */
    public ArrayList<String> primaryCoinOptions;
    public ArrayList<String> secondaryCoinOptions;

    public static void start(Context context) {
        Intent intent = new Intent(context, BuyCryptoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as start, but adds the "currency" extra, which selectDefaultFiat picks as the first
     * crypto when the config offers it.
     */
    public static void startWithCurrency(Context context, String code) {
        Intent intent = new Intent(context, BuyCryptoActivity.class);
        intent.putExtra("currency", code);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_buy_crypto);
        Intent intent = getIntent();
        if (intent != null) {
            initialCurrency = intent.getStringExtra("currency");
        }
        initViews();
        // This loading dialog is first dismissed when the config request returns, whether it
        // succeeds or fails.
        showLoadingDialog();
        loadBuyConfig(true);
        onInitExtras();
    }

    @Override
    public void onDestroy() {
        // Removes any pending quote and poll runs and nulls both handlers. The quote callback and
        // the status dialog's dismiss listener check for a null handler before using it.
        super.onDestroy();
        if (queryHandler != null && queryTask != null) {
            queryHandler.removeCallbacks(queryTask);
        }
        queryHandler = null;
        if (pollHandler != null && orderPollTask != null) {
            pollHandler.removeCallbacks(orderPollTask);
        }
        pollHandler = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingOrder is set just before the payment web page opens, so coming back to this
        // screen clears the amount and starts polling that order's status.
        if (pendingOrder != null) {
            cryptoTab.priceInput.setText("");
            showLoadingDialog();
            startOrderPolling();
        }
    }

    /**
     * Fetches the config for the current transactionType and, separately, the channel settings
     * list. On success the config is cached under the buy flag, the option lists are rebuilt from
     * its key sets, and defaults are chosen for that direction. A failed settings request is
     * ignored, and channelConfigs keeps its old value.
     */
    private void loadBuyConfig(boolean buy) {
        ChannelOrderApi.getInstance().fetchCryptoConfig(transactionType, new RequestCallback<BuyCryptoConfig>() {
            @Override
            public void onSuccess(BuyCryptoConfig config) {
                dismissLoadingDialog();
                if (buy) {
                    buyConfig = config;
                } else {
                    sellConfig = config;
                }
                // The order of these keys decides which asset is the first-entry fallback in
                // selectDefaultFiat and selectDefaultCrypto.
                fiatList = new ArrayList<>(config.getFiatConfig().keySet());
                cryptoList = new ArrayList<>(config.getCryptoConfig().keySet());
                if (buy) {
                    selectDefaultFiat();
                } else {
                    selectDefaultCrypto();
                }
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
            }
        });
        ChannelOrderApi.getInstance().fetchChannelConfigs("BUY_CRYPTO_CHANNEL", new RequestCallback<List<ChannelConfigData>>() {
            @Override
            public void onSuccess(List<ChannelConfigData> data) {
                channelConfigs = data;
            }

            @Override
            public void onError(DravadexException e) {
            }
        });
    }

    /**
     * Builds one CryptoTab page for Buy and one for Sell, wires the page change listener and
     * attaches the buy watchers to the buy page. The sell watchers are built only when that page
     * is first shown.
     */
    private void initViews() {
        fundsLink = findViewById(R.id.buy_crypto_funds_text);
        currency = UserManagerProvider.getInstance().getUserStateInfo().currency;
        CommonTopBar topBar = findViewById(R.id.buy_crypto_top);
        topBar.getRightImageView().setOnClickListener(this::onHistoryClick);
        actionButton = findViewById(R.id.buy_crypto_action_button);
        tabPageView = findViewById(R.id.buy_crypto_tab);
        tabTitles.add(getString(R.string.buy_crypto_action_buy));
        tabTitles.add(getString(R.string.buy_crypto_action_sell));
        // cryptoTab starts on the buy page. The local copies let the page listener swap between
        // the two fixed tabs.
        cryptoTab = new CryptoTab(this);
        CryptoTab buyTab = cryptoTab;
        CryptoTab sellTab = new CryptoTab(this);
        tabViews.add(buyTab);
        tabViews.add(sellTab);
        tabPageView.setTitlesAndPages(tabTitles, tabViews);
        tabPageView.setScrollable(true);
        tabPageView.setTabStyle(true, 0);
        tabPageView.setPageSelectCallback(new TabPageView.PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                // The active tab, direction and transaction type are switched first, because
                // everything after this reads them.
                cryptoTab = pos == 0 ? buyTab : sellTab;
                PointReporter.getInstance().trackButtonClick(pos == 0 ? "crypto_tab_buy" : "crypto_tab_sell", "crypto");
                buyMode = (pos == 0);
                transactionType = buyMode ? "Buy" : "Sell";
                actionButton.setText(buyMode ? R.string.buy_crypto_action_buy : R.string.buy_crypto_action_sell);
                // The sell tab gets its own watchers and config the first time it is shown
                if (pos != 0 && tabEnabled) {
                    // Debounced like the buy watchers, but checked against sellChannel's quotas.
                    // With buyMode false, the priceInput value is checked against the crypto quota
                    // and sent as the crypto amount.
                    fiatWatcherAlt = new AmountTextWatcher(cryptoTab.priceInput) {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            super.onTextChanged(s, start, before, count);
                            if (sellChannel != null && !querying) {
                                querying = true;
                                if (queryTask != null) queryHandler.removeCallbacks(queryTask);
                                queryTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (StringUtils.isBlank(s.toString())) {
                                            cryptoTab.amountInput.setText("");
                                            querying = false;
                                            updateActionButton(false);
                                            return;
                                        }
                                        if (isAmountInRange(s.toString(), buyMode ? sellChannel.getFiatQuota().getMin() : sellChannel.getCryptoQuota().getMin(), buyMode ? sellChannel.getFiatQuota().getMax() : sellChannel.getCryptoQuota().getMax())) {
                                            queryBuyChannels(cryptoCode, buyMode ? "" : s.toString(), transactionType, fiatCode, buyMode ? s.toString() : "", queryType, false, true);
                                        } else {
                                            cryptoTab.amountInput.setText("");
                                            querying = false;
                                            updateActionButton(false);
                                        }
                                    }
                                };
                                // Runs 800 ms after the first edit. While querying stays set,
                                // later keystrokes do not reschedule it; instead the result
                                // callback quotes again if the text has changed.
                                queryHandler.postDelayed(queryTask, 800);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    };
                    // Mirror of fiatWatcherAlt for amountInput, which on the sell page holds the
                    // fiat amount. It is checked against the fiat quota and sent as priceAmount.
                    cryptoWatcherAlt = new AmountTextWatcher(cryptoTab.amountInput) {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            super.onTextChanged(s, start, before, count);
                            if (sellChannel != null && !querying) {
                                querying = true;
                                if (queryTask != null) queryHandler.removeCallbacks(queryTask);
                                queryTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (StringUtils.isBlank(s.toString())) {
                                            cryptoTab.priceInput.setText("");
                                            querying = false;
                                            updateActionButton(false);
                                            return;
                                        }
                                        if (isAmountInRange(s.toString(), buyMode ? sellChannel.getCryptoQuota().getMin() : sellChannel.getFiatQuota().getMin(), buyMode ? sellChannel.getCryptoQuota().getMax() : sellChannel.getFiatQuota().getMax())) {
                                            queryBuyChannels(cryptoCode, buyMode ? s.toString() : "", transactionType, fiatCode, buyMode ? "" : s.toString(), queryType, false, false);
                                        } else {
                                            cryptoTab.priceInput.setText("");
                                            querying = false;
                                            updateActionButton(false);
                                        }
                                    }
                                };
                                queryHandler.postDelayed(queryTask, 800);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    };
                    // Binding needs cryptoTab already set to the sell page, which happened at the
                    // top of this listener. The return skips the code restore below, because
                    // switchTransactionType(false) loads or reuses the sell config and picks
                    // defaults itself.
                    bindTextWatchers(fiatWatcherAlt, cryptoWatcherAlt);
                    tabEnabled = false;
                    switchTransactionType(false);
                    return;
                }
                // On later visits the codes are read back from the labels, whose roles swap by
                // direction. fiatList is then narrowed to the fiats the config maps to the current
                // crypto.
                fiatCode = (buyMode ? cryptoTab.unitText : cryptoTab.titleText).getText().toString();
                cryptoCode = (buyMode ? cryptoTab.titleText : cryptoTab.unitText).getText().toString();
                if (buyMode) {
                    if (buyConfig != null && buyConfig.getCryptoConfig() != null) {
                        fiatList = buyConfig.getCryptoConfig().get(cryptoCode);
                    }
                } else {
                    if (sellConfig != null && sellConfig.getCryptoConfig() != null) {
                        fiatList = sellConfig.getCryptoConfig().get(cryptoCode);
                    }
                }
                // Restores the button state saved for this direction.
                updateActionButton(buyMode ? buyActionEnabled : sellActionEnabled);
            }
        });
        fundsLink.setOnClickListener(this::onFundsClick);
        actionButton.setOnClickListener(this::onActionClick);
        actionButton.setText(R.string.buy_crypto_action_buy);

        // Quote trigger for the buy page's fiat field. The first edit sets querying and schedules
        // a check 800 ms later. A blank field, or an amount outside the channel's fiat quota,
        // clears the crypto field and disables the button. An amount inside the quota asks for a
        // quote. Example: with a quota of 20 to 5000, typing 10 clears the crypto field and typing
        // 100 sends a quote.
        fiatWatcher = new AmountTextWatcher(cryptoTab.priceInput) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (buyChannel != null && !querying) {
                    querying = true;
                    if (queryTask != null) queryHandler.removeCallbacks(queryTask);
                    queryTask = new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtils.isBlank(s.toString())) {
                                cryptoTab.amountInput.setText("");
                                // Released only after the setText above, so that clearing the
                                // other field does not start a quote of its own.
                                querying = false;
                                updateActionButton(false);
                                return;
                            }
                            if (isAmountInRange(s.toString(), buyMode ? buyChannel.getFiatQuota().getMin() : buyChannel.getCryptoQuota().getMin(),
                                    buyMode ? buyChannel.getFiatQuota().getMax() : buyChannel.getCryptoQuota().getMax())) {
                                queryBuyChannels(cryptoCode, buyMode ? "" : s.toString(), transactionType, fiatCode, buyMode ? s.toString() : "", queryType, false, true);
                            } else {
                                cryptoTab.amountInput.setText("");
                                querying = false;
                                updateActionButton(false);
                            }
                        }
                    };
                    queryHandler.postDelayed(queryTask, 800);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
        // Same flow for the crypto field. The value is checked against the crypto quota and sent
        // as the crypto amount, and the result fills the fiat field.
        cryptoWatcher = new AmountTextWatcher(cryptoTab.amountInput) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (buyChannel != null && !querying) {
                    querying = true;
                    if (queryTask != null) queryHandler.removeCallbacks(queryTask);
                    queryTask = new Runnable() {
                        @Override
                        public void run() {
                            if (StringUtils.isBlank(s.toString())) {
                                cryptoTab.priceInput.setText("");
                                querying = false;
                                updateActionButton(false);
                                return;
                            }
                            if (isAmountInRange(s.toString(), buyMode ? buyChannel.getCryptoQuota().getMin() : buyChannel.getFiatQuota().getMin(),
                                    buyMode ? buyChannel.getCryptoQuota().getMax() : buyChannel.getFiatQuota().getMax())) {
                                queryBuyChannels(cryptoCode, buyMode ? s.toString() : "", transactionType, fiatCode, buyMode ? "" : s.toString(), queryType, false, false);
                            } else {
                                cryptoTab.priceInput.setText("");
                                querying = false;
                                updateActionButton(false);
                            }
                        }
                    };
                    queryHandler.postDelayed(queryTask, 800);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
        // Binds to the buy page, which cryptoTab points to at this point.
        bindTextWatchers(fiatWatcher, cryptoWatcher);
    }

    private void onHistoryClick(View view) {
        // loggedIn comes from the base activity. Logged-out users are sent to sign up instead of
        // to the order history.
        if (loggedIn) {
            BuyCryptoOrderActivity.start(this, 0);
        } else {
            SignUpActivity.startFromSource(this, 0);
        }
        PointReporter.getInstance().trackButtonClick("crypto_history", "crypto");
    }

    /**
     * Opens the confirm dialog for the selected channel of the current direction, with this
     * activity as the order callback. Nothing happens until both a channel quote and the channel
     * settings list have loaded. Any older pendingOrder is dropped first, so resume does not poll
     * it while the new order is prepared.
     */
    private void onActionClick(View view) {
        if (ClickThrottle.isRapidClick(view)) return;
        if (!loggedIn) {
            SignUpActivity.startFromSource(context, 0);
            return;
        }
        BuyChannelsConfig.Channel channel = buyMode ? buyChannel : sellChannel;
        if (channel != null && channelConfigs != null) {
            pendingOrder = null;
            new BuyConfirmDialog(this, channel, this, buyMode, findChannelConfig(channel), new OrderDialogLoadingListener(this)).show();
            PointReporter.getInstance().trackButtonClick(buyMode ? "crypto_btn_buy" : "crypto_btn_sell", "crypto");
        }
    }

    private void onFundsClick(View view) {
        FundsTabActivity.start(context, 4);
    }

    /**
     * Syncs the two fields after a quote or a channel change. When both fields are blank, it only
     * shows each quota as a "min - max" hint. Otherwise, empty clears both fields; if not empty,
     * priceChanged picks which field gets the channel's quoted amount, namely the field the user
     * did not edit. Fiat always gets 2 decimal places and crypto gets its precision from
     * MarketInfoCache. The channel for the current direction must already be set.
     */
    public final void updateAmountHints(boolean empty, boolean priceChanged) {
        if (buyMode) {
            int cryptoPrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(cryptoTab.titleText.getText().toString());
            if (StringUtils.isBlank(cryptoTab.priceInput.getText().toString()) && StringUtils.isBlank(cryptoTab.amountInput.getText().toString())) {
                cryptoTab.priceInput.setHint(NumberFormatUtils.formatFixedTrimmed(buyChannel.getFiatQuota().getMin(), 2) + " - " + NumberFormatUtils.formatFixedTrimmed(buyChannel.getFiatQuota().getMax(), 2));
                cryptoTab.amountInput.setHint(NumberFormatUtils.formatFixedTrimmed(buyChannel.getCryptoQuota().getMin(), cryptoPrecision) + " - " + NumberFormatUtils.formatFixedTrimmed(buyChannel.getCryptoQuota().getMax(), cryptoPrecision));
                updateActionButton(false); // make sure button state updated when both fields empty
            } else {
                if (empty) {
                    cryptoTab.priceInput.setText("");
                    cryptoTab.amountInput.setText("");
                    updateActionButton(false);
                } else if (priceChanged) {
                    cryptoTab.amountInput.setText(buyChannel.getCryptoAmount());
                    updateActionButton(true);
                } else {
                    cryptoTab.priceInput.setText(buyChannel.getFiatAmount());
                    updateActionButton(true);
                }
            }
            fiatWatcher.setDecimalDigits(2);
            cryptoWatcher.setDecimalDigits(cryptoPrecision);
        } else {
            // On the sell page the crypto sits in unitText and priceInput, so the quotas and
            // decimal limits land on the opposite fields from the buy branch.
            int cryptoPrecision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(cryptoTab.unitText.getText().toString());
            if (StringUtils.isBlank(cryptoTab.priceInput.getText().toString()) && StringUtils.isBlank(cryptoTab.amountInput.getText().toString())) {
                cryptoTab.amountInput.setHint(NumberFormatUtils.formatFixedTrimmed(sellChannel.getFiatQuota().getMin(), 2) + " - " + NumberFormatUtils.formatFixedTrimmed(sellChannel.getFiatQuota().getMax(), 2));
                cryptoTab.priceInput.setHint(NumberFormatUtils.formatFixedTrimmed(sellChannel.getCryptoQuota().getMin(), cryptoPrecision) + " - "
                        + NumberFormatUtils.formatFixedTrimmed(sellChannel.getCryptoQuota().getMax(), cryptoPrecision));
                updateActionButton(false); // make sure button state updated when both fields empty
            } else {
                if (empty) {
                    cryptoTab.priceInput.setText("");
                    cryptoTab.amountInput.setText("");
                    updateActionButton(false);
                } else if (priceChanged) {
                    cryptoTab.amountInput.setText(sellChannel.getFiatAmount());
                    updateActionButton(true);
                } else {
                    cryptoTab.priceInput.setText(sellChannel.getCryptoAmount());
                    updateActionButton(true);
                }
            }
            cryptoWatcherAlt.setDecimalDigits(2);
            fiatWatcherAlt.setDecimalDigits(cryptoPrecision);
        }
        // Shrinks the text to size 18 when the hint is longer than 15 characters. For example, "20
        // - 5000" has 9 characters and keeps size 20.
        cryptoTab.priceInput.setTextSize(cryptoTab.priceInput.getHint().toString().length() > 15 ? 18 : 20);
        cryptoTab.amountInput.setTextSize(cryptoTab.amountInput.getHint().toString().length() > 15 ? 18 : 20);
    }

    /**
     * Inclusive at both ends. With min 20 and max 5000, both "20" and "5000" pass and "5000.01"
     * fails.
     */
    public final boolean isAmountInRange(String input, double min, double max) {
        double value = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(input);
        return value >= min && value <= max;
    }

    /**
     * Asks for the channel list for one quote. In both directions paymentCurrency carries the
     * crypto amount and priceAmount the fiat amount, and whichever is unused is empty. init marks
     * a fresh asset choice: the fields get hints or are cleared, and no follow-up quote is sent.
     * priceInput tells which field the user edited.
     */
    public final void queryBuyChannels(String currencyCode, String paymentCurrency, String type, String baseCurrency,
                                 String priceAmount, String queryType, boolean init, boolean priceInput) {
        ChannelOrderApi.getInstance().fetchChannelList(loggedIn, "", currencyCode, paymentCurrency,
                type, baseCurrency, priceAmount, queryType, new RequestCallback<BuyChannelsConfig>() {
                    @Override
                    public void onSuccess(BuyChannelsConfig data) {
                        dismissLoadingDialog();
                        if (buyMode) {
                            buyChannels = data.getChannels();
                        } else {
                            sellChannels = data.getChannels();
                        }
                        // The results replace the list for the current direction, and the first
                        // channel becomes the selected one.
                        List<BuyChannelsConfig.Channel> config = buyMode ? buyChannels : sellChannels;
                        // With no channel, both fields are cleared and marked not available, and
                        // the pay way row is hidden.
                        if (config == null || config.isEmpty()) {
                            querying = false;
                            cryptoTab.hintText.setText("");
                            cryptoTab.bottomLayout.setVisibility(View.GONE);
                            cryptoTab.priceInput.setText("");
                            cryptoTab.priceInput.setHint(R.string.generic_not_available);
                            cryptoTab.amountInput.setText("");
                            cryptoTab.amountInput.setHint(R.string.generic_not_available);
                            return;
                        }
                        // Keeps an already built channel picker in step with the new list.
                        if (channelPicker != null) {
                            channelPicker.setChannels(config);
                        }
                        BuyChannelsConfig.Channel channel = config.get(0);
                        if (buyMode) {
                            buyChannel = channel;
                        } else {
                            sellChannel = channel;
                        }
                        showChannelPayWays(channel);
                        // querying is still set here, so the text this writes into the other field
                        // does not trigger another quote. The flag is released only afterwards.
                        updateAmountHints(init, priceInput);
                        querying = false;
                        // Typing during the request was ignored, so quote again if the edited field
                        // no longer holds the amount this quote was asked for.
                        String edited = (priceInput ? cryptoTab.priceInput : cryptoTab.amountInput).getText().toString();
                        // priceInput == buyMode holds exactly when the edited field is the fiat
                        // one, whose amount went out as priceAmount; otherwise the crypto amount
                        // in paymentCurrency is compared. Posting queryTask reruns the range check
                        // and the quote with querying set again.
                        if (!init && queryTask != null && queryHandler != null && !edited.equals(priceInput == buyMode ? priceAmount : paymentCurrency)) {
                            querying = true;
                            queryHandler.post(queryTask);
                        }
                    }

                    @Override
                    public void onError(DravadexException e) {
                        // A failed quote also releases querying and marks both fields not
                        // available.
                        dismissLoadingDialog();
                        querying = false;
                        cryptoTab.hintText.setText("");
                        cryptoTab.bottomLayout.setVisibility(View.GONE);
                        cryptoTab.priceInput.setText("");
                        cryptoTab.priceInput.setHint(R.string.generic_not_available);
                        cryptoTab.amountInput.setText("");
                        cryptoTab.amountInput.setHint(R.string.generic_not_available);
                    }
                });
    }

    /**
     * Returns the settings entry whose channelName equals the channel's name, or a new empty
     * ChannelConfigData when none matches. channelConfigs must be loaded; onActionClick checks
     * this before calling.
     */
    public final ChannelConfigData findChannelConfig(BuyChannelsConfig.Channel channelData) {
        ChannelConfigData channelConfigData = new ChannelConfigData();
        for (int i = 0; i < channelConfigs.size(); i++) {
            if (channelConfigs.get(i).channelName.equals(channelData.getChannelName())) {
                return channelConfigs.get(i);
            }
        }
        return channelConfigData;
    }

    /**
     * Wires the pickers and watchers to whatever tab cryptoTab points to at call time, so it must
     * run after cryptoTab is set to the target page.
     */
    public final void bindTextWatchers(AmountTextWatcher priceWatcher, AmountTextWatcher amountWatcher) {
        cryptoTab.topLayout.setOnClickListener(this::onFiatPickClick);
        cryptoTab.inputLayout.setOnClickListener(this::onCryptoPickClick);
        cryptoTab.priceInput.addTextChangedListener(priceWatcher);
        cryptoTab.amountInput.addTextChangedListener(amountWatcher);
        cryptoTab.middleLayout.setOnClickListener(this::onChannelPickClick);
    }

    /**
     * Top picker. It lists fiats on the buy page and cryptos on the sell page, and does nothing
     * while that list is missing or empty. The dialog is built once, and its list and direction
     * are refreshed on every open.
     */
    public final void onFiatPickClick(View view) {
        if ((fiatList == null || fiatList.isEmpty()) && buyMode) return;
        if ((cryptoList == null || cryptoList.isEmpty()) && !buyMode) return;
        if (fiatPicker == null) {
            fiatPicker = new AssetSelectDialog(context, true,
                    buyMode ? fiatList : cryptoList,
                    new FiatSelectListener(this));
        }
        fiatPicker.setAssets(buyMode ? fiatList : cryptoList, buyMode);
        fiatPicker.show();
        PointReporter.getInstance().trackButtonClick("crypto_from_choose", "crypto");
    }

    /**
     * Lower picker. It lists the cryptos offered for the chosen fiat on the buy page, or the fiats
     * offered for the chosen crypto on the sell page. Like the top picker, its guard checks
     * fiatList and cryptoList.
     */
    public final void onCryptoPickClick(View view) {
        if ((fiatList == null || fiatList.isEmpty()) && buyMode) return;
        if ((cryptoList == null || cryptoList.isEmpty()) && !buyMode) return;
        if (cryptoPicker == null) {
            cryptoPicker = new AssetSelectDialog(context, false,
                    buyMode ? primaryCoinOptions : secondaryCoinOptions,
                    new CryptoSelectListener(this));
        }
        cryptoPicker.setAssets(buyMode ? primaryCoinOptions : secondaryCoinOptions, buyMode);
        cryptoPicker.show();
        PointReporter.getInstance().trackButtonClick("crypto_to_choose", "crypto");
    }

    /**
     * The summary joins the amount field and titleText, so "0.5" and "BTC" give "0.5 BTC"; it
     * shows "--" when the field is blank. Nothing opens before a quote has produced a channel
     * list.
     */
    public final void onChannelPickClick(View view) {
        List<BuyChannelsConfig.Channel> channels = buyMode ? buyChannels : sellChannels;
        if (channels == null) return;
        if (channelPicker == null) {
            channelPicker = new BuyChannelDialog(this, channels,
                    StringUtils.isBlank(cryptoTab.amountInput.getText().toString()) ? "--" : cryptoTab.amountInput.getText().toString() + " " + cryptoTab.titleText.getText(),
                    new ChannelSelectListener(this, channels));
        }
        channelPicker.updateSelection(!StringUtils.isBlank(cryptoTab.amountInput.getText().toString())
                        ? cryptoTab.amountInput.getText().toString() + " " + cryptoTab.titleText.getText() : "--",
                cryptoTab.titleText.getText().toString(), buyMode);
        channelPicker.setChannels(channels);
        channelPicker.show();
        PointReporter.getInstance().trackModalOpened("crypto_pay_choose");
    }

    /**
     * Buy page defaults. The fiat is USD for logged-out users, otherwise the user's currency when
     * offered, otherwise the first fiat. The crypto is initialCurrency when offered, then USDT,
     * then the first option; for example, initialCurrency ETH with options [BTC, USDT] gives USDT.
     * The quote then asks for 1 unit of crypto with init set, so blank fields just show the quota
     * hints. Each early return dismisses the loading dialog itself, since no quote will be sent to
     * do it.
     */
    public final void selectDefaultFiat() {
        if (fiatList == null || fiatList.isEmpty()) {
            dismissLoadingDialog();
            return;
        }
        fiatCode = !loggedIn ? "USD" : (fiatList.contains(currency) ? currency : fiatList.get(0));
        cryptoTab.unitText.setText(fiatCode);
        DomainConfig.loadFiatIcon(context, fiatCode, cryptoTab.iconView);
        if (buyConfig != null) {
            primaryCoinOptions = buyConfig.getFiatConfig().get(fiatCode);
        }
        if (primaryCoinOptions == null || primaryCoinOptions.isEmpty()) {
            dismissLoadingDialog();
            return;
        }
        cryptoCode = !StringUtils.isBlank(initialCurrency) ? (primaryCoinOptions.contains(initialCurrency) ? initialCurrency : (primaryCoinOptions.contains("USDT") ? "USDT" : primaryCoinOptions.get(0))) : (primaryCoinOptions.contains("USDT") ? "USDT" : primaryCoinOptions.get(0));
        cryptoTab.titleText.setText(cryptoCode);
        DomainConfig.loadCoinIcon(context, cryptoCode, cryptoTab.titleIcon);
        queryBuyChannels(cryptoCode, "1", transactionType, fiatCode, "", queryType, true, false);
    }

    /**
     * Saves the state for the current direction before styling, so the page listener can restore
     * it later.
     */
    public final void updateActionButton(boolean isEnabled) {
        if (buyMode) {
            buyActionEnabled = isEnabled;
        } else {
            sellActionEnabled = isEnabled;
        }
        if (isEnabled) {
            actionButton.setTextColor(getColor(ColorRes.button_text_enabled));
            actionButton.setBackgroundResource(R.drawable.bg_btn_active);
            actionButton.setEnabled(true);
        } else {
            actionButton.setTextColor(getColor(ColorRes.button_text_disabled));
            actionButton.setBackgroundResource(R.drawable.bg_btn_inactive_stroke);
            actionButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds the pay way row. Each image URL becomes a 20 by 12 dp icon with a 6 dp gap on its
     * right, loaded by Glide. The width and height set after the constructor replace its
     * MATCH_PARENT and WRAP_CONTENT.
     */
    public final void showChannelPayWays(BuyChannelsConfig.Channel channel) {
        cryptoTab.hintText.setText(channel.getChannelName());
        cryptoTab.bottomLayout.setVisibility(View.VISIBLE);
        cryptoTab.bottomLayout.removeAllViews();
        for (String image : channel.getSupportPayWayImage()) {
            ImageView itemView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(0, 0, DisplayUtils.dpToPx(6), 0);
            lp.width = DisplayUtils.dpToPx(20);
            lp.height = DisplayUtils.dpToPx(12);
            itemView.setLayoutParams(lp);
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(this).load(image).into(itemView);
            cryptoTab.bottomLayout.addView(itemView);
        }
    }

    /**
     * Sell page defaults. The crypto is USDT if offered, else the first crypto. The fiat is the
     * user's currency if it is among the fiats mapped to that crypto, else the first of them. The
     * quote asks for a fiat amount of 1 with init false and priceInput true. With both fields
     * blank, updateAmountHints shows the hints. The follow-up check then compares the empty crypto
     * field with the empty paymentCurrency, so no second quote is sent.
     */
    public final void selectDefaultCrypto() {
        if (cryptoList == null || cryptoList.isEmpty()) return;
        cryptoCode = cryptoList.contains("USDT") ? "USDT" : cryptoList.get(0);
        cryptoTab.unitText.setText(cryptoCode);
        DomainConfig.loadCoinIcon(context, cryptoCode, cryptoTab.iconView);
        secondaryCoinOptions = sellConfig.getCryptoConfig().get(cryptoCode);
        if (secondaryCoinOptions == null || secondaryCoinOptions.isEmpty()) return;
        fiatCode = secondaryCoinOptions.contains(currency) ? currency : secondaryCoinOptions.get(0);
        cryptoTab.titleText.setText(fiatCode);
        DomainConfig.loadFiatIcon(context, fiatCode, cryptoTab.titleIcon);
        queryBuyChannels(cryptoCode, "", transactionType, fiatCode, "1", queryType, false, true);
    }

    /**
     * Clears both fields. It then reuses the cached config for the direction or fetches it when
     * missing, and sets the labels and button text.
     */
    public final void switchTransactionType(boolean buy) {
        buyMode = buy;
        cryptoTab.priceInput.setText("");
        cryptoTab.amountInput.setText("");
        if (buy) {
            if (buyConfig == null) {
                loadBuyConfig(true);
            } else {
                showLoadingDialog();
                fiatList = new ArrayList<>(buyConfig.getFiatConfig().keySet());
                cryptoList = new ArrayList<>(buyConfig.getCryptoConfig().keySet());
                selectDefaultFiat();
            }
            cryptoTab.nameText.setText(R.string.buy_crypto_name_from);
            cryptoTab.valueText.setText(R.string.buy_crypto_value_you_pay);
            actionButton.setText(R.string.buy_crypto_action_buy);
        } else {
            if (sellConfig == null) {
                loadBuyConfig(false);
            } else {
                showLoadingDialog();
                fiatList = new ArrayList<>(sellConfig.getFiatConfig().keySet());
                cryptoList = new ArrayList<>(sellConfig.getCryptoConfig().keySet());
                selectDefaultCrypto();
            }
            cryptoTab.nameText.setText(R.string.buy_crypto_name_to);
            cryptoTab.valueText.setText(R.string.buy_crypto_value_you_get);
            actionButton.setText(R.string.buy_crypto_action_sell);
        }
    }

    /**
     * Each run stops if no order is pending. Otherwise it asks for the order's status and
     * schedules itself again 30 seconds later without waiting for the answer. Processing and
     * Submitted keep the loop going; any other status cancels the scheduled run. The status dialog
     * is built once, and dismissing it clears pendingOrder and stops polling.
     */
    public final void startOrderPolling() {
        orderPollTask = new Runnable() {
            @Override
            public void run() {
                if (pendingOrder == null) return;
                ChannelOrderApi.getInstance().fetchOrderInfo(pendingOrder.getOrderId(), new RequestCallback<BuyOrderInfoData>() {
                    @Override
                    public void onSuccess(BuyOrderInfoData data) {
                        dismissLoadingDialog();
                        if (orderStatusDialog == null) {
                            orderStatusDialog = new BuyOrderDialog(context);
                            orderStatusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    pendingOrder = null;
                                    if (pollHandler != null && orderPollTask != null) {
                                        pollHandler.removeCallbacks(orderPollTask);
                                    }
                                }
                            });
                        }
                        if (!orderStatusDialog.isShowing()) {
                            orderStatusDialog.show();
                        }
                        // orderInfo keeps only the first in-progress answer.
                        if (data.getStatus().equals("Processing") || data.getStatus().equals("Submitted")) {
                            if (orderInfo == null) {
                                orderInfo = data;
                            }
                        } else {
                            if (pollHandler != null && orderPollTask != null) {
                                pollHandler.removeCallbacks(orderPollTask);
                            }
                        }
                        if (orderStatusDialog == null) return;
                        orderStatusDialog.showOrder(data);
                    }

                    @Override
                    public void onError(DravadexException e) {
                        // A failed status request only hides the loading dialog; the next
                        // scheduled run tries again.
                        dismissLoadingDialog();
                        String errorMsg = e.errorMsg;
                    }
                });
                pollHandler.postDelayed(this, pollIntervalMs);
            }
        };
        // The first run starts right away rather than after the interval.
        pollHandler.post(orderPollTask);
    }

    /**
     * Called from the confirm dialog once an order exists. The order is kept for polling and its
     * submit URL opens in the web view; returning from that page triggers onResume.
     */
    @Override
    public void onOrderCreated(BuyOrderData orderData) {
        pendingOrder = orderData;
        WebViewActivity.start(this, "", orderData.getSubmitUrl());
    }
}
