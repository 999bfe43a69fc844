/*
 * Shows a pull-to-refresh, paged list of crypto buy and sell orders fetched from ChannelOrderApi.
 * Token and date pickers change the filter fields and call reload(false), which resets pageNo to 1
 * and replaces the list. Loading more increments pageNo and appends the new rows. pageNo, the time
 * window, the token and the orders list are shared state that the pickers, the refresh listeners
 * and the request callbacks all read and change. Each response item becomes a FundsModel row shown
 * by FundsAdapter, and tapping a row opens FundsDetailedActivity for a result.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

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
import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.manager.wallet.ChannelOrderApi;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsFilterTabs;
import com.dravadex.pro.view.base.CurrencyPickerDialog;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import app.ui.dialogs.DateRangeDialog;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui2.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BuyCryptoOrderPages extends LinearLayout implements FundsAdapter.ItemClickListener {

    /**
     * 86,400,000 ms, used to turn day counts into time windows and back.
     */
    public static final long ONE_DAY_MILLIS =
            TimeUnit.DAYS.toMillis(1);
    public LoadingDialog loadingDialog;
    public long endTime;
    public long startTime;

    public CurrencyPickerDialog tokenDialog;
    public DateRangeDialog datePicker;
    public int type = 4;
    public final List<ItemPickerSheet.Item> stateOptions;
    public ItemPickerSheet statePopup;
    public LinearLayout tokenLayout;
    public String token;
    public LinearLayout stateLayout;
    public TextView stateText;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public View emptyView;
    public LinearLayout dateLayout;
    public TextView dateText;
    public TextView emptyText;
    public FundsAdapter orderAdapter;
    /**
     * The same list is handed to the adapter. A fresh load swaps in a new list object, which is
     * then passed to the adapter through setItems.
     */
    public ArrayList<FundsModel> orders;
    public TextView tokenText;
    public int requestCode = 1001;
    public Activity activity;
    public String state;
    public String statuses;
    /**
     * One-based page number, sent as a string with a page size of 10. A failed append decrements
     * it, so the next load-more asks for the same page again.
     */
    public int pageNo = 1;
    /**
     * A positive value means a preset "last N days" window. Zero or less means a custom start and
     * end chosen in the date picker.
     */
    public int days = 30;
    public boolean showStatuses = false;
    public final String ALL_TOKEN = "All Token";
    public LinearLayout contentLayout;
    public TextView summaryText;
    public List<FundsFilterTabs.FilterTab> tokenOptions = new ArrayList();

    /**
     * Views are bound first, and initViews also sets startTime and endTime from days = 30, so they
     * are in place before the first request. The loading dialog is shown before reload so it
     * covers that request; both request callbacks dismiss it.
     */
    public BuyCryptoOrderPages(Activity activity, int type) {
        super(activity);
        this.state = "All States";
        this.statuses = "";
        this.stateOptions = new ArrayList();
        this.tokenOptions = new ArrayList();
        this.orders = new ArrayList();
        this.requestCode = 1001;
        this.days = 30;
        this.showStatuses = false;
        this.activity = activity;
        this.type = type;
        this.token = "All Token";
        // Every page type except 10 is limited to pending orders
        this.showStatuses = this.type == 10 ? false : true;
        // The statuses string is passed to fetchOrderList unchanged as a comma-separated filter.
        if (this.showStatuses) {
            this.statuses = "Submitted,Processing";
        } else this.statuses = "";

        this.initViews();
        this.loadFunds();
        this.showLoading();
        this.reload(false);
    }

    /**
     * A positive day count selects the last {@code days} days up to now;
     * otherwise the given start and end are used as they are.
     */
    public final void setTimeRange(int days, long start, long end) {
        long rangeDays;
        // Example: days = 7 sets end to now and start to now minus 604,800,000 ms, and the label
        // reads "Last 7D".
        if (days > 0) {
            this.days = days;
            dateText.setText(String.format("Last %dD", days));
            end = System.currentTimeMillis();
            start = end - (ONE_DAY_MILLIS * days);
        } else {
            // A value of zero or less is stored so that reload leaves the custom end time in
            // place.
            this.days = days;
            // Integer division drops any partial day. A start and end exactly 2 days apart give 2
            // + 1 = 3, shown as "3D".
            rangeDays = ((end - start) / ONE_DAY_MILLIS) + 1;
            dateText.setText(String.format("%dD", rangeDays));
        }

        this.startTime = start;
        this.endTime = end;
        // Clears the no-more-data flag left by an earlier empty page, so load-more works again for
        // the new window.
        this.refreshLayout.resetNoMoreData();
        this.reload(false);
    }

    public final void onTokenSelected(String token) {
        // The picked value is mapped to its alias before comparing. Choosing the current alias
        // again sends no request, and an empty alias only updates the label.
        String alias = MarketInfoCache.getInstance().getCoinAlias(token);
        if (!alias.equals(this.token)) {
            this.token = alias;
            this.tokenText.setText(this.token);
            if (!TextUtils.isEmpty(this.token)) {
                this.pageNo = 1;
                this.showLoading();
                this.reload(false);
            }
        }
    }

    public final void loadFunds() {
        // Each tab label becomes a picker item with id 0. The lists are appended to, never
        // cleared, so this runs once from the constructor.
        List<FundsFilterTabs.FilterTab> tabs = FundsFilterTabs.getInstance().getSpotStateTabs();
        Iterator<FundsFilterTabs.FilterTab> iterator = tabs.iterator();

        while (iterator.hasNext()) {
            FundsFilterTabs.FilterTab tab = iterator.next();
            this.stateOptions.add(new ItemPickerSheet.Item(0, tab.label));
        }

        this.tokenOptions.addAll(tabs);
    }

    public final void showDatePicker() {
        // The dialog is created on first use and reused afterwards. Its listener passes the day
        // count and the custom bounds to setTimeRange.
        if (this.datePicker == null) {
            this.datePicker = new DateRangeDialog(this.getContext());
            this.datePicker.setRangeListener((rangeDays, start, end) -> {
                this.setTimeRange(rangeDays, start, end);
            });
        }

        this.datePicker.show();
    }

    public void showLoading() {
        // The dialog is created lazily. The isShowing check stops overlapping calls from showing
        // it twice.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.activity);
        }

        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    public final void showTokenDialog() {
        if (this.tokenDialog == null) {
            // The dialog is built once, with the token current at that moment as its "all" label,
            // and later opens reuse it.
            this.tokenDialog = (new CurrencyPickerDialog(this.activity)).setFutures(true).withAllLabel(this.token).setShowFullName(true);
            this.tokenDialog.initContent();
            this.tokenDialog.setListener((selected) -> {
                this.onTokenSelected(selected);
            });
            this.tokenDialog.setTitleText(StringIds.Cc);
            this.tokenDialog.setSelectedPosition(0);
        }

        this.tokenDialog.show();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes orders directly, which works because the adapter was given this
        // same list.
        FundsModel item = (FundsModel) this.orders.get(position);
        Intent intent = new Intent(this.activity, FundsDetailedActivity.class);
        intent.putExtra("historyData", item);
        intent.putExtra("historyType", 4);
        intent.putExtra("position", position);
        // The result is delivered to the hosting activity, not to this view, under requestCode
        // 1001.
        this.activity.startActivityForResult(intent, this.requestCode);
    }

    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        // The field is cleared so the next showLoading builds a new dialog.
        this.loadingDialog = null;
    }

    public void finishRefresh(boolean isEmpty, SmartRefreshLayout layout) {
        // An empty page during load-more marks the list as having no more data, which blocks
        // further load-more until resetNoMoreData runs. A pull-to-refresh is closed after a 500 ms
        // delay.
        if (isEmpty) {
            if (layout.isLoading()) {
                layout.finishLoadMoreWithNoMoreData();
            }

            if (layout.isRefreshing()) {
                layout.finishRefresh(500);
            }
        } else {
            if (layout.isLoading()) {
                // A non-empty page closes load-more after 500 ms as a success, with more data
                // still allowed.
                layout.finishLoadMore(500, true, false);
            }

            if (layout.isRefreshing()) {
                layout.finishRefresh(true);
            }
        }

    }

    public final void loadOrders(boolean append, boolean withStatuses) {
        // "All Token" means no token filter
        String tokenFilter = this.token;
        if (this.token.equals("All Token")) {
            tokenFilter = "";
        }

        // Arguments in order are the token, the time window, the status filter, an empty string,
        // the page number and the fixed page size "10".
        ChannelOrderApi.getInstance().fetchOrderList(tokenFilter, this.startTime, this.endTime,
                this.statuses, "", "" + this.pageNo, "10",
                new RequestCallback<ArrayList<BuyOrderInfoData>>() {
                    @Override
                    public void onError(DravadexException error) {
                        // Example: a load-more from page 2 moves pageNo to 3. If that request
                        // fails, pageNo goes back to 2.
                        if (append) {
                            --BuyCryptoOrderPages.this.pageNo;
                        }
                        BuyCryptoOrderPages.this.refreshLayout.finishRefresh();
                        BuyCryptoOrderPages.this.refreshLayout.finishLoadMore(false);
                        BuyCryptoOrderPages.this.dismissLoading();
                        // Rows already on screen stay visible after an error. The empty view
                        // appears only when nothing has loaded.
                        if (BuyCryptoOrderPages.this.orders.size() <= 0) {
                            BuyCryptoOrderPages.this.recyclerView.setVisibility(GONE);
                            BuyCryptoOrderPages.this.emptyView.setVisibility(VISIBLE);
                        }

                    }

                    @Override
                    public void onSuccess(ArrayList<BuyOrderInfoData> result) {
                        BuyCryptoOrderPages.this.dismissLoading();
                        BuyCryptoOrderPages.this.finishRefresh(result.isEmpty(), BuyCryptoOrderPages.this.refreshLayout);
                        if (BuyCryptoOrderPages.this.orderAdapter != null && BuyCryptoOrderPages.this.orders != null) {
                            List<FundsModel> models = new ArrayList();
                            Iterator<BuyOrderInfoData> iterator = result.iterator();

                            while (iterator.hasNext()) {
                                BuyOrderInfoData data = iterator.next();
                                FundsModel model = new FundsModel();
                                // For "Buy" the first line is the fiat amount and the second is
                                // the formatted crypto amount. Any other direction swaps them and
                                // shows "--" for a blank fiat amount. Example: Buy with fiat
                                // amount "100", fiat "USD" and crypto "BTC" gives "100 USD" over
                                // the crypto amount followed by " BTC".
                                String firstLine = data.getDirection().equals("Buy") ?
                                        data.getFiatAmount() + " " + data.getFiat()
                                        : NumberFormatUtils.formatPlainTrimmed(data.getCryptoPlanAmount()) + " " + data.getCrypto();
                                String secondLine = data.getDirection().equals("Buy") ? NumberFormatUtils.formatPlainTrimmed(data.getCryptoPlanAmount()) + " " + data.getCrypto() :
                                        (StringUtils.isBlank(data.getFiatAmount()) ? "--" : data.getFiatAmount()) + " " + data.getFiat();
                                model.setCurrency(firstLine);
                                model.setAmount(data.getCryptoPlanAmount());
                                model.setAllAmountStr(secondLine);
                                model.setTimeStr(DateUtils.formatDate(data.getCreateTime(), "MM-dd HH:mm"));
                                model.setStatus(data.getStatus());
                                model.setDisplayStatus(data.getStatus());
                                model.setCreateTime(data.getCreateTime());
                                model.setUpdateTime(data.getCreateTime());
                                model.setOrderId(data.getOrderId());
                                // The response item stays attached to the row alongside the
                                // formatted fields.
                                model.rawData = data;
                                models.add(model);
                            }

                            if (append) {
                                BuyCryptoOrderPages.this.orders.addAll(models);
                            } else {
                                // A fresh load drops all earlier rows by replacing the list
                                // object.
                                BuyCryptoOrderPages.this.orders = (ArrayList) models;
                            }

                            // On an empty result setItems is not called. The adapter keeps its
                            // previous items but the list is hidden behind the empty view.
                            if (BuyCryptoOrderPages.this.orders.size() > 0) {
                                BuyCryptoOrderPages.this.orderAdapter.setItems(BuyCryptoOrderPages.this.orders);
                                BuyCryptoOrderPages.this.recyclerView.setVisibility(VISIBLE);
                                BuyCryptoOrderPages.this.emptyView.setVisibility(GONE);
                            } else {
                                BuyCryptoOrderPages.this.recyclerView.setVisibility(GONE);
                                BuyCryptoOrderPages.this.emptyView.setVisibility(VISIBLE);
                            }

                        }
                    }
                });
    }

    public void reload(boolean loadMore) {
        // A preset range moves the end of the window to the current time; a custom range keeps
        // its chosen end.
        if (this.days > 0) {
            this.endTime = System.currentTimeMillis();
        }
        // With loadMore true, the pageNo already advanced by onLoadMore is kept and the results
        // are appended.
        if (!loadMore) {
            this.pageNo = 1;
        }

        this.loadOrders(loadMore, this.showStatuses);
    }

    public final void initViews() {
        // Inflating with this as the root attaches the layout's children here. Every findViewById
        // below depends on that.
        inflate(this.activity, LayoutIds.r4, this);
        this.tokenLayout = findViewById(ResourceIds.Ib);
        this.tokenText = findViewById(ResourceIds.ln);
        this.stateLayout = findViewById(ResourceIds.sd);
        this.stateText = findViewById(ResourceIds.jt);
        this.refreshLayout = findViewById(ResourceIds.M4);
        this.recyclerView = findViewById(ResourceIds.we);
        this.emptyText = findViewById(ResourceIds.Qv);
        this.emptyView = findViewById(ResourceIds.L3);
        this.dateLayout = findViewById(ResourceIds.Rb);
        this.dateText = findViewById(ResourceIds.Xn);
        this.contentLayout = findViewById(ResourceIds.Nb);
        this.summaryText = findViewById(ResourceIds.An);
        this.orders = new ArrayList();
        this.orderAdapter = new FundsAdapter(this.activity, this.orders, true, this.type, this);
        // One span in the vertical direction gives a single-column list.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 1, GridLayoutManager.VERTICAL, false));
        this.recyclerView.setAdapter(this.orderAdapter);
        this.tokenLayout.setOnClickListener((view) -> this.onTokenClick(view));
        this.stateLayout.setVisibility(GONE);
        // The starting window comes from the shared time-range helper for the default 30 days, as
        // a start and end pair.
        Pair<Long, Long> range = SpotOrderFilterPopView.getTimeRangeMillis(this.days);
        this.startTime = range.first;
        this.endTime = range.second;
        this.dateLayout.setOnClickListener((view) -> this.onDateClick(view));
        this.stateLayout.setOnClickListener((view) -> this.onStateClick(view));
        this.refreshLayout.setOnRefreshListener((layout) -> this.onRefresh(layout));
        this.refreshLayout.setOnLoadMoreListener((layout) -> this.onLoadMore(layout));
    }

    public final void onTokenClick(View view) {
        this.showTokenDialog();
    }

    public final void onDateClick(View view) {
        this.showDatePicker();
    }

    public final void onStateSelected(int index) {
        // Choosing the label that is already selected is ignored, so it sends no request.
        if (!this.state.equals(((ItemPickerSheet.Item) this.stateOptions.get(index)).text)) {
            this.state = ((ItemPickerSheet.Item) this.stateOptions.get(index)).text;
            this.stateText.setText(this.state);
            this.pageNo = 1;
            this.showLoading();
            this.reload(false);
        }

    }

    public final void onStateClick(View view) {
        // The popup is built once with the current options and a listener that passes the chosen
        // index to onStateSelected.
        if (this.statePopup == null) {
            this.statePopup = new ItemPickerSheet(this.activity, 17);
            this.statePopup.setTitleText(StringIds.cc);
            this.statePopup.showPositions(0, this.stateOptions, (index) -> this.onStateSelected(index));
        }

        this.statePopup.show();
    }

    public final void onRefresh(RefreshLayout layout) {
        this.pageNo = 1;
        // Resetting the no-more-data flag lets load-more run again after a refresh.
        this.refreshLayout.resetNoMoreData();
        this.reload(false);
    }

    public final void onLoadMore(RefreshLayout layout) {
        // The page is advanced before the request. onError undoes this if the request fails.
        ++this.pageNo;
        this.reload(true);
    }
}
