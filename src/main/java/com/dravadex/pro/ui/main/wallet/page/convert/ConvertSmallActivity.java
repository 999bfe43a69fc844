/*
 * Shows the wallet's small-balance assets that can be converted, then runs a two-step convert: get
 * a quote, then submit. On create, the screen loads the limits config, and both outcomes of that
 * request go on to filter the cached assets into the list. Ticking assets in the adapter calls
 * onConfirm, which asks for quotes and shows them in the shared dialog. Confirming that dialog
 * submits the quoted items and shows the totals of the succeeded ones. Wallet events from EventBus
 * reload the list at most every 800 ms, and only once the config has loaded.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.ConvertSmallConfigModel;
import com.dravadex.pro.bean.wallet.ConvertSmallModel;
import com.dravadex.pro.bean.wallet.ConvertSmallQuoteModel;
import com.dravadex.pro.bean.wallet.ConvertSmallSuccessModel;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.login_sign.SignUpActivity;

import event.UiEvent;

import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小额闪兑页面
 */
public class ConvertSmallActivity extends BaseActivity implements ConvertSmallAdapter.SelectionListener {

    /**
     * Fields below are bound by initViews, which must run before loadConfig because
     * loadConvertibleAssets uses recyclerView, emptyView and amountText.
     */
    private ImageView backButton;
    private LinearLayout emptyView;
    private TextView amountText;
    /**
     * One dialog is shared by the quote and result steps. It is built only once, so its listener
     * is the one given by whichever step creates it first. After a quote, that is the listener
     * that submits quoteModels.
     */
    private ConvertResultDialog confirmDialog;
    /**
     * Latest quotes, read when the dialog's confirm is tapped rather than captured at quote time,
     * so a newer quote replaces the items submitted.
     */
    private List<ConvertSmallQuoteModel> quoteModels;
    private ConvertSmallAdapter adapter;
    private List<ConvertSmallModel> filteredModels = new ArrayList<>();
    /**
     * Rows last shown; they carry the selection state that a reload restores by currency, and they
     * are the list handed to the adapter.
     */
    private List<ConvertSmallModel> previousModels = new ArrayList<>();
    private long lastRefreshTime = 0;

    private RecyclerView recyclerView;
    private ImageView historyButton;

    /**
     * Fallback limits, in USDT, kept when the config request fails: an asset qualifies only up to
     * maxSingleAmount, and maxTotalAmount is used as the limit on event refreshes.
     */
    private double maxSingleAmount = 10;
    private double maxTotalAmount = 100;
    private List<String> excludedCurrencies = new ArrayList<>();
    /**
     * Set by both config outcomes; until then wallet events are ignored so a refresh cannot race
     * the first load.
     */
    private boolean configLoaded = false;

