/*
 * Lists convert orders inside a LinearLayout, filtered by token, by date window and by a status
 * list fixed by historyType, with pull-to-refresh and paging. The constructor inflates the views,
 * builds the picker options, shows a loading dialog and asks for the first page. Every filter
 * change, refresh or load-more goes through reload, which calls requestOrders. Its callback turns
 * the returned rows into FundsModel records, then either appends them or replaces the list, and
 * shows either the list or the empty view. Paging state (pageNo), the time window (startTime and
 * endTime) and selectedToken are shared between the filter handlers and the request callbacks.
 * Item taps open a detail screen, and cancel taps confirm first, then call the cancel API and
 * reload.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;
import com.dravadex.pro.manager.wallet.ConvertApi;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsFilterTabs;
import com.dravadex.pro.view.base.CurrencyPickerDialog;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import dialog.ConfirmDialog;
import ui2.DravadexSnackbar;
import ui2.LoadingDialog;
import app.ui.dialogs.DateRangeDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ResourceLayouts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ConvertOrderPages extends LinearLayout implements ConvertHistoryAdapter.HistoryItemListener {
    public Activity activity;
    /**
     * A value of 10 means finished orders. The same value is passed on to the adapter and to the
     * detail screen.
     */
    public int historyType = 0;
    public ConfirmDialog cancelDialog;
    public LoadingDialog loadingDialog;
    public LinearLayout tokenFilterLayout;
    public TextView tokenText;
    public LinearLayout stateFilterLayout;
    public TextView stateText;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ConvertHistoryAdapter adapter;
    public TextView emptyText;
    public View emptyView;
    /**
     * Filled once by initStateOptions, but the state filter row is hidden in initViews, so this
     * picker is only reachable if that row is made visible.
     */
    public final List<ItemPickerSheet.Item> stateOptions = new ArrayList<>();
    public List<FundsFilterTabs.FilterTab> tokenOptions = new ArrayList<>();
    public ItemPickerSheet statePopup;
    public CurrencyPickerDialog tokenPopup;
    /**
     * While selectedToken equals this label, requestOrders sends an empty coin filter.
     */
    public final String allTokenLabel = "All Token";
    public String selectedToken = "";
    /**
     * startTime and endTime are epoch milliseconds: set first from the default window in
     * initViews, then by onDateRangeSelected, and for preset windows endTime is moved to now on
     * each reload.
     */
    public long startTime;
    public long endTime;
    /**
     * Only used as the picker label; requests filter by stateFilter, which stays as the
     * constructor set it.
     */
    public String selectedState = "All States";
    public String stateFilter = "";
    /**
     * Page numbers start at 1. onLoadMore increments the number before requesting, and a failed
     * load-more decrements it again.
     */
    public int pageNo = 1;
    /**
     * Replaced by a new list on every first-page load, so item clicks always index into the latest
     * list.
     */
    public ArrayList<FundsModel> records = new ArrayList<>();
    public int requestCode = 1001;
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * A positive value is a preset window of that many days ending now; zero or a negative value
     * marks a custom range whose end is kept.
     */
    public int dayRange = 30;
    public LinearLayout dateFilterLayout;
    public TextView dateText;
    public LinearLayout extraFilterLayout;
    public TextView filterText;
    public DateRangeDialog datePopup;
    public boolean processingMode = false;

    /**
     * initViews must run first, because it sets startTime and endTime from the default window and
     * creates the views and adapter that requestOrders and its callback use.
     */
    public ConvertOrderPages(Activity context, int historyType) {
        super(context);
        activity = context;
        this.historyType = historyType;
        selectedToken = allTokenLabel;
        // Type 10 lists finished orders, any other type lists open ones
        processingMode = (historyType != 10);
        // stateFilter is a comma-separated status list sent with every request, and nothing else
        // in this class changes it.
        if (processingMode) {
            stateFilter = "Matching,Processing";
        } else {
            stateFilter = "Succeeded,Failed,Cancelled,Expired,Rejected";
        }
        initViews();
        initStateOptions();
        showLoading();
        reload(false);
    }

    public final void onTokenFilterClick(View view) {
        showTokenPicker();
    }

    public final void onDateFilterClick(View view) {
        showDatePicker();
    }

    /**
     * The sheet is built and given its listener on the first click only, and later clicks reuse
     * it.
     */
    public final void onStateFilterClick(View view) {
        if (statePopup == null) {
            statePopup = new ItemPickerSheet(activity, 17);
            statePopup.setTitleText(ResourceIds2.state_picker_title);
            statePopup.showPositions(0, stateOptions, selectedIndex -> onStateSelected(selectedIndex));
        }
        statePopup.show();
    }

    /**
     * Picking the label that is already selected does nothing. Otherwise the label changes and the
     * first page is fetched again.
     */
    public final void onStateSelected(int position) {
        if (selectedState.equals(stateOptions.get(position).text)) return;
        selectedState = stateOptions.get(position).text;
        stateText.setText(selectedState);
        pageNo = 1;
        showLoading();
        reload(false);
    }

    /**
     * resetNoMoreData turns load-more back on after an empty page ended paging. reload(false) also
     * resets pageNo, so the assignment here repeats it.
     */
    public final void onRefresh(RefreshLayout refreshTarget) {
        pageNo = 1;
        refreshLayout.resetNoMoreData();
        reload(false);
    }

    /**
     * For example, after page 1 has loaded this asks for page 2, and if that request fails pageNo
     * goes back to 1 so the next load-more asks for 2 again.
     */
    public final void onLoadMore(RefreshLayout refreshTarget) {
        pageNo++;
        reload(true);
    }

    /**
     * A custom range (days <= 0) keeps the chosen bounds and labels the number of days, counting
     * both ends: start 0 with end at two days' millis gives 2 + 1 = 3, so the label is "3D". A
     * preset range rebuilds the window to end now: days 7 gives start = now - 7 × 86,400,000 ms
     * and the label "Last 7D". The multiplication is done in long, so it cannot overflow int.
     */
    public final void onDateRangeSelected(int days, long startMs, long endMs) {
        long start = startMs;
        long end = endMs;
        if (days <= 0) {
            dayRange = days;
            long totalDays = (end - start) / ONE_DAY_MILLIS + 1;
            dateText.setText(String.format("%dD", totalDays));
        } else {
            dayRange = days;
            dateText.setText(String.format("Last %dD", days));
            end = System.currentTimeMillis();
            start = end - days * ONE_DAY_MILLIS;
        }
        startTime = start;
        endTime = end;
        refreshLayout.resetNoMoreData();
        reload(false);
    }

    /**
     * The coin is mapped through getCoinAlias before comparing, so choosing the current alias
     * again does nothing. An empty alias updates the label but fetches nothing.
     */
    public final void onTokenSelected(String coin) {
        String coinName = MarketInfoCache.getInstance().getCoinAlias(coin);
        if (coinName.equals(selectedToken)) return;
        selectedToken = coinName;
        tokenText.setText(selectedToken);
        if (!TextUtils.isEmpty(selectedToken)) {
            pageNo = 1;
            showLoading();
            reload(false);
        }
    }

    /**
     * Each spot state tab becomes one picker item built from its label. The same tabs are also
     * appended to tokenOptions, so calling this more than once would add duplicates.
     */
    public final void initStateOptions() {
        List<FundsFilterTabs.FilterTab> tabs = FundsFilterTabs.getInstance().getSpotStateTabs();
        for (FundsFilterTabs.FilterTab tab : tabs) {
            stateOptions.add(new ItemPickerSheet.Item(0, tab.label));
        }
        tokenOptions.addAll(tabs);
    }

    /**
     * The dialog is built once, and every range it reports goes through onDateRangeSelected.
     */
    public final void showDatePicker() {
        if (datePopup == null) {
            datePopup = new DateRangeDialog(getContext());
            datePopup.setRangeListener((days, startMs, endMs) -> onDateRangeSelected(days, startMs, endMs));
        }
        datePopup.show();
    }

    /**
     * A new dialog is created whenever hideLoading has dropped the old one. The isShowing check
     * keeps back-to-back calls from showing the dialog twice.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * The picker is built on the first click, so withAllLabel receives selectedToken as it is at
     * that moment, and later clicks reuse the same picker.
     */
    public final void showTokenPicker() {
        if (tokenPopup == null) {
            tokenPopup = new CurrencyPickerDialog(activity).setFutures(true).withAllLabel(selectedToken).setShowFullName(true);
            tokenPopup.initContent();
            tokenPopup.setListener(coin -> onTokenSelected(coin));
            tokenPopup.setTitleText(ResourceIds2.token_picker_title);
            tokenPopup.setSelectedPosition(0);
        }
        tokenPopup.show();
    }

    /**
     * position must match the adapter's list, which is records. startActivityForResult runs on the
     * host activity, so any result arrives there under requestCode 1001, not in this view.
     */
    @Override
    public void onItemClick(int position) {
        FundsModel fundsModel = records.get(position);
        Intent intent = new Intent(activity, FundsDetailedActivity.class);
        intent.putExtra("historyData", fundsModel);
        intent.putExtra("historyType", historyType);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Each click builds a new confirm dialog and replaces the cancelDialog reference. The listener
     * closes over position, and both the success and error paths dismiss the dialog.
     */
    @Override
    public void onCancelClick(int position) {
        cancelDialog = new ConfirmDialog(activity).setListener(new ConfirmDialog.ConfirmListener() {
            public void onCancel() {
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
            }

            public void onConfirm() {
                showLoading();

                ConvertApi.getInstance().cancelExchange(position,
                        new RequestCallback<String>() {
                            @Override
                            public void onError(DravadexException e) {
                                hideLoading();
                                DravadexSnackbar.showErrorResId(ResourceIds2.cancel_failed);
                                if (cancelDialog != null && cancelDialog.isShowing()) {
                                    cancelDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess(String results) {
                                hideLoading();
                                // Refetches with isLoadMore false, so the list is replaced by the
                                // first page.
                                reload(false);
                                DravadexSnackbar.showInfoResId(ResourceIds2.cancel_success);
                                if (cancelDialog != null && cancelDialog.isShowing()) {
                                    cancelDialog.dismiss();
                                }
                            }
                        });
            }
        });
        cancelDialog.setTitleText(activity.getString(ResourceIds2.cancel_confirm_title));
        cancelDialog.setContentText("");
        cancelDialog.setConfirmText(activity.getString(ResourceIds2.confirm));
        cancelDialog.setConfirmText(activity.getString(ResourceIds2.confirm));
        cancelDialog.setCancelText(activity.getString(ResourceIds2.cancel));

        cancelDialog.show();
    }

    /**
     * Clearing the reference makes the next showLoading build a fresh dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * empty is true when the page came back with no rows; errors are finished by the caller.
     */
    public void finishRefreshOrLoad(boolean empty, SmartRefreshLayout smartRefreshLayout) {
        // An empty load-more page ends paging until resetNoMoreData is called, and an empty
        // refresh finishes after a 500 ms delay. A non-empty load-more finishes as a success after
        // 500 ms and keeps more data available.
        if (empty) {
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh(500);
            }
        } else {
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadMore(500, true, false);
            }
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh(true);
            }
        }
    }

    /**
     * The processingMode parameter hides the field of the same name, and reload passes the field
     * in. Pages hold 10 rows, and the "all" token label becomes an empty coin filter.
     */
    public final void requestOrders(boolean isLoadMore, boolean processingMode) {
        String coinFilter = selectedToken;
        if (selectedToken.equals(allTokenLabel)) {
            coinFilter = "";
        }
        WalletRequestManager.getInstance().getConvertHistory(stateFilter, coinFilter, pageNo, 10, startTime, endTime,
                new RequestCallback<ConvertHistoryData>() {
                    @Override
                    public void onError(DravadexException e) {
                        hideLoading();
                        // Only a failed load-more rolls pageNo back. A failed refresh keeps page 1
                        // and leaves the current list on screen.
                        if (isLoadMore) pageNo--;
                        if (refreshLayout.isLoading()) refreshLayout.finishLoadMore(false);
                        if (refreshLayout.isRefreshing()) refreshLayout.finishRefresh(false);
                        DravadexSnackbar.showError(e.errorMsg);
                    }

                    @Override
                    public void onSuccess(ConvertHistoryData data) {
                        hideLoading();
                        ArrayList<ConvertHistoryData.ConvertRow> rows = data.getRows();
                        // Whether paging ends is decided from this page's rows alone, before they
                        // are merged into records.
                        finishRefreshOrLoad(rows.isEmpty(), refreshLayout);
                        if (adapter == null || records == null) return;
                        ArrayList<FundsModel> newItems = new ArrayList<>();
                        for (ConvertHistoryData.ConvertRow row : rows) {
                            FundsModel item = new FundsModel();
                            item.setStatus(row.status);
                            item.setCurrency(row.fromAmount + " " + row.fromCurrencyName);
                            item.setUpdateTime(row.updateTime);
                            item.setAllAmountStr(row.toAmount + " " + row.toCurrencyName);
                            item.setDisplayStatus(row.status);
                            item.setFee(row.fee);
                            item.rawData = row;
                            item.setID(row.ID);
                            item.setConvertType(row.type);
                            newItems.add(item);
                        }
                        // A load-more appends to the current list, and a first-page load swaps in
                        // the new list, which drops the rows shown before.
                        if (isLoadMore) {
                            records.addAll(newItems);
                        } else {
                            records = newItems;
                        }
                        // When there are no records the adapter is not updated, so it keeps its
                        // previous items while the list is hidden behind the empty view.
                        if (records.size() > 0) {
                            adapter.updateItems(records, processingMode);
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public void reload(boolean isLoadMore) {
        // Preset ranges end at the current time and a custom range keeps its chosen end, while
        // startTime stays where the filter put it.
        if (dayRange > 0) endTime = System.currentTimeMillis();
        // Any request that is not a load-more starts again from page 1, so filter changes and
        // cancels always show the first page.
        if (!isLoadMore) {
            pageNo = 1;
        }
        requestOrders(isLoadMore, processingMode);
    }

    public final void initViews() {
        // The layout is inflated straight into this LinearLayout, which is why the findViewById
        // calls below search this view.
        View.inflate(activity, ResourceLayouts.layout_fragment_funds_orders, this);
        tokenFilterLayout = findViewById(ResourceIds.token_filter_layout);
        tokenText = findViewById(ResourceIds.token_text);
        stateFilterLayout = findViewById(ResourceIds.state_filter_layout);
        stateText = findViewById(ResourceIds.state_text);
        refreshLayout = findViewById(ResourceIds.refresh_layout);
        recyclerView = findViewById(ResourceIds.recycler_view);
        emptyText = findViewById(ResourceIds.empty_text);
        emptyView = findViewById(ResourceIds.empty_view);
        dateFilterLayout = findViewById(ResourceIds.date_filter_layout);
        dateText = findViewById(ResourceIds.date_text);
        extraFilterLayout = findViewById(ResourceIds.extra_filter_layout);
        filterText = findViewById(ResourceIds.filter_text);
        // records and the adapter start out sharing this same empty list.
        records = new ArrayList<>();
        adapter = new ConvertHistoryAdapter(activity, records, true, historyType, this);
        GridLayoutManager gridManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(adapter);

        // Hiding the state row leaves onStateFilterClick with no visible trigger.
        stateFilterLayout.setVisibility(View.GONE);

        // The default window comes from dayRange (30 at this point), and its two values become
        // startTime and endTime.
        Pair<Long, Long> range = SpotOrderFilterPopView.getTimeRangeMillis(dayRange);
        startTime = range.first;
        endTime = range.second;

        // Every filter, refresh and load-more action goes to the handler methods above, which end
        // up calling reload.
        tokenFilterLayout.setOnClickListener(view -> onTokenFilterClick(view));
        dateFilterLayout.setOnClickListener(view -> onDateFilterClick(view));
        stateFilterLayout.setOnClickListener(view -> onStateFilterClick(view));
        refreshLayout.setOnRefreshListener(refreshTarget -> onRefresh(refreshTarget));
        refreshLayout.setOnLoadMoreListener(refreshTarget -> onLoadMore(refreshTarget));
    }
}
