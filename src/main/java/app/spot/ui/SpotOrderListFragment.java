/*
 * Shows the user's spot order history one page at a time, with pull-to-refresh, load-more, and a
 * filter bar for symbol, side and order type, and time range. initViews wires the views, takes the
 * default time range from getTimeRangeMillis(7) and starts the first load. loadOrders builds a
 * query from the filter indexes and the current page. Only the newest request's reply reaches
 * showOrders, which either resets or appends to orders and then advances page. Every filter change
 * and every pull-to-refresh sets page back to 1 before loading.
 */
package app.spot.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.trade.TSpotOrderHistory;
import com.dravadex.pro.bean.trade.TSpotOrderHistoryItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.order.SpotOrderPage;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.dravadex.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.StringUtils;
import perpetual.trade.OrderQuery;
import app.trade.BraviBexApi;
import app.callback.RequestCallback;
import ui2.DravadexSnackbar;
import app.config.cache.MarketInfoCache;
import order.OrderTypes;
import compat.ColorUtil;
import app.ui.ClipboardUtils;

public class SpotOrderListFragment extends SpotOrderPage {

    public View emptyView;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public OrderListAdapter adapter;
    /**
     * The adapter reads this list directly. It is cleared on page 1 and appended to for later
     * pages.
     */
    public final ArrayList<TSpotOrderHistoryItem> orders = new ArrayList<>();
    /**
     * The next page to request, counted from 1. It rises only after a page's rows have been
     * appended.
     */
    public int page = 1;
    /**
     * Taken from the server's total on each reply. showOrders uses it to stop appending.
     */
    public int totalCount = 0;
    public SpotOrderFilterPopView filterView;
    // 中间变量，用于检测用户实际选择的是哪个筛选项
    public int symbolFilter = 0;
    public int sideFilter = 0;
    public int orderTypeFilter = 0;
    // 最近一次变化的筛选项：-1-无，0-类型，1-方向，2-状态，3-方向和状态，4-时间
    public int selectedKind = -1;
    // 时间筛选项
    public long startTime;
    public long endTime;
    /**
     * Incremented for each request. Every callback compares the value it captured and returns
     * early once a newer request has started. For example, if request 3 is sent while request 2 is
     * pending, the reply to 2 is dropped.
     */
    private int loadSeq = 0;

    public SpotOrderListFragment(Context context, int pageType) {
        super(context, pageType);
    }

