/*
 * Lists transfer history rows in a pull-to-refresh list, ten per page, filtered by a state label
 * and a time range. loadOrders asks WalletRequestManager for the current page using the state key
 * and range held in fields. Its callback either replaces or extends the shared rows list, settles
 * the refresh layout and switches between the list and the empty view. Refresh, load-more, the
 * state picker and the date dialog each change the page, state or time fields and then call
 * loadOrders. OrderHistoryAdapter draws rows from the same list and caches row views in a
 * ViewHolder.
 */
package com.dravadex.pro.ui.main.spot.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsFilterTabs;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ColorRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;

import app.ui.dialogs.DateRangeDialog;
import app.callback.RequestCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.util.DateUtils;
import ui2.DravadexSnackbar;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SpotOrderHistoryActivity extends BaseActivity {

    /**
     * Milliseconds in one day, 86,400,000, used to turn day counts into time spans.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1L);

    public Context context;

    public View emptyView;
    public SmartRefreshLayout refreshLayout;
    public TextView stateFilterView;
    public TextView dateFilterView;
    public ListView listView;
    public OrderHistoryAdapter adapter;

    public ItemPickerSheet statePopup;
    public DateRangeDialog datePopup;

    /**
     * Backing list shared with OrderHistoryAdapter; loadOrders clears it on a fresh load, appends
     * to it on load-more and then notifies the adapter.
     */
    public ArrayList<TransferHistoryData.TransactionRow> rows = new ArrayList<>();
    /**
     * One-based page number sent with each request. Refresh and any filter change reset it to 1,
     * and load-more advances it.
     */
    public int page = 1;
    public String symbol = "BTCUSDT";
    public String initialState = "";
    public String state = "All States";
    public final List<ItemPickerSheet.Item> stateItems = new ArrayList<>();
    /**
     * Label-to-key table for states, filled the first time the state picker opens; until then it
     * is empty and every lookup returns an empty key.
     */
    public List<FundsFilterTabs.FilterTab> states = new ArrayList<>();
    public long startTime;
    public long endTime;
    public int dayCount = 30;
    public int positiveColor;
    public int negativeColor;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SpotOrderHistoryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activitySpotOrderHistory);
        this.context = this;
        this.initialState = state;
        initViews();
    }

    private void initViews() {
        positiveColor = ColorUtil.getColor(context, ColorRes.positive);
        negativeColor = ColorUtil.getColor(context, ColorRes.negative);
        emptyView = findViewById(ResourceIds.emptyView);
        refreshLayout = findViewById(ResourceIds.refreshLayout);
        stateFilterView = findViewById(ResourceIds.stateFilter);
        dateFilterView = findViewById(ResourceIds.dateFilter);
        stateFilterView.setText(state);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout kernel) {
                // Refresh clears the no-more-data mark left by an earlier empty load-more, so
                // paging works again from page 1.
                kernel.resetNoMoreData();
                page = 1;
                loadOrders(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout kernel) {
                // The page is advanced before the request, and onError steps it back if that
                // request fails.
                page++;
                loadOrders(true);
            }
        });
        stateFilterView.setOnClickListener(this::onStateClick);
        dateFilterView.setOnClickListener(this::onDateClick);
        listView = findViewById(ResourceIds.listView);
        adapter = new OrderHistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            }
        });
        // The initial start and end come from SpotOrderFilterPopView.getTimeRangeMillis for
        // dayCount, 30 by default, and the first load starts right away.
        Pair range = SpotOrderFilterPopView.getTimeRangeMillis(dayCount);
        startTime = (Long) range.first;
        endTime = (Long) range.second;
        loadOrders(false);
    }

    /**
     * Settles whichever animation is running, based on whether the latest page was empty. An empty
     * page ends load-more with no more data and ends refresh after 500 ms. A non-empty page ends
     * load-more after 500 ms as a success that still allows more, and ends refresh at once.
     */
    public final void finishRefresh(boolean empty) {
        if (empty) {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(500);
            }
        } else {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(500, true, false);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(true);
            }
        }
    }

    public final void loadOrders(boolean append) {
        // Every request parameter is read from fields when the call is made, so callers set page,
        // state and the range before calling.
        WalletRequestManager.getInstance().getTransferHistory("", page, 10, getStateValue(state), startTime, endTime, 0,
                new RequestCallback<TransferHistoryData>() {
                    @Override
                    public void onError(DravadexException exception) {
                        DravadexSnackbar.showError(exception.errorMsg);
                        // An error is finished as a failed load, and the rows already shown stay
                        // in place. A failed load-more steps the page back so it can be retried.
                        if (append) {
                            page--;
                            refreshLayout.finishLoadMore(false);
                        } else {
                            refreshLayout.finishRefresh(false);
                        }
                    }

                    @Override
                    public void onSuccess(TransferHistoryData data) {
                        if (!append) {
                            rows.clear();
                        }
                        ArrayList<TransferHistoryData.TransactionRow> list = data.getRows();
                        // Emptiness is judged on the returned page, not on the whole list. For
                        // example, with 10 rows shown, a load-more that returns none marks no more
                        // data and keeps the 10 rows.
                        finishRefresh(list.isEmpty());
                        rows.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The empty view shows only when the combined list is empty, so an empty
                        // load-more after earlier rows keeps the list visible.
                        if (rows.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    public final void onStateClick(View view) {
        showStatePopup();
    }

    public final void onDateClick(View view) {
        showDatePopup();
    }

    public final void onStateSelected(int index, ItemPickerSheet.Item item) {
        // Picking the label that is already active does nothing, so no request is sent.
        if (state.equals(stateItems.get(index).text)) {
            return;
        }
        state = stateItems.get(index).text;
        stateFilterView.setText(state);
        page = 1;
        loadOrders(false);
    }

    /**
     * Linear search by label; an unknown label, or All States, yields the empty key.
     */
    private String getStateValue(String stateText) {
        for (FundsFilterTabs.FilterTab tab : states) {
            if (tab.label.equals(stateText)) {
                return tab.key;
            }
        }
        return "";
    }

    public final void showStatePopup() {
        // The picker and its lookup tables are built only once. stateItems holds only the labels
        // of the FundsFilterTabs spot tabs, while states also gets an All States entry with an
        // empty key, so that label still resolves.
        if (statePopup == null) {
            List<FundsFilterTabs.FilterTab> tabs = FundsFilterTabs.getInstance().getSpotStateTabs();
            Iterator<FundsFilterTabs.FilterTab> it = tabs.iterator();
            while (it.hasNext()) {
                stateItems.add(new ItemPickerSheet.Item(0, it.next().label));
            }
            states.addAll(tabs);
            states.add(new FundsFilterTabs.FilterTab("", "All States"));
            statePopup = new ItemPickerSheet(context, 17);
            statePopup.setTitleText(StringRes.stateFilterTitle);
            statePopup.show(stateItems, (idx, item) -> onStateSelected(idx, item));
        }
        statePopup.show();
    }

    public final void showDatePopup() {
        if (datePopup == null) {
            datePopup = new DateRangeDialog(this);
            datePopup.setRangeListener(new DateRangeDialog.RangeSelectListener() {
                @Override
                public void onRangeSelected(int daysCount, long start, long end) {
                    // daysCount > 0 表示最近 N 天，否则使用自选的起止时间
                    if (daysCount > 0) {
                        dayCount = daysCount;
                        dateFilterView.setText(String.format("Last %dD", daysCount));
                        // For a preset, the dialog's start and end are replaced by a range counted
                        // back from now; for example, 7 days gives start = now - 604,800,000 ms.
                        end = System.currentTimeMillis();
                        start = end - (ONE_DAY_MILLIS * daysCount);
                    } else {
                        // The label counts both end days using whole-day integer division: a range
                        // 2.5 days long gives 2 + 1 = 3, shown as 3D.
                        long duration = ((end - start) / ONE_DAY_MILLIS) + 1L;
                        dateFilterView.setText(String.format("%dD", duration));
                    }
                    startTime = start;
                    endTime = end;
                    page = 1;
                    // Clears the no-more-data mark so the new range can page again from page 1.
                    refreshLayout.resetNoMoreData();
                    loadOrders(false);
                }
            });
        }
        datePopup.show();
    }

    /** 列表行 Adapter */
    public class OrderHistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            context.getResources();
            ViewHolder holder;
            // A row view is inflated only when none is recycled, and its child views are cached in
            // a ViewHolder tag; reused views read the holder back instead.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutRes.itemSpotOrderHistory, null);
                holder = new ViewHolder();
                holder.titleView = convertView.findViewById(ResourceIds.itemTitle);
                holder.amountView = convertView.findViewById(ResourceIds.amountText);
                holder.typeView = convertView.findViewById(ResourceIds.typeText);
                holder.timeView = convertView.findViewById(ResourceIds.timeText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TransferHistoryData.TransactionRow row = rows.get(position);
            // The biz code is compared as a double. Only 20005 is drawn with the incoming title, a
            // plus sign and the positive color; every other code is drawn as outgoing, with a
            // minus sign and the negative color.
            if (row.getBizCode() == 20005.0d) {
                holder.titleView.setText(StringRes.transferInTitle);
                holder.amountView.setText("+" + row.getAmountStr() + " " + row.getCurrency());
                holder.amountView.setTextColor(positiveColor);
                holder.typeView.setText(StringRes.transferInType);
            } else {
                holder.titleView.setText(StringRes.transferOutTitle);
                holder.amountView.setText("-" + row.getAmountStr() + " " + row.getCurrency());
                holder.amountView.setTextColor(negativeColor);
                holder.typeView.setText(StringRes.transferOutType);
            }
            // Create time is formatted to the second with the yyyy-MM-dd HH:mm:ss pattern.
            holder.timeView.setText(DateUtils.formatDate(row.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            return convertView;
        }
    }

    /**
     * Holds the four text views of one list row so getView can skip repeated findViewById calls.
     */
    public static class ViewHolder {
        public TextView amountView;
        public TextView timeView;
        public TextView titleView;
        public TextView typeView;
    }
}