    private void initViews() {
        backButton = findViewById(ResourceIds.back);
        backButton.setOnClickListener(this::onBackClicked);

        emptyView = findViewById(ResourceIds.emptyLayout);
        amountText = findViewById(ResourceIds.amountText);
        historyButton = findViewById(ResourceIds.history);

        recyclerView = findViewById(ResourceIds.recyclerView);
        DravadexLinearLayoutManager layoutManager = new DravadexLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        historyButton = findViewById(ResourceIds.history);
        historyButton.setOnClickListener(this::onHistoryClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHistoryClicked(View view) {
        // loggedIn comes from BaseActivity; guests are sent to sign-up instead of the order
        // history.
        if (loggedIn) {
            // Passes 1, the same value the tab screen uses for its market page.
            ConvertOrderActivity.start(ConvertSmallActivity.this, 1);
        } else {
            SignUpActivity.startFromSource(this, 0);
        }

        PointReporter.getInstance().trackButtonClick("convert_history", "small_convert");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertSmallActivity.class);
        context.startActivity(intent);
    }

    // ===== ConvertSmallAdapter.SelectionListener =====

    @Override
    public void onConfirm(ArrayList<ConvertSmallModel> assetsToConvert) {
        // Each ticked asset becomes {fromCurrency, requestAmount}, with the whole balance
        // formatted to that currency's value precision from MarketInfoCache.
        JSONArray fromAssetList = new JSONArray();

        for (ConvertSmallModel convertSmallModel : assetsToConvert) {
            JSONObject fromAsset = new JSONObject();
            try {
                int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(convertSmallModel.getAsset().currency);
                fromAsset.put("fromCurrency", convertSmallModel.getAsset().currency);
                fromAsset.put("requestAmount", NumberFormatUtils.formatFixedTrimmed(convertSmallModel.getAsset().balance, precision));
            } catch (JSONException e) {
                // A JSON failure is rethrown unchecked, so it stops the whole request instead of
                // sending a partial list.
                throw new RuntimeException(e);
            }
            fromAssetList.put(fromAsset);
        }

        requestQuote(fromAssetList);
    }

    // ===== 配置加载 =====

    private void loadConfig() {
        ConvertApi.getInstance().fetchSmallExchangeConfig(new RequestCallback<ConvertSmallConfigModel>() {
            @Override
            public void onError(DravadexException exception) {
                configLoaded = true;
                loadConvertibleAssets(100);
            }

            @Override
            public void onSuccess(ConvertSmallConfigModel data) {
                configLoaded = true;
                maxSingleAmount = data.maxSingleAmountOfSmall;
                maxTotalAmount = data.maxTotalAmountOfSmall;
                // Replaces the exclusion list wholesale with the server's list.
                excludedCurrencies = data.filterCurrencyOfSmall;
                loadConvertibleAssets(data.maxTotalAmountOfSmall);
                if (adapter != null) {
                    // The adapter may already exist from an earlier load, so it must be told the
                    // new total limit here; a new adapter gets it from its constructor.
                    adapter.setLimit(data.maxTotalAmountOfSmall);
                }
            }
        });
    }

    // ===== 加载可闪兑资产 =====

    private void loadConvertibleAssets(double amount) {
        // Reads the cached asset list from FundService synchronously, so a reload costs no
        // request.
        ArrayList<CurrencyAssetModel> currencyAssets = FundService.getInstance().getCurrencyAssets(true);

        // filteredModels is rebuilt from scratch on every call; only previousModels keeps state
        // between calls.
        filteredModels.clear();
        if (adapter == null) {
            // Created once, on the first load; later loads reuse it and only swap its models in
            // the posted block.
            adapter = new ConvertSmallAdapter(ConvertSmallActivity.this, amount, previousModels, this);
            recyclerView.setAdapter(adapter);
        }

        for (CurrencyAssetModel currencyAsset : currencyAssets) {
            // An asset qualifies when its USDT value lies in [0.0001, maxSingleAmount] and its
            // currency is not excluded; with the default 10, a value of 5 is kept while 0.00005
            // and 12 are skipped.
            if (!(currencyAsset.balanceUSDT >= 0.0001 && currencyAsset.balanceUSDT <= maxSingleAmount)
                    || excludedCurrencies.contains(currencyAsset.currency)) {
                continue;
            }

            // 恢复之前已选状态
            boolean isPreviouslySelected = false;
            // The first earlier row with the same currency decides the tick; assets new to the
            // list start unticked.
            for (ConvertSmallModel previousModel : previousModels) {
                if (TextUtils.equals(previousModel.getAsset().currency, currencyAsset.currency)) {
                    isPreviouslySelected = previousModel.isSelected();
                    break;
                }
            }

            filteredModels.add(new ConvertSmallModel(currencyAsset, isPreviouslySelected));
        }

        // A copy, so later clears of filteredModels do not empty the list the adapter holds.
        previousModels = new ArrayList<>(filteredModels);

        // View updates are queued on the RecyclerView's message queue and run after this method
        // returns, using the list and amount captured now.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(previousModels.isEmpty() ? View.VISIBLE : View.GONE);
                // The limit label uses the amount passed in, not maxTotalAmount, so the error path
                // shows 100 even though the defaults apply.
                amountText.setText(String.format(getString(ResourceIds2.smallConvertLimit), NumberFormatUtils.trimZerosForDisplay(amount + "") + " USDT"));
                recyclerView.setVisibility(previousModels.isEmpty() ? View.GONE : View.VISIBLE);
                adapter.setModels(previousModels);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // ===== 执行闪兑 =====

    private void executeConvert(JSONArray fromAssetList) {
        showLoadingDialog();
        ConvertApi.getInstance().submitSmallExchange(fromAssetList, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();

                List<ConvertSmallSuccessModel> successList = new ArrayList<>();
                JSONObject jsonObject;
                JSONArray succeedList, failedList;
                // Sum of toAmount over the succeeded entries only; failed entries add nothing.
                double totalUsdt = 0;
                try {
                    jsonObject = new JSONObject(data);
                    succeedList = jsonObject.optJSONArray("succeedList");
                    failedList = jsonObject.optJSONArray("failedList");

                    // A missing or empty succeedList leaves totalUsdt at 0, and the dialog still
                    // opens with zero totals.
                    if (succeedList != null && succeedList.length() > 0) {
                        for (int i = 0; i < succeedList.length(); i++) {
                            // Each entry is read as a string and mapped to
                            // ConvertSmallSuccessModel through JsonUtils.
                            ConvertSmallSuccessModel successModel = JsonUtils.fromJson(succeedList.optString(i, ""), ConvertSmallSuccessModel.class);
                            successList.add(successModel);
                            totalUsdt += successModel.toAmount;
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                // totalUsdt and 0.98 go to divide2, and the fee is the gap between the two values
                // after truncating each to 2 decimals; for example, if the division gives 10.0
                // from 9.8, the fee is 10.00 − 9.80 = 0.20.
                double ordinaryFromAmount = NumberFormatUtils.divide2(totalUsdt, 0.98);
                double feeAmount = NumberFormatUtils.truncate(ordinaryFromAmount, 2) - NumberFormatUtils.truncate(totalUsdt, 2);
                // Normally the dialog already exists from the quote step, so this branch and its
                // empty listener apply only if it was never created.
                if (confirmDialog == null) {
                    confirmDialog = new ConvertResultDialog(ConvertSmallActivity.this, new ConvertResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }
                    });
                }
                confirmDialog.show();
                // Same call as the quote step, but with true where that step passes false, plus
                // whether failedList has any entries.
                confirmDialog.showResult(NumberFormatUtils.truncate(ordinaryFromAmount, 4), NumberFormatUtils.truncate(totalUsdt, 4), NumberFormatUtils.truncate(feeAmount, 4), true, failedList != null && failedList.length() > 0, "");
            }
        });
    }

    // ===== 请求报价 =====

    private void requestQuote(JSONArray fromAssetList) {
        showLoadingDialog();
        ConvertApi.getInstance().fetchSmallQuotes(fromAssetList, new RequestCallback<List<ConvertSmallQuoteModel>>() {
            @Override
            public void onError(DravadexException exception) {
                ToastHelper.showError(exception.errorMsg);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(List<ConvertSmallQuoteModel> quoteModelList) {
                quoteModels = quoteModelList;
                // An empty quote list just closes the loader; no dialog is shown and nothing can
                // be submitted.
                if (quoteModelList.isEmpty()) {
                    dismissLoadingDialog();
                    return;
                }

                double responseTotalAmount = 0;
                double convertFeeAmount = 0;
                for (ConvertSmallQuoteModel quoteModel : quoteModels) {
                    responseTotalAmount += quoteModel.responseAmount;
                    convertFeeAmount += quoteModel.convertUsdtFee;
                }

                // Requested total = truncated received total + truncated fee; for example, 9.87654
                // and 0.20001 give 9.8765 + 0.2000 = 10.0765.
                double requestTotalAmount = NumberFormatUtils.truncate(responseTotalAmount, 4) + NumberFormatUtils.truncate(convertFeeAmount, 4);

                if (confirmDialog == null) {
                    confirmDialog = new ConvertResultDialog(ConvertSmallActivity.this, new ConvertResultDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Dismissed before the submit so the same dialog can be shown again
                            // with the result.
                            confirmDialog.dismiss();
                            JSONArray toAssetList = new JSONArray();
                            for (ConvertSmallQuoteModel quoteModel : quoteModels) {
                                toAssetList.put(quoteToJson(quoteModel));
                            }
                            executeConvert(toAssetList);
                        }
                    });
                }
                confirmDialog.show();
                confirmDialog.showResult(NumberFormatUtils.truncate(requestTotalAmount, 4), NumberFormatUtils.truncate(responseTotalAmount, 4), NumberFormatUtils.truncate(convertFeeAmount, 4),
                        false, false, String.format("%.0f%%", quoteModelList.get(0).feeRate * 100));
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Turns one quote into a submit item: the quoted requestAmount at the currency's precision,
     * plus the quote's code.
     */
    private static JSONObject quoteToJson(ConvertSmallQuoteModel quoteModel) {
        JSONObject json = new JSONObject();
        try {
            int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(quoteModel.fromCurrency);
            json.put("fromCurrency", quoteModel.fromCurrency);
            json.put("fromAmount", NumberFormatUtils.formatFixedTrimmed(quoteModel.requestAmount, precision));
            json.put("code", quoteModel.code);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    // ===== 生命周期 =====

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityConvertSmall);

        // Registered before loadConfig and unregistered in onDestroy, so events are received only
        // while the screen exists.
        EventBus.getDefault().register(this);

        initViews();
        loadConfig();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // ===== 事件 =====

    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_wallet")
                || event.name.equalsIgnoreCase("_ui_event_total_asset_")) {
            // Throttle: events closer than 800 ms to the last accepted one are dropped, not
            // deferred.
            if (System.currentTimeMillis() - lastRefreshTime < 800) return;
            if (!configLoaded) return;
            lastRefreshTime = System.currentTimeMillis();
            // lastRefreshTime is set even when refreshIfIdle then skips the reload, so that event
            // is lost too.
            refreshIfIdle();
        }
    }

    private void refreshIfIdle() {
        // Reloading ends in notifyDataSetChanged, so it is skipped while the list scrolls, lays
        // out or has layout suppressed; nothing here retries it later.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                || recyclerView.isComputingLayout()
                || recyclerView.isLayoutSuppressed()) {
            return;
        }
        loadConvertibleAssets(maxTotalAmount);
    }

}
