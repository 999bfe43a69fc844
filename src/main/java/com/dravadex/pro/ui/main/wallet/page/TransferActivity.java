/*
 * Moves one currency between the spot account and the futures (perpetual) account.
 * transferDirection (the request string) and transferType (the history filter code) are switched
 * together. Available balances come from FundService, are formatted to the currency's precision,
 * and are reloaded whenever a balance UI event arrives. The bonus or recall panels depend on a
 * config read on a single background thread; the result is posted back to the main thread through
 * mainHandler. Submitting a transfer, switching direction or resuming the screen reloads the last
 * five history rows for the current direction.
 */
package com.dravadex.pro.ui.main.wallet.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.manager.rewards.model.BonusItem;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.deposit.TCurrencyTransferResp;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.prefs.PrefsRegistry;
import resources.ColorIds;
import app.resources.ResourceIds;
import resources.LayoutIds;
import resources.StringIds;
import app.ui.DialogUtils;
import app.util.AssetUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;
import app.wallet.list.TransferHistoryAdapter;

import appconfig.TransferOperations;

import watcher.AmountTextWatcher;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import event.UiEvent;

import compat.ColorUtil;


import ui2.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransferActivity extends BaseActivity {

    public Context context;
    public TextView availableText;
    public ImageView coinIcon;
    public TextView currencyName;
    public EditText amountInput;

    public TextView maxButton;
    public TextView fromLabel;
    public TextView toLabel;
    public ImageView switchButton;
    public Button confirmButton;
    public RecyclerView historyList;
    public View emptyView;
    public LinearLayout spotInfoLayout;
    public LinearLayout bonusLayout;
    public View recallLayout;
    public RelativeLayout bonusContainer;
    public TextView bonusText;
    public ImageView riskIcon;
    public TextView reminderText;

    public ArrayList<TransferHistoryData.TransactionRow> historyRows;
    public TransferHistoryAdapter historyAdapter;
    public String currency;
    public AmountTextWatcher amountWatcher;
    /**
     * Starts as spot-to-futures. onSwitchClick flips it together with transferType, and
     * updateAmountLabels, onMaxClick and submitTransfer read it.
     */
    public String transferDirection = TransferOperations.spotToPerpOperation;
    /**
     * Last bonus balance seen in loadBalances. A change to it re-runs the reminder and recall
     * check.
     */
    public double bonusBalance;
    /**
     * Kept as formatted strings so the Max button can put them straight into the input, and they
     * get thousands separators when displayed.
     */
    public String spotAvailable = "0";
    public String futuresAvailable = "0";
    /**
     * Overwritten with the spot-to-futures code in initData before the first history request or
     * reminder check.
     */
    public int transferType = 0;
    /**
     * Replaced in onCreate with the currency's value precision; it sets both the balance
     * formatting and the number of decimals accepted in the input.
     */
    public int precision = 6;
    /**
     * One background thread for reading the bonus config; it is shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Delivers background results and balance reloads on the main thread; pending posts are
     * removed in onDestroy so none run after destruction.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void start(Context context, String currency, String type) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("currency", currency);
        intent.putExtra("transferType", type);
        // CLEAR_TOP reuses an existing instance in the task instead of stacking a second transfer
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void initData() {
        // Must be set before refreshReminder and loadHistory, which both read transferType.
        transferType = TransferOperations.spotToPerpCode;
        refreshReminder();
        loadHistory();
        loadBalances();
    }

    private void initViews() {
        currencyName = findViewById(ResourceIds.tv_currency_name);
        coinIcon = findViewById(ResourceIds.iv_coin_icon);
        amountInput = findViewById(ResourceIds.et_amount);
        maxButton = findViewById(ResourceIds.tv_max);
        confirmButton = findViewById(ResourceIds.btn_confirm);
        historyList = findViewById(ResourceIds.rv_transfer_history);
        switchButton = findViewById(ResourceIds.iv_switch);
        availableText = findViewById(ResourceIds.tv_available);
        historyList.setNestedScrollingEnabled(false);
        fromLabel = findViewById(ResourceIds.tv_from);
        toLabel = findViewById(ResourceIds.tv_to);
        emptyView = findViewById(ResourceIds.empty_view);
        spotInfoLayout = findViewById(ResourceIds.ll_spot_info);
        bonusLayout = findViewById(ResourceIds.ll_bonus);
        recallLayout = findViewById(ResourceIds.recall_layout);
        bonusContainer = findViewById(ResourceIds.rl_bonus_container);
        riskIcon = findViewById(ResourceIds.iv_risk);
        bonusText = findViewById(ResourceIds.tv_bonus);
        reminderText = findViewById(ResourceIds.tv_reminder);
        riskIcon.setOnClickListener(this::showRiskDialog);

        String reminder = "Reminder: Transferring funds from your futures account while using cross margin will negatively impact your liquidation price. Please manage your position risk before proceeding.";
        SpannableString spannableString = new SpannableString(reminder);
        // The first 10 characters, "Reminder: ", get the prefix colour, and the rest of the text
        // gets the body colour.
        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorIds.reminder_prefix)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorIds.reminder_body)), 10, reminder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        reminderText.setText(spannableString);

        ((CommonTopBar) findViewById(ResourceIds.top_bar)).getRightImageView().setOnClickListener(this::onHistoryClick);
        historyRows = new ArrayList<>();
        historyAdapter = new TransferHistoryAdapter(this, historyRows, false);
        // A grid with one span gives a plain vertical single-column list.
        historyList.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));
        historyList.setAdapter(historyAdapter);
        initCoinHeader();
        confirmButton.setOnClickListener(this::onConfirmClick);
        amountWatcher = new AmountTextWatcher(amountInput) {
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        amountInput.addTextChangedListener(amountWatcher);
        switchButton.setOnClickListener(this::onSwitchClick);
        maxButton.setOnClickListener(this::onMaxClick);
    }

    private void showRiskDialog(View v) {
        DialogUtils.showTitledDialog(context, context.getString(StringIds.risk_dialog_title), context.getString(StringIds.risk_dialog_message)).show();
    }

    private void onHistoryClick(View v) {
        FundsTabActivity.start(TransferActivity.this, 2);
        PointReporter.getInstance().trackButtonClick("transfer_history", "transfer");
    }

    private void onConfirmClick(View v) {
        amountInput.clearFocus();
        submitTransfer();
        PointReporter.getInstance().trackButtonClick("transfer_action", "transfer");
    }

    private void onSwitchClick(View v) {
        // Clears the amount so a value entered against one account's balance is not reused against
        // the other.
        amountInput.setText("");
        if (TransferOperations.spotToPerpOperation.equals(transferDirection)) {
            transferDirection = TransferOperations.perpToSpotOperation;
            availableText.setText(String.format("%s %s", StringUtils.addThousandsSeparators(futuresAvailable), currency));
            fromLabel.setText(getText(StringIds.derivatives));
            toLabel.setText(getText(StringIds.spot));
            amountWatcher.setDecimalDigits(precision);
            transferType = TransferOperations.perpToSpotCode;
        } else {
            transferDirection = TransferOperations.spotToPerpOperation;
            availableText.setText(String.format("%s %s", StringUtils.addThousandsSeparators(spotAvailable), currency));
            fromLabel.setText(getText(StringIds.spot));
            toLabel.setText(getText(StringIds.derivatives));
            amountWatcher.setDecimalDigits(precision);
            transferType = TransferOperations.spotToPerpCode;
        }
        // History is filtered by transferType, so it must be reloaded after the switch.
        loadHistory();
        PointReporter.getInstance().trackButtonClick("transfer_direction_switch", "transfer");
        refreshReminder();
    }

    private void onMaxClick(View v) {
        if (TransferOperations.spotToPerpOperation.equals(transferDirection)) {
            // Uses the precision-trimmed value from loadBalances, so the maximum never has more
            // decimals than the input allows.
            amountInput.setText(spotAvailable);
        } else {
            amountInput.setText(futuresAvailable);
        }
        PointReporter.getInstance().trackButtonClick("transfer_max", "transfer");
    }

    public final void initCoinHeader() {
        currencyName.setText(currency);
        DomainConfig.loadCoinIcon(this, currency, coinIcon);
        findViewById(ResourceIds.rl_coin_select).setOnClickListener(this::openCoinSearch);
    }

    public final void submitTransfer() {
        // Accepts a comma decimal separator: "1,5" becomes "1.5" before validation. That string is
        // what the request sends.
        String amountStr = StringUtils.replaceCommaWithDot(amountInput.getText().toString());
        // Rejects an empty amount or anything that parses to zero or below, before any loading
        // dialog is shown.
        if (TextUtils.isEmpty(amountStr) || NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(amountStr) <= 0) {
            ToastHelper.showErrorResId(StringIds.invalid_amount);
            return;
        }
        showLoadingDialog();
        WalletRequestManager.getInstance().transferSpotPerp(transferDirection, currency, amountStr,
                new RequestCallback<TCurrencyTransferResp>() {
                    @Override
                    public void onError(DravadexException exception) {
                        dismissLoadingDialog();
                        ToastHelper.showError(exception.errorMsg);
                    }

                    @Override
                    public void onSuccess(TCurrencyTransferResp response) {
                        dismissLoadingDialog();
                        ToastHelper.showInfoResId(StringIds.transfer_success);
                        amountInput.setText("");
                        // Only the history is reloaded here. Balances change only through the UI
                        // events handled in onUIEvent.
                        loadHistory();
                    }
                });
    }

    public final void loadBalances() {
        // Spot balance comes from the currency asset. The futures side uses the account's
        // transferable amount, or 0 when the currency has no futures account.
        spotAvailable = NumberFormatUtils.formatFixedTrimmed(
                FundService.getInstance().getCurrencyAsset(currency).available, precision);
        TAccountModel accountModel = FundService.getInstance().getAccount(currency);
        double transferAvailable = accountModel == null ? 0 : accountModel.transferAvailable;
        futuresAvailable = NumberFormatUtils.formatFixedTrimmed(transferAvailable, precision);
        // Re-runs the reminder and recall check only on a real change. For example, if
        // bonusBalance is 0 and the account reports 12.5, the field becomes 12.5 and the panels
        // are re-evaluated.
        if (accountModel != null && accountModel.bonusBalance != bonusBalance) {
            bonusBalance = accountModel.bonusBalance;
            refreshReminder();
        }
        // Both callers run on the main thread (onUIEvent posts to mainHandler), so this updates at
        // once.
        runOnUiThread(this::updateAmountLabels);
    }

    public final void loadHistory() {
        showLoadingDialog();
        // Requests page 1 with 5 rows for this currency, filtered by the current transfer type.
        WalletRequestManager.getInstance().getTransferHistory(
                currency, 1, 5, "", 0, 0, transferType,
                new RequestCallback<TransferHistoryData>() {
                    @Override
                    public void onError(DravadexException exception) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(TransferHistoryData data) {
                        dismissLoadingDialog();
                        // A null response or an empty row list shows the empty view. Rows are
                        // passed to the adapter only when the response is not null; on error, the
                        // list is left as it was.
                        if (data == null || data.getRows().isEmpty()) {
                            historyList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            historyList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        if (data != null) {
                            historyAdapter.setRows(data.getRows());
                        }
                    }
                });
    }

    public final boolean isRecallEnabled() {
        // Runs on the executor thread. The cached config in preferences takes precedence over the
        // bundled asset.
        String cachedConfig = PrefsRegistry.getDefaultPrefs().getString(
                "bonus_config_body", "");
        // Falls back to the bundled config when nothing is cached.
        if (TextUtils.isEmpty(cachedConfig)) {
            cachedConfig = AssetUtils.readAssetText("bonus_config.json");
        }
        // With neither source available, recall is treated as disabled.
        if (TextUtils.isEmpty(cachedConfig)) {
            return false;
        }
        Map<String, BonusItem> bonusMap = new Gson().fromJson(
                cachedConfig,
                new TypeToken<Map<String, BonusItem>>() {
                }.getType());
        // The config is keyed by the open-position count for this currency, as a string. For
        // example, 2 positions looks up key "2". A missing entry means no recall.
        BonusItem bonusItem = bonusMap.get("" + FundService.getInstance().getPositionCount(currency));
        return bonusItem != null && bonusItem.isRecall;
    }

    // Reads the bonus config off the main thread and delivers the result on it.
    public void checkRecall(final ResultCallback<Boolean> callback) {
        executor.execute(() -> checkRecallAsync(callback));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_transfer);
        Intent intent = getIntent();
        currency = intent.getStringExtra("currency");
        // Currencies that cannot be transferred to futures are replaced with USDT before the
        // precision and views depend on them.
        if (!MarketInfoCache.getInstance().isTransferToPerpEnabled(currency)) {
            currency = "USDT";
        }
        precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        context = this;
        initViews();
        // Registered before initData so balance events are not missed while the first loads run.
        EventBus.getDefault().register(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any queued recall result or balance reload so none touches views after
        // destruction.
        mainHandler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Event names are compared case-insensitively. The reload is posted to mainHandler so it
        // runs on the main thread, whatever thread the event is posted from.
        if (event.name.equalsIgnoreCase("_ui_event_spot_wallet") ||
                event.name.equalsIgnoreCase("_ui_event_total_asset_")) {
            mainHandler.post(this::loadBalances);
        }
    }

    /**
     * Applies the current direction's available balance, input decimals and from/to labels after
     * balances are reloaded.
     */
    public final void updateAmountLabels() {
        if (transferDirection.equals(TransferOperations.spotToPerpOperation)) {
            amountWatcher.setDecimalDigits(precision);
            availableText.setText(String.format("%s %s",
                    StringUtils.addThousandsSeparators(spotAvailable), currency));
            fromLabel.setText(getText(StringIds.spot));
            toLabel.setText(getText(StringIds.derivatives));
        } else {
            amountWatcher.setDecimalDigits(precision);
            availableText.setText(String.format("%s %s",
                    StringUtils.addThousandsSeparators(futuresAvailable), currency));
            fromLabel.setText(getText(StringIds.derivatives));
            toLabel.setText(getText(StringIds.spot));
        }
    }

    public final void checkRecallAsync(final ResultCallback<Boolean> callback) {
        boolean recallable = isRecallEnabled();
        // The config read happens on the calling executor thread, and only the callback is moved
        // to the main thread.
        mainHandler.post(() -> callback.onResult(recallable));
    }

    public final void applyRecallState(Boolean recallable) {
        // When recall is enabled, the bonus row appears only when moving funds out of futures with
        // a positive bonus. The bonus amount appears whenever the bonus is positive, and it is
        // always labelled USDT. The recall block appears if either holds. Example: futures to spot
        // with a bonus of 0 hides the bonus row and amount but shows the recall block.
        if (recallable) {
            if (transferType != TransferOperations.spotToPerpCode && bonusBalance > 0) {
                bonusLayout.setVisibility(View.VISIBLE);
            } else {
                bonusLayout.setVisibility(View.GONE);
            }
            if (bonusBalance > 0) {
                bonusContainer.setVisibility(View.VISIBLE);
                bonusText.setText(NumberFormatUtils.truncate(bonusBalance, precision) + " USDT");
            } else {
                bonusContainer.setVisibility(View.GONE);
            }
            if (bonusBalance > 0 || transferType != TransferOperations.spotToPerpCode) {
                recallLayout.setVisibility(View.VISIBLE);
            } else {
                recallLayout.setVisibility(View.GONE);
            }
        } else {
            bonusLayout.setVisibility(View.GONE);
            bonusContainer.setVisibility(View.GONE);
            recallLayout.setVisibility(View.GONE);
        }
    }

    public final void openCoinSearch(View v) {
        // Opens coin search with request code 5.
        SearchCoinActivity.startForResult(this, 5);
    }

    public final void refreshReminder() {
        // The cross-margin reminder applies only when funds leave the futures account, i.e. for
        // any direction other than spot to futures.
        if (transferType != TransferOperations.spotToPerpCode) {
            reminderText.setVisibility(View.VISIBLE);
        } else {
            reminderText.setVisibility(View.GONE);
        }
        checkRecall(this::applyRecallState);
    }

    /**
     * Single-method callback. In this class it always receives its value on the main thread
     * through mainHandler.
     */
    public interface ResultCallback<T> {
        void onResult(T value);
    }
}
