/*
 * Shows one paged, filterable history list inside the wallet funds screen, and historyType picks
 * which of six requests loadHistory makes: deposits, withdrawals, transfers, conversions, buy
 * orders or per-coin spot fund changes. The constructor inflates the layout, builds the state
 * picker entries and requests the first page. After that, the refresh layout's pull-down and
 * load-more listeners and the token, state and date pickers change page, tokenFilter, stateFilter,
 * startTime or endTime and call loadHistory again. Every success callback maps server rows into
 * FundsModel items, replaces or extends models and hands them to FundsRecordAdapter, and every
 * callback settles the refresh indicator through finishRefresh or finishFailed and dismisses the
 * loading dialog. Item clicks open FundsDetailedActivity, and onDetailResult copies the returned
 * status fields back into the matching row.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.MetaRes;
import app.resources.StringIds;
import app.trade.BraviBexApi;
import app.ui.dialogs.DateRangeDialog;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.bean.fund.DepositHistoryModel;
import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.AssetFundsModel;
import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.bean.wallet.WithdrawHistoryData;
import com.dravadex.pro.manager.wallet.ChannelOrderApi;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.dravadex.pro.view.base.CurrencyPickerDialog;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import compat.ColorUtil;

import dialog.ActionDialog;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FundsPages extends LinearLayout implements FundsRecordAdapter.ItemActionListener {

    /**
     * 86,400,000 ms. An int day count multiplied by it is promoted to long, so 30 days gives
     * 2,592,000,000 ms without overflow.
     */
    public static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Shown in place of recyclerView whenever models is empty after a load.
     */
    public View emptyView;
    /**
     * Its isLoading and isRefreshing state tells finishRefresh and finishFailed which gesture,
     * load-more or pull-down, a response answers.
     */
    public SmartRefreshLayout refreshLayout;

    /**
     * Created on the first state-button click and reused after that; its rows come from
     * popupItems.
     */
    public ItemPickerSheet statePopup;

    /**
     * Built once by showTokenPicker and reused on later clicks.
     */
    public CurrencyPickerDialog tokenPopup;
    public DateRangeDialog datePicker;

    public Activity activity;
    /**
     * Null whenever no dialog is up, because hideLoading dismisses it and drops the reference;
     * showLoading then builds a new one.
     */
    public LoadingDialog loadingDialog;

    /**
     * Read by loadHistory to pick the request, by initViews to hide filter buttons and to
     * configure the adapter, and by initStateItems to pick the state tabs.
     */
    public int historyType = 0; // 0:充值 1:提现 2:划转 3:兑换 4:买币 5:资金

    public LinearLayout tokenButton;
    public TextView tokenText;
    public LinearLayout stateButton;
    public TextView stateText;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public FundsRecordAdapter adapter;
    public LinearLayout dateButton;
    public TextView dateText;
    public LinearLayout containerLayout;
    public TextView statusText;
    public FrameLayout frameLayout;
    /**
     * Marks that no token filter is set; every loader compares tokenFilter with it and sends an
     * empty currency when they match.
     */
    public final String allTokenLabel = "All Token";
    public String tokenFilter = "";
    /**
     * Current state picker label. Deposit and withdrawal requests send the label itself, transfer
     * requests turn it into a tab key through resolveStateValue, and the other types do not use
     * it.
     */
    public String stateFilter = "All States";
    public String feeTypes = "FeeFreeBonusIncrease, LuckyDrawBonusIncrease, AffiliateDepositIncrease, SubscribeCreatorDecrease, SocialCreatorSettlementIncrease, VipHandlingFeeCashbackIncrease, CreditDeposit, TournamentPrize, TournamentReferralBonus, TournamentPrizePayment, CreditDepositCancellation, CashBonusCancellation, CashBonus";
    /**
     * Status sent with conversion requests only; no code in this class changes it.
     */
    public String statusFilter = "Succeeded";

    /**
     * Query window in epoch milliseconds, set from days in initViews and later by the date picker
     * or by resetRangeToDays.
     */
    public long startTime;
    public long endTime;
    /**
     * 1-based page index. The load-more listener increments it before requesting, finishFailed
     * steps it back when that request fails, and refresh and filter changes reset it to 1.
     */
    public int page = 1;
    /**
     * Filled by initStateItems in the same order as stateTypes, so a picker position matches the
     * tab at the same index.
     */
    public final List<ItemPickerSheet.Item> popupItems = new ArrayList<>();
    public List<FundsFilterTabs.FilterTab> stateTypes = new ArrayList<>();
    /**
     * Backing list for the adapter. A non-append load replaces this reference with a fresh list,
     * which reaches the adapter only through setItems or setItemsWithSelection.
     */
    public ArrayList<FundsModel> models = new ArrayList<>();
    /**
     * Request code passed with the detail screen launch in onItemClick.
     */
    public int requestCode = 1001;

    /**
     * Window length in days; the date picker rewrites it and resetRangeToDays caps it at 89.
     */
    public int days = 30;
    /**
     * Passed by loadHistory into loadConvertHistory for conversion pages.
     */
    public boolean showAll = false;

    public FundsPages(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        // historyType must be set before initViews, which reads it for the adapter and for button
        // visibility.
        this.historyType = type;
        // Starting from the all-token label makes the first request send an empty currency.
        tokenFilter = allTokenLabel;
        initViews();
        // Must run before the first load, because transfer requests resolve stateFilter through
        // the stateTypes list that this fills.
        initStateItems();
        showLoading();
        loadHistory(false);
    }

    /**
     * Loads conversion records, 20 per page. append true appends the page to models; false
     * replaces them. showAll is forwarded to the adapter's selection-aware setter.
     */
    public final void loadConvertHistory(boolean append, boolean showAll) {
        // For example, the all-token label sends "", and any other value such as a picked symbol
        // is sent unchanged.
        String currency = tokenFilter.equals(allTokenLabel) ? "" : tokenFilter;
        // Asks for page number page with 20 rows, filtered by statusFilter and the current
        // startTime to endTime window.
        WalletRequestManager.getInstance().getConvertHistory(statusFilter, currency,
                page, 20, startTime, endTime, new RequestCallback<ConvertHistoryData>() {
                    @Override
                    public void onSuccess(ConvertHistoryData resp) {
                        hideLoading();
                        hideLoading();
                        ArrayList<ConvertHistoryData.ConvertRow> rows = resp.getRows();
                        // Runs before the guard below, so the refresh indicator is settled even
                        // when there is no adapter or list to fill.
                        finishRefresh(rows.isEmpty(), refreshLayout);
                        if (adapter == null || models == null) {
                            return;
                        }
                        ArrayList<FundsModel> convertModels = new ArrayList<>();
                        for (ConvertHistoryData.ConvertRow row : rows) {
                            FundsModel model = new FundsModel();
                            model.setStatus(row.status);
                            // currency holds the source side and allAmountStr the target side; for
                            // example, fromAmount 100 with fromCurrencyName X becomes "100 X".
                            model.setCurrency(row.fromAmount + " " + row.fromCurrencyName);
                            model.setUpdateTime(row.updateTime);
                            model.setAllAmountStr(row.toAmount + " " + row.toCurrencyName);
                            model.setDisplayStatus(row.status);
                            // The server row is kept on the model as rawData alongside the copied
                            // fields.
                            model.rawData = row;
                            model.setID(row.ID);
                            model.setConvertType(row.type);
                            convertModels.add(model);
                        }
                        // A load-more adds the new rows after the existing ones; any other load
                        // makes this page the whole list.
                        if (append) {
                            models.addAll(convertModels);
                        } else {
                            models = convertModels;
                        }
                        // When the combined list is empty, the list view is hidden and emptyView
                        // is shown instead.
                        if (models.size() > 0) {
                            adapter.setItemsWithSelection(models, showAll);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(DravadexException error) {
                        // finishFailed rolls page back if this was a load-more, then the server
                        // message is shown.
                        hideLoading();
                        finishFailed(refreshLayout);
                        DravadexSnackbar.showError(error.errorMsg);
                    }
                });
    }


    /**
     * empty is true when the page just fetched had no rows; errors use finishFailed. Each branch
     * acts only when the matching guard on refreshLayout returns true.
     */
    public void finishRefresh(boolean empty, SmartRefreshLayout refreshLayout) {
        if (empty) {
            // An empty load-more page marks the list exhausted, and load-more stays off until
            // resetNoMoreData runs, which only the refresh listener and the date picker do. A page
            // shorter than the page size does not trigger this.
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout.isRefreshing()) {
                // Pull-down refresh ends after a 500 ms delay.
                refreshLayout.finishRefresh(500);
            }
        } else {
            if (refreshLayout.isLoading()) {
                // The arguments are a 500 ms delay, success true and no-more-data false.
                refreshLayout.finishLoadMore(500, true, false);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
        }
    }

    /**
     * Settles whichever gesture is active as failed. When neither is active, as with the first
     * load from the constructor, nothing changes.
     */
    public void finishFailed(SmartRefreshLayout refreshLayout) {
        if (refreshLayout.isLoading()) {
            // The failed page is asked for again on the next load-more.
            page--;
            refreshLayout.finishLoadMore(false);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(false);
        }
    }


    /**
     * Loads buy orders 10 per page, only those with status Succeeded; page and size are sent as
     * strings, and append works as in loadConvertHistory.
     */
    public final void loadBuyOrders(boolean append) {
        String token;
        if (tokenFilter.equals(allTokenLabel)) {
            token = "";
        } else {
            token = tokenFilter;
        }
        ChannelOrderApi.getInstance().fetchOrderList(token, startTime, endTime, "Succeeded",
                "", page + "", "10", new RequestCallback<ArrayList<BuyOrderInfoData>>() {
                    @Override
                    public void onSuccess(ArrayList<BuyOrderInfoData> list) {
                        hideLoading();
                        finishRefresh(list.isEmpty(), refreshLayout);
                        if (adapter == null || models == null) {
                            return;
                        }
                        ArrayList<FundsModel> convertList = new ArrayList<>();
                        String formattedAmount;
                        for (BuyOrderInfoData item : list) {
                            FundsModel model = new FundsModel();
                            // Direction Buy puts the fiat paid in currency and the crypto amount
                            // in allAmountStr, and any other direction swaps the two. For example,
                            // a buy with fiat amount 50 F and crypto 0.1 C stores "50 F" and "0.1
                            // C"; a blank fiat amount on a non-buy row shows "--".
                            if (item.getDirection().equals("Buy")) {
                                formattedAmount = item.getFiatAmount() + " " + item.getFiat();
                            } else {
                                formattedAmount = NumberFormatUtils.formatPlain(item.getCryptoPlanAmount()) + " " + item.getCrypto();
                            }
                            model.setCurrency(formattedAmount);
                            model.setAmount(item.getCryptoPlanAmount());
                            model.setAllAmountStr(item.getDirection().equals("Buy") ? NumberFormatUtils.formatPlain(item.getCryptoPlanAmount()) + " " + item.getCrypto() :
                                    (StringUtils.isBlank(item.getFiatAmount()) ? "--" : item.getFiatAmount()) + " " + item.getFiat());
                            // timeStr uses month-day hour:minute, and createTime fills both
                            // createTime and updateTime.
                            model.setTimeStr(DateUtils.formatDate(item.getCreateTime(), "MM-dd HH:mm"));
                            model.setStatus(item.getStatus());
                            model.setDisplayStatus(item.getStatus());
                            model.setCreateTime(item.getCreateTime());
                            model.setUpdateTime(item.getCreateTime());
                            // The order object is kept as rawData next to its order id.
                            model.rawData = item;
                            model.setOrderId(item.getOrderId());
                            convertList.add(model);
                        }
                        if (append) {
                            models.addAll(convertList);
                        } else {
                            models = convertList;
                        }
                        if (models.size() > 0) {
                            adapter.setItems(models);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(DravadexException error) {
                        hideLoading();
                        finishFailed(refreshLayout);
                        DravadexSnackbar.showError(error.errorMsg);
                    }
                });
    }


    /**
     * Entry point for every reload. append true means load-more: keep the page number and
     * append. False resets to page 1 and replaces the list.
     */
    public void loadHistory(boolean append) {
        // When DateUtils.isSameDay accepts endTime, the window is rebuilt from days so that it
        // ends at the current moment before the request is sent.
        if (DateUtils.isSameDay(endTime)) {
            resetRangeToDays();
        }
        // A load-more keeps the page number the listener already advanced.
        if (!append) {
            page = 1;
        }
        String token;
        if (tokenFilter.equals(allTokenLabel)) {
            token = "";
        } else {
            token = tokenFilter;
        }
        // All branches use the same page and window. Deposits, withdrawals, transfers and buy
        // orders ask for 10 rows, while conversions and fund changes ask for 20.
        if (historyType == 0) { // 0:充值
            WalletRequestManager.getInstance().getDepositHistory(token, page, 10, startTime, endTime, stateFilter,
                    new RequestCallback<ArrayList<DepositHistoryModel>>() {
                        @Override
                        public void onSuccess(ArrayList<DepositHistoryModel> list) {
                            hideLoading();
                            finishRefresh(list.isEmpty(), refreshLayout);
                            if (adapter == null || models == null) {
                                return;
                            }
                            // Deposit rows also copy their four confirmation counters;
                            // onDetailResult later overwrites confirmations and
                            // finalizedConfirmations from the detail screen.
                            ArrayList<FundsModel> convertList = new ArrayList<>();
                            for (DepositHistoryModel model : list) {
                                FundsModel fundsModel = new FundsModel();
                                fundsModel.setCurrency(model.currency);
                                fundsModel.setTxHash(model.txHash);
                                fundsModel.setAddress(model.address);
                                fundsModel.setAmount(model.amount);
                                fundsModel.setChain(model.network);
                                fundsModel.setStatus(model.status);
                                fundsModel.setCreateTime(model.createTime);
                                fundsModel.setTimeStr(model.getTimeStr());
                                fundsModel.setAmountStr(model.getAmountStr());
                                // allAmountStr reuses the same amount string as amountStr.
                                fundsModel.setAllAmountStr(model.getAmountStr());
                                fundsModel.setConfirmations(model.confirmations);
                                fundsModel.setFinalizedConfirmations(model.finalizedConfirmations);
                                fundsModel.setID(model.ID);
                                fundsModel.setDisplayStatus(model.displayStatus);
                                fundsModel.setUpdateTime(model.updateTime);
                                fundsModel.setCreditedConfirmations(model.creditedConfirmations);
                                fundsModel.setUnlockedConfirmations(model.unlockedConfirmations);
                                convertList.add(fundsModel);
                            }
                            if (append) {
                                models.addAll(convertList);
                            } else {
                                models = convertList;
                            }
                            if (models.size() > 0) {
                                adapter.setItems(models);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(DravadexException error) {
                            hideLoading();
                            DravadexSnackbar.showError(error.errorMsg);
                            finishFailed(refreshLayout);
                        }
                    });
        } else if (historyType == 1) { // 提现
            // Withdrawals send page before size and an empty string before the window, and pass
            // the state label unchanged.
            WithdrawManager.getInstance().getWithdrawHistory(page, 10, token, "", startTime, endTime, stateFilter,
                    new RequestCallback<WithdrawHistoryData>() {
                        @Override
                        public void onSuccess(WithdrawHistoryData data) {
                            hideLoading();
                            ArrayList<WithdrawHistoryData.RowItem> rows = data.getRows();
                            finishRefresh(rows.isEmpty(), refreshLayout);
                            if (adapter == null || models == null) {
                                return;
                            }
                            // Withdrawal rows carry fee, display status and confirmation counts,
                            // which deposit rows map from their own fields.
                            ArrayList<FundsModel> changes = new ArrayList<>();
                            for (WithdrawHistoryData.RowItem item : rows) {
                                FundsModel model = new FundsModel();
                                model.setAmountStr(item.getAmountStr());
                                model.setCurrency(item.getCurrency());
                                model.setTxHash(item.getTxHash());
                                model.setAddress(item.getAddress());
                                model.setChain(item.getNetwork());
                                model.setUpdateTime(item.getUpdateTime());
                                model.setTimeStr(item.getTimeStr());
                                model.setStatus(item.getStatus());
                                model.setID(item.getId());
                                model.setAmount(item.getAmount());
                                model.setAllAmountStr(item.getAllAmountStr());
                                model.setFee(item.getFee());
                                model.setDisplayStatus(item.getDisplayStatus());
                                model.setConfirmations(item.getConfirmations());
                                model.setFinalizedConfirmations(item.getFinalizedConfirmations());
                                changes.add(model);
                            }
                            if (append) {
                                models.addAll(changes);
                            } else {
                                models = changes;
                            }
                            if (models.size() > 0) {
                                adapter.setItems(models);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onError(DravadexException error) {
                            hideLoading();
                            finishFailed(refreshLayout);
                            DravadexSnackbar.showError(error.errorMsg);
                        }
                    }
            );
        } else if (historyType == 2) {
            // Transfers send the tab key resolved from the state label rather than the label
            // itself, plus a trailing 0 argument.
            WalletRequestManager.getInstance().getTransferHistory(token, page, 10, resolveStateValue(stateFilter), startTime, endTime, 0,
                    new RequestCallback<TransferHistoryData>() {
                        @Override
                        public void onSuccess(TransferHistoryData resp) {
                            hideLoading();
                            ArrayList<TransferHistoryData.TransactionRow> rows = resp.getRows();
                            finishRefresh(rows.isEmpty(), refreshLayout);
                            if (adapter == null || models == null) {
                                return;
                            }
                            ArrayList<FundsModel> convertList = new ArrayList<>();
                            for (TransferHistoryData.TransactionRow row : rows) {
                                FundsModel model = new FundsModel();
                                model.setCurrency(row.getCurrency());
                                model.setAmount(row.getAmount());
                                model.setAmountStr(row.getAmountStr());
                                model.setCreateTime(row.getCreateTime());
                                model.setTimeStr(row.getTimeStr());
                                model.setStatus(row.getStatus());
                                // Transfer rows set a bizCode and no ID or display status.
                                model.setBizCode(row.getBizCode());
                                model.setAllAmountStr(row.getAmountStr());
                                model.setUpdateTime(row.getUpdateTime());
                                convertList.add(model);
                            }
                            if (append) {
                                models.addAll(convertList);
                            } else {
                                models = convertList;
                            }
                            if (models.size() > 0) {
                                adapter.setItems(models);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(DravadexException error) {
                            hideLoading();
                            finishFailed(refreshLayout);
                            DravadexSnackbar.showError(error.errorMsg);
                        }
                    }
            );
        } else if (historyType == 3) {
            // Conversions use their own loader and carry the showAll field through to the adapter.
            loadConvertHistory(append, showAll);
        } else if (historyType == 5) {
            // Fund changes send an empty first argument, the token and 20 per page; the state
            // filter is not used here, and initViews hides its button for this type.
            BraviBexApi.getInstance().getSpotAssetFundsByCoin("", token, startTime, endTime,
                    page, 20, new RequestCallback<ArrayList<AssetFundsModel>>() {
                        @Override
                        public void onSuccess(ArrayList<AssetFundsModel> dataList) {
                            hideLoading();
                            finishRefresh(dataList.isEmpty(), refreshLayout);
                            if (adapter == null || models == null) return;

                            ArrayList<FundsModel> convertList = new ArrayList<>();
                            for (AssetFundsModel data : dataList) {
                                FundsModel fundsModel = new FundsModel();
                                fundsModel.setCurrency(data.currency);
                                fundsModel.setAmount(data.changeAmount);
                                // side is prefixed only when changeAmount is positive; a zero or
                                // negative amount shows getAmountStr alone.
                                fundsModel.setAllAmountStr((data.changeAmount > 0 ? data.side : "")
                                        + data.getAmountStr());
                                fundsModel.setTimeStr(data.getTimeStr());
                                // fundType is stored in the status slot, and createTime fills both
                                // time fields.
                                fundsModel.setStatus(data.fundType);
                                fundsModel.setCreateTime(data.createTime);
                                fundsModel.setUpdateTime(data.createTime);
                                convertList.add(fundsModel);
                            }
                            if (append) {
                                models.addAll(convertList);
                            } else {
                                models = convertList;
                            }
                            if (models.size() > 0) {
                                adapter.setItems(models);
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(DravadexException e) {
                            hideLoading();
                            finishFailed(refreshLayout);
                            DravadexSnackbar.showError(e.errorMsg);
                        }
                    });
        } else if (historyType == 4) {
            // Buy orders use their own loader, which ignores stateFilter.
            loadBuyOrders(append);
        }
    }

    /**
     * Returns the key of the first tab whose label equals the given label, or an empty string when
     * none matches, which includes type 5, where stateTypes stays empty.
     */
    public final String resolveStateValue(String label) {
        for (FundsFilterTabs.FilterTab tab : stateTypes) {
            if (tab.label.equals(label)) {
                return tab.key;
            }
        }
        return "";
    }

    public final void initViews() {
        // Inflates the page layout into this LinearLayout, so the views looked up below are its
        // children.
        inflate(activity, LayoutIds.LAYOUT_ACTIVITY_COMMON_FRAGMENT_FUNDES_PAGE, this);
        tokenButton = findViewById(MetaRes.ID_COIN_LAYOUT);
        tokenText = findViewById(MetaRes.ID_COIN_TEXT);
        stateButton = findViewById(MetaRes.ID_RECORD_STATUS);
        stateText = findViewById(MetaRes.ID_RECORD_STATUS_TEXT);
        frameLayout = findViewById(MetaRes.ID_RECORD_CONTENT);
        refreshLayout = findViewById(MetaRes.ID_SMART_REFRESH);
        recyclerView = findViewById(MetaRes.ID_RECORDLIST);
        emptyText = findViewById(MetaRes.ID_DEFALT_TEXT);
        emptyView = findViewById(MetaRes.ID_DEFAULT);
        dateButton = findViewById(MetaRes.ID_DATE_LAYOUT);
        dateText = findViewById(MetaRes.ID_DATE_TEXT);
        containerLayout = findViewById(MetaRes.ID_LL_CONTAINER);
        statusText = findViewById(MetaRes.ID_STATUS_TEXT);
        // A fresh list shared with the adapter below; later non-append loads swap in other lists
        // through setItems.
        models = new ArrayList<>();
        // The adapter receives historyType and this page as its listener for item clicks and
        // selection.
        adapter = new FundsRecordAdapter(activity, models, true, historyType, this);
        // A one-column vertical grid, which lays rows out like a plain list.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        tokenButton.setOnClickListener(this::onTokenClick);
        // Transfers hide the token button; conversions, buy orders and fund changes hide the state
        // button, since their requests do not read stateFilter.
        if (historyType == 2) {
            tokenButton.setVisibility(View.GONE);
        }
        if (historyType == 5 || historyType == 3 || historyType == 4) {
            stateButton.setVisibility(View.GONE);
        }
        // The initial window spans the last days (30) days, as computed by SpotOrderFilterPopView.
        Pair<Long, Long> range = SpotOrderFilterPopView.getTimeRangeMillis(days);
        startTime = range.first;
        endTime = range.second;
        dateButton.setOnClickListener(this::onDateClick);
        stateButton.setOnClickListener(this::onStateClick);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1 and clears the exhausted flag set by
                // finishLoadMoreWithNoMoreData, so load-more works again.
                page = 1;
                FundsPages.this.refreshLayout.resetNoMoreData();
                loadHistory(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page advances before loading, and finishFailed undoes this if the request
                // fails.
                page++;
                loadHistory(true);
            }
        });
    }

    public final void onTokenClick(View anchor) {
        showTokenPicker();
    }

    public final void onDateClick(View anchor) {
        showDatePicker();
    }

    public final void onStateClick(View anchor) {
        // The sheet is built once from popupItems. Its selections go to TokenSelectListener, which
        // sets stateFilter and reloads from page 1.
        if (statePopup == null) {
            statePopup = new ItemPickerSheet(activity, Gravity.CENTER);
            statePopup.setTitleText(StringIds.OPTION_SELECT);
            statePopup.showPositions(0, popupItems, new TokenSelectListener(this));
        }
        statePopup.show();
    }

    /**
     * Shows the loading dialog and passes the list position to cancelExchange. SubmitCallback
     * hides the dialog and, on success, reloads conversion history with showAll true.
     */
    public final void cancelOrder(int position, ActionDialog dialog) {
        showLoading();
        ConvertApi.getInstance().cancelExchange(position, new SubmitCallback(this));
    }

    /**
     * Applies a detail screen result using the position and historyData extras that onItemClick
     * writes. A missing position defaults to 0, and a negative one is ignored.
     */
    public void onDetailResult(Intent data) {
        int position = data.getIntExtra("position", 0);
        if (position < 0) return;
        FundsModel updatedItem = (FundsModel) data.getSerializableExtra("historyData");
        if (updatedItem != null && models != null && !models.isEmpty()) {
            FundsModel modelAtPosition = models.get(position);
            // Only update time, status, display status and the two confirmation counts are copied,
            // and the same model object stays in models.
            modelAtPosition.setUpdateTime(updatedItem.getUpdateTime());
            modelAtPosition.setStatus(updatedItem.getStatus());
            modelAtPosition.setDisplayStatus(updatedItem.getDisplayStatus());
            modelAtPosition.setConfirmations(updatedItem.getConfirmations());
            modelAtPosition.setFinalizedConfirmations(updatedItem.getFinalizedConfirmations());
        }
        // The row is redrawn even when no updated item came back.
        adapter.notifyItemChanged(position);
    }

    /**
     * Reloads page 1 with the current filters without showing the loading dialog.
     */
    public void reload() {
        loadHistory(false);
    }

    //重置为截至当前的最近 days 天（最多 89 天）
    public final void resetRangeToDays() {
        // For example, days 120 becomes 89, so startTime = now - 89 * 86,400,000 = now -
        // 7,689,600,000 ms; days 30 stays 30.
        days = Math.min(89, days);
        endTime = System.currentTimeMillis();
        startTime = endTime - days * DAY_MILLIS;
    }

    /**
     * Picks the state tabs for historyType: wallet tabs for 0, processing tabs for 1 and spot tabs
     * for 2 to 4. Type 5 returns early and leaves popupItems and stateTypes empty.
     */
    public final void initStateItems() {
        List<FundsFilterTabs.FilterTab> sourceTabs = null;
        if (historyType == 5) return;
        if (historyType == 0) {
            sourceTabs = FundsFilterTabs.getInstance().getWalletStateTabs();
        } else if (historyType == 1) {
            sourceTabs = FundsFilterTabs.getInstance().getProcessingStateTabs();
        } else if (historyType == 2) {
            sourceTabs = FundsFilterTabs.getInstance().getSpotStateTabs();
        } else if (historyType == 3) {
            sourceTabs = FundsFilterTabs.getInstance().getSpotStateTabs();
        } else if (historyType == 4) {
            sourceTabs = FundsFilterTabs.getInstance().getSpotStateTabs();
        }
        if (sourceTabs != null) {
            for (FundsFilterTabs.FilterTab sourceTab : sourceTabs) {
                // Each item gets 0 and the tab label, and TokenSelectListener later compares that
                // label text with stateFilter.
                popupItems.add(new ItemPickerSheet.Item(0, sourceTab.label));
            }
        }
        stateTypes.addAll(sourceTabs);
    }

    /**
     * Builds the range dialog once. Each selection rewrites startTime, endTime and days, clears
     * the no-more-data flag and reloads page 1 without the loading dialog.
     */
    public final void showDatePicker() {
        if (datePicker == null) {
            datePicker = new DateRangeDialog(getContext());
            datePicker.setRangeListener(new DateRangeDialog.RangeSelectListener() {
                @Override
                public void onRangeSelected(int rangType, long startMillis, long endMillis) {
                    // A positive rangType is a preset day count, and the window is anchored to
                    // now; for example, 7 gives now - 604,800,000 ms. Otherwise the dialog's own
                    // bounds are kept and labelled with an inclusive count, so a 6.5-day span
                    // shows "7D".
                    if (rangType > 0) {
                        days = rangType;
                        dateText.setText(String.format("Last %dD", rangType));
                        endMillis = System.currentTimeMillis();
                        startMillis = endMillis - rangType * DAY_MILLIS;
                    } else {
                        long days = (endMillis - startMillis) / DAY_MILLIS + 1;
                        dateText.setText(String.format("%dD", days));
                    }
                    // Writes the field with whole elapsed days, at least 1, and no +1. A 7-day preset therefore
                    // stores 7, while the custom example above stores 6; resetRangeToDays reuses
                    // this value later.
                    days = Math.max(1, (int) ((endMillis - startMillis) / DAY_MILLIS));
                    startTime = startMillis;
                    endTime = endMillis;
                    // Clears the exhausted state, so load-more works on the new window.
                    refreshLayout.resetNoMoreData();
                    loadHistory(false);
                }
            });
        }
        datePicker.show();
    }

    public void showLoading() {
        // Reuses the existing dialog and does not show it a second time while it is already
        // visible.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // After the first call the field is null, so repeated calls do nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public final void showTokenPicker() {
        // The all-entry label is taken from tokenFilter as it stands on the first call; later
        // calls only reshow the same picker.
        if (tokenPopup == null) {
            tokenPopup = new CurrencyPickerDialog(activity)
                    .setFutures(true)
                    .withAllLabel(tokenFilter)
                    .setShowFullName(true);
            tokenPopup.initContent();
            tokenPopup.setListener(new CurrencyPickerDialog.OnCurrencySelectListener() {
                @Override
                public void onCurrencySelected(String displayName) {
                    // The picked display name goes through MarketInfoCache's alias lookup, and the
                    // result becomes tokenFilter and the button text.
                    String symbol = MarketInfoCache.getInstance().getCoinAlias(displayName);
                    if (!symbol.equals(tokenFilter)) {
                        tokenFilter = symbol;
                        tokenText.setText(tokenFilter);
                        // An empty symbol updates the label without reloading, while a non-empty
                        // one reloads page 1 behind the loading dialog.
                        if (!TextUtils.isEmpty(tokenFilter)) {
                            page = 1;
                            showLoading();
                            loadHistory(false);
                        }
                    }
                }
            });
            tokenPopup.setTitleText(StringIds.OPTION_ALL_SELECT);
            // The picker opens with its first entry selected.
            tokenPopup.setSelectedPosition(0);
        }
        tokenPopup.show();
    }

    @Override
    public void onItemClick(int position) {
        // Passes the model, the type and the list position, so onDetailResult can find the row
        // again; position must be within models.
        FundsModel item = models.get(position);
        Intent intent = new Intent(activity, FundsDetailedActivity.class);
        intent.putExtra("historyData", item);
        intent.putExtra("historyType", historyType);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onSelect(int position) {
        // Asks for confirmation first; the action wired through cancelListener calls cancelOrder
        // with the same position.
        Dialog cancelDialog = new ActionDialog.ActionDialogBuilder(activity)
                .content(activity.getString(StringIds.WITHDRAWAL_CANCEL_TIPS))
                .confirmText(activity.getString(StringIds.CONFIRM))
                .confirmColor(ColorUtil.getColor(activity, ColorRes.CONFIRM_TEXT))
                .cancelColor(ColorUtil.getColor(activity, ColorRes.CANCEL_TEXT))
                .cancelText(activity.getString(StringIds.CANCEL))
                .cancelListener((actionDialog) -> {
                    cancelOrder(position, actionDialog);
                })
                .build();
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.DIALOG_BACKGROUND)));
        cancelDialog.show();
    }
}