    /**
     * Callers pass true when nothing more was appended (an empty page, or totalCount already
     * reached). They pass false on an error.
     */
    private void updateRefreshState(boolean noMoreData) {
        // With true, a pending load-more finishes and is flagged as having no more data, so the
        // footer stops asking. A pending refresh finishes after a 500 ms delay. With false, both
        // finish as failed, and the no-more-data flag stays unset.
        if(noMoreData){
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(500);
            }
        }else {
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadMore(500, false, false);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(false);
            }
        }
    }

    /**
     * force shows the loading indicator. Pull gestures pass false because the refresh layout shows
     * its own indicator. The request uses page as it stands, so callers that want a reset set page
     * to 1 first.
     */
    private void loadOrders(boolean force) {
        String symbol = SpotOrderFilterPopView.getSymbol(symbolFilter);
        String side = SpotOrderFilterPopView.getOrderSide(sideFilter);
        // The statuses are fixed in the query below.
        String ordTypes = SpotOrderFilterPopView.getOrderType(orderTypeFilter);
        // 只查询部分成交及已结束状态的订单
        OrderQuery query = new OrderQuery(symbol).setOrdTypes(ordTypes).setSide(side).setOrdStatus("PartiallyFilled,Filled,Deactivated,Canceled,Rejected").setStartTime(startTime).setEndTime(endTime);
        if (force) {
            showLoading();
        }
        final int seq = ++loadSeq;
        BraviBexApi.getInstance().getSpotHistoryOrders(query, page, new RequestCallback<TSpotOrderHistory>() {
            @Override
            public void onSuccess(TSpotOrderHistory data) {
                if (seq != loadSeq) {
                    return;
                }
                // totalCount is set before showOrders so that its append check uses the fresh
                // total.
                totalCount = data.total;
                showOrders(data.rows);
                hideLoading();
            }

            @Override
            public void onError(DravadexException e) {
                if (seq != loadSeq) {
                    return;
                }
                DravadexSnackbar.showError(e.errorMsg);
                // orders and page are left unchanged, so a retry asks for the same page again.
                updateRefreshState(false);
                hideLoading();
            }
        });
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        refreshLayout = view.findViewById(R.id.smartRefresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pull-to-refresh restarts from the first page. Load-more uses page, which
                // showOrders has already advanced.
                page = 1;
                loadOrders(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadOrders(false);
            }
        });
        recyclerView = view.findViewById(R.id.orderRecyclerView);
        adapter = new OrderListAdapter();
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        filterView = view.findViewById(R.id.filterView);
        setupFilter();

        // 默认时间筛选范围
        Pair<Long, Long> times = SpotOrderFilterPopView.getTimeRangeMillis(7);
        startTime = times.first;
        endTime = times.second;

        // 加载数据
        loadOrders(true);
    }

    /**
     * An empty reply only ends the pending gesture. A reply with rows ends it as a success, then
     * replaces the list on page 1 or appends to it on later pages.
     */
    public final void showOrders(List<TSpotOrderHistoryItem> rows) {
        if (rows.isEmpty()) {
            // The empty view replaces the list only when the first page is empty. An empty later
            // page keeps the rows already shown.
            if (page <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            updateRefreshState(true);
            return;
        }

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (refreshLayout.isLoading()) {
            refreshLayout.finishLoadMore(500, true, false);
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh(true);
        }
        // The first page clears the old rows, clears any earlier no-more-data flag so load-more
        // works again, and scrolls to the top.
        if (page == 1) {
            refreshLayout.setNoMoreData(false);
            orders.clear();
            recyclerView.scrollToPosition(0);
        } else {
            // The check runs before adding, so a page that crosses the total is still appended and
            // the next page is refused. For example, with totalCount 40 and 40 orders held, a
            // further page's rows are dropped and no-more-data is set.
            if (orders.size() >= totalCount) {
                updateRefreshState(true);
                return;
            }
        }
        orders.addAll(rows);
        adapter.notifyDataSetChanged();

        // page advances only after rows were added, so a reply that is refused or empty sends the
        // next load to the same page.
        page++;
    }

    @Override
    public View onCreateView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.spot_common_order_layout, container, false);
        initViews(view);
        return view;
    }

    public class OrderListAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.spot_history_order_item, parent, false);
            return new OrderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            TSpotOrderHistoryItem order = orders.get(position);
            context.getResources();
            holder.bind(order);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * The detail button is hidden once, when the holder is created.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView symbolView;
        public TextView typeView;
        public TextView statusView;
        public TextView orderIdView;
        public ImageView copyButton;

        public OrderViewHolder(View itemView) {
            super(itemView);
            symbolView = itemView.findViewById(R.id.symbolView);
            typeView = itemView.findViewById(R.id.typeView);
            statusView = itemView.findViewById(R.id.statusView);
            orderIdView = itemView.findViewById(R.id.orderIdView);
            copyButton = itemView.findViewById(R.id.copyButton);

            itemView.findViewById(R.id.showDetailButton).setVisibility(View.GONE);
        }

        public void bind(TSpotOrderHistoryItem item) {
            symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

            String typeBadge = item.ordType;
            // A type that isBasicType rejects is shown as "Conditional". Any side other than "Buy"
            // in any case, null included, is shown as Sell.
            if (!OrderTypes.isBasicType(typeBadge)) {
                typeBadge = "Conditional";
            }
            if ("Buy".equalsIgnoreCase(item.side)) {
                typeView.setText(String.format("%s %s", typeBadge, "Buy"));
                typeView.setTextColor(ColorUtil.getColor(itemView.getContext(), R.color.buy_color));
                typeView.setBackgroundResource(R.drawable.bg_buy_tag);
            } else {
                typeView.setText(String.format("%s %s", typeBadge, "Sell"));
                typeView.setTextColor(ColorUtil.getColor(itemView.getContext(), R.color.sell_color));
                typeView.setBackgroundResource(R.drawable.bg_sell_tag);
            }
            statusView.setText(item.ordStatus);
            // This is an exact, case-sensitive match. Other statuses, such as PartiallyFilled or
            // Filled, take the buy color.
            if (Arrays.asList("Canceled", "Rejected", "Deactivated").contains(item.ordStatus)) {
                statusView.setTextColor(ColorUtil.getColor(itemView.getContext(), R.color.inactive_status_color));
            } else {
                statusView.setTextColor(ColorUtil.getColor(itemView.getContext(), R.color.buy_color));
            }
            // orderID must be non-null. Only its first 8 characters are shown, and the copy button
            // copies the full ID.
            String id = item.orderID;
            final String fullId = item.orderID;
            if (id.length() > 8) {
                id = id.substring(0, 8);
            }
            orderIdView.setText(id);
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(itemView.getContext(), fullId);
                }
            });

            // The five rows are reused for different fields, depending on the order type.
            View price1Row = itemView.findViewById(R.id.gridRow1);
            View price2Row = itemView.findViewById(R.id.gridRow2);
            View amountRow = itemView.findViewById(R.id.gridRow3);
            View filledRow = itemView.findViewById(R.id.gridRow4);
            View timeRow = itemView.findViewById(R.id.gridRow5);

            MarketInfoCache.getInstance().getBasePrecision(item.symbol);
            int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(item.symbol);

            bindRow(timeRow, R.string.order_time, item.timeStr);
            // Any type other than exactly "Limit" or "Market" uses the four-row form. Its amount
            // row is cumQuoteValue, truncated to the quote precision and followed by the quote
            // currency.
            if (!"Limit".equals(item.ordType) && !"Market".equals(item.ordType)) {
                // 显示四行
                bindRow(price1Row, R.string.label_trigger_price, item.triggerPrice);
                bindRow(price2Row, R.string.title_order_price, item.orderPrice);
                String filledStr = String.format("%s %s", StringUtils.formatTruncatedWithSeparators(item.cumQuoteValue, quotePrecision), item.quoteCurrency);
                bindRow(amountRow, R.string.label_amount_quote, filledStr);
                // The filled row's visibility is set in both branches because holders are
                // recycled. Without this, a limit order's row could stay hidden after the holder
                // last showed a conditional order.
                filledRow.setVisibility(View.GONE);
            } else {
                // 显示 5 行
                bindRow(price1Row, R.string.title_order_price, item.orderPrice);
                bindRow(price2Row, R.string.label_avg_price, item.fillPrice);
                // qtyType must be non-null. "ByBase" chooses the base-currency labels, and any
                // other value chooses the quote-currency labels.
                int amountText = item.qtyType.equals("ByBase") ? R.string.label_amount_base : R.string.label_amount_quote;
                int filledText = item.qtyType.equals("ByBase") ? R.string.label_filled_base : R.string.label_filled_quote;
                bindRow(amountRow, amountText, item.amount);
                bindRow(filledRow, filledText, item.filledAmount);
                filledRow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Every row layout must contain views with the ids label and value.
         */
        public final void bindRow(View row, int labelId, String value) {
            TextView label = row.findViewById(R.id.label);
            TextView v = row.findViewById(R.id.value);
            label.setText(labelId);
            v.setText(value);
        }
    }

    public final void setupFilter() {
        // 显示所有filter
        filterView.setFilterVisibility(true, true, true);
        filterView.setOnSelectListener(new SpotOrderFilterPopView.OnFilterSelectListener() {
            @Override
            public void onFilterSelected(int type, long first, long second) {
                // Callback type 1 carries the symbol, type 2 carries side and order type
                // together, and type 3 carries the start and end time.
                switch (type) {
                    case 1: {
                        // case 1 changes the symbol. Nothing reloads when the same symbol is
                        // chosen again.
                        if (first != symbolFilter) {
                            // 类型发生变化，重置分页并刷新列表
                            page = 1;
                            symbolFilter = (int) first;
                            selectedKind = 0;
                            loadOrders(true);
                        }
                        break;
                    }
                    case 2: {
                        if (first != sideFilter) {
                            sideFilter = (int) first;
                            selectedKind = 1;
                        }
                        if (second != orderTypeFilter) {
                            orderTypeFilter = (int) second;
                            // A change to both side and order type gives 3. A change to order type
                            // alone gives 2. For example, with side going 0 to 1 and order type 0
                            // to 2, selectedKind becomes 1, then 3.
                            selectedKind = selectedKind == 1 ? 3 : 2;
                        }
                        // selectedKind keeps its old value when neither side nor order type
                        // changed. So if the last change was to side or order type, the list still
                        // reloads here.
                        if (selectedKind < 1 || selectedKind > 3) {
                            break;
                        }
                        // 筛选条件发生变化，重置分页并刷新列表
                        page = 1;
                        loadOrders(true);
                        break;
                    }
                    case 3:
                        // 时间筛选项发生变化
                        if (first != startTime || second != endTime) {
                            // case 3 replaces the whole time range and reloads from page 1 when
                            // either end differs.
                            page = 1;
                            startTime = first;
                            endTime = second;
                            selectedKind = 4;
                            loadOrders(true);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(R.string.spot_order_history);
    }
}
