/*
 * Shows one tab of contract order fill history as a paged, pull-to-refresh list. onCreateView
 * inflates the layout, and initViews wires the refresh layout, list adapter and filter view before
 * firing the first request. requestOrders builds an OrderQuery from the symbol, tab kind, status
 * and time-window fields. Its callback hands rows to applyOrders, which grows the shared orders
 * list and advances page, and OrderAdapter renders that same list. Filter selections and pull
 * refreshes reset page to 1 before requesting, load-more reuses the page already advanced, and a
 * sequence counter lets only the newest response touch the views.
 */
package app.contract.orders;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import ui2.DravadexSnackbar;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.trade.ContractTradeApi;
import app.ui.ClipboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.bean.trade.ContractTradeOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import perpetual.trade.OrderQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderListFragment extends PositionModuleBase {

    /**
     * Rows rendered by OrderAdapter; cleared when a first page arrives and appended to by later
     * pages.
     */
    public ArrayList<ContractTradeOrderList.ContractTradeOrderItem> orders = new ArrayList<>();
    /**
     * Next 1-based page to request. applyOrders increments it only after appending a non-empty
     * page, so a failed or empty response leaves it unchanged and the next load-more asks for the
     * same page again.
     */
    public int page = 1;
    /**
     * Total row count from the latest accepted response; applyOrders compares orders.size()
     * against it to decide when paging ends.
     */
    public int total = 0;
    /**
     * Incremented per request; each callback compares its captured value with this field and drops
     * itself when a newer request has been issued since.
     */
    private int requestSeq = 0;

    /**
     * Symbol passed to OrderQuery; replaced through the pair filter via getPairName.
     */
    public String selectedSymbol = "";

    /**
     * Status filter index, turned into the query's status string by getStatusName.
     */
    public int filterIndex = 0;
    /**
     * Either a day count (below 100) or an absolute start in milliseconds, as interpreted by
     * requestOrders; setupFilter starts it at 30.
     */
    public long startTime = 0;
    /**
     * End of the query window in milliseconds; in day-count mode requestOrders overwrites it with
     * the current time on every request.
     */
    public long endTime = 0;

    public OrderSelectPopView filterView;

    /**
     * Resolved once in initViews so getView does not look colours up for each row.
     */
    public int buyColor;
    public int sellColor;
    public int buyBackgroundRes;
    public int sellBackgroundRes;

    /**
     * Shown in place of listView when the first page comes back empty.
     */
    public View emptyView;
    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    public OrderAdapter adapter;

    public OrderListFragment(Context context, int tabIndex) {
        super(context, tabIndex);
    }

    /**
     * Builds the query from the current filter fields and requests the current page. showLoading
     * is false for pull gestures, whose own indicator already shows progress.
     */
    private void requestOrders(boolean showLoading) {
        String symbol = this.selectedSymbol;
        String type = OrderSelectPopView.getTradeKindName(tabIndex);

        String status = OrderSelectPopView.getStatusName(filterIndex);
        // 小于 100 时 startTime 表示天数，从当前时间往前推算
        long startTime = this.startTime;

        // Worked example: with the default field value 30, endTime becomes now and the local
        // startTime becomes now minus 30 times ONE_DAY_MILLIS. The field keeps 30, so each later
        // request slides the window forward to the current time.
        if (startTime < 100L) {
            endTime = System.currentTimeMillis();
            startTime = endTime - this.startTime * OrderSelectPopView.ONE_DAY_MILLIS;
        }

        OrderQuery query = new OrderQuery(symbol)
                .setOrdStatus(status)
                .setOrdTypes(type)
                .setStartTime(startTime)
                .setEndTime(endTime)
                .setClientTag("/service-perpetual/perp-trading/trade");

        if (showLoading) {
            showLoading();
        }

        // Example: a pull refresh issues seq 3, then a filter change issues seq 4 before 3
        // answers. When 3 arrives, requestSeq is 4, so it returns without touching the views or
        // total.
        final int seq = ++requestSeq;
        ContractTradeApi.getInstance().getContractTradeOrdersPage(query, page, new RequestCallback<ContractTradeOrderList>() {
            @Override
            public void onError(DravadexException error) {
                if (seq != requestSeq) {
                    return;
                }
                DravadexSnackbar.showError(error.errorMsg);
                // Both finishers are called with failure because the request may have come from
                // either gesture. page is not advanced, so a retry fetches the same page.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                hideLoading();
            }

            @Override
            public void onSuccess(ContractTradeOrderList content) {
                if (seq != requestSeq) {
                    return;
                }
                // total is stored before applyOrders because its end-of-data check reads it.
                total = content.total;
                applyOrders(content.rows);
                hideLoading();
            }
        });
    }

    /**
     * Merges one response page into orders and settles whichever refresh-layout gesture is
     * running.
     */
    private void applyOrders(ArrayList<ContractTradeOrderList.ContractTradeOrderItem> nodes) {
        // An empty page ends paging. The empty view replaces the list only for a first page, so an
        // empty later page keeps the rows already shown.
        if (nodes.isEmpty()) {
            if (page <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            updateRefreshState(true);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        updateRefreshState(false);

        // A first page replaces the list: the no-more-data flag is cleared so load-more works
        // again, and the list scrolls back to the top.
        if (page == 1) {
            refreshLayout.setNoMoreData(false);
            orders.clear();
            listView.smoothScrollToPosition(0);
        } else if (orders.size() >= total) {
            updateRefreshState(true);
            return;
        }
        orders.addAll(nodes);
        adapter.notifyDataSetChanged();
        // Advanced only after rows were appended, so the next load-more requests the following
        // page.
        page++;
    }

    /**
     * With isEnd, load-more is marked as having no more data and refresh closes after a 500 ms
     * delay. Otherwise, load-more closes after 500 ms as successful with more data still
     * available, and refresh closes successfully at once.
     */
    private void updateRefreshState(boolean isEnd) {
        if (isEnd) {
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

    /**
     * Sets up colours, list and gesture listeners, then the filter, then the first request.
     * setupFilter must run before requestOrders because it sets the default time window the query
     * reads.
     */
    private void initViews(View root) {
        /* colors */
        buyColor = ContextCompat.getColor(context, ColorRes.color_buy);
        sellColor = ContextCompat.getColor(context, ColorRes.color_sell);

        buyBackgroundRes = DrawableIds.bg_buy;
        sellBackgroundRes = DrawableIds.bg_sell;

        emptyView = root.findViewById(ResourceIds.empty_view);
        refreshLayout = root.findViewById(ResourceIds.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refresh restarts at page 1 and clears the no-more-data flag so load-more
                // is enabled again.
                refreshLayout.resetNoMoreData();
                page = 1;
                requestOrders(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more requests the current page, which applyOrders already advanced past the
                // last appended page.
                requestOrders(false);
            }
        });

        listView = root.findViewById(ResourceIds.list_view);
        adapter = new OrderAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        setupFilter(root);
        requestOrders(true);
    }

    /**
     * Sets a 30-day default window and attaches the filter listener. Each selection updates one
     * filter field and re-requests from page 1 only if that field actually changed.
     */
    public void setupFilter(View root) {
        endTime = System.currentTimeMillis();
        startTime = 30;                                       // 30天

        filterView = root.findViewById(ResourceIds.filter_view);  // 找到你的筛选视图
        filterView.setTypeKind(2);
        filterView.setColumnsVisible(true, true, false, true);
        filterView.setType(tabIndex);
        // type picks the field: 1 symbol, 2 trade kind (tabIndex), 3 status, and 4 time window,
        // with value as the start and selectedEndTime as the end.
        filterView.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {
            @Override
            public void onSelect(int type, long value, long selectedEndTime) {
                boolean isDirty = false;
                switch (type) {
                    case 1: {
                        int txPairIndex = (int) value;
                        String pair = OrderSelectPopView.getPairName(txPairIndex);
                        if (!selectedSymbol.equals(pair)) {
                            isDirty = true;
                        }
                        selectedSymbol = pair;
                    }
                break;
                    case 2:{
                        int txTypeIndex = (int) value;
                        if(tabIndex != txTypeIndex) {
                            isDirty = true;
                        }
                    // requestOrders passes tabIndex to getTradeKindName, so this changes the order
                    // kind queried for this tab.
                    tabIndex = txTypeIndex;
                }
                break;
                    case 3: {
                        int txStatusIndex = (int) value;
                        if (filterIndex != txStatusIndex) {
                            isDirty = true;
                        }
                        filterIndex = txStatusIndex;
                    }
                break;
                    case 4: {
                        // Any change to the start counts, but an end within 10000 ms of the stored
                        // one is treated as equal. Example: a stored end of 1000000 and a new end
                        // of 1008000 differ by 8000, so reselecting the same start does not
                        // refetch.
                        if (Math.abs(OrderListFragment.this.startTime - value) > 0 || Math.abs(OrderListFragment.this.endTime - selectedEndTime) > 10000) {
                            isDirty = true;
                        }
                        // The stored value is whatever the filter sent; requestOrders later reads
                        // values below 100 as a day count.
                        OrderListFragment.this.startTime = value;
                        OrderListFragment.this.endTime = selectedEndTime;
                    }
                break;
                }
                // Any real filter change restarts paging at page 1 with the loading indicator
                // shown.
                if (isDirty) {
                    page = 1;
                    requestOrders(true);
                }
            }
        });
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // Inflated without attaching to parent; initViews also sends the first request.
        View root = LayoutInflater.from(context).inflate(LayoutIds.order_list, parent, false);
        initViews(root);
        return root;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(StringIds.trade_list_title);
    }

    /*  adapter  */
    public class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = OrderListFragment.this.context;
            Resources res = context.getResources();

            OrderRowHolder holder;
            // Views this list never uses are hidden once at inflation. Recycled rows keep that
            // state, and the holder stored as the tag is read back on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutIds.item_order, null);

                holder = new OrderRowHolder();
                holder.symbolText = convertView.findViewById(ResourceIds.tv_symbol);
                holder.sideText = convertView.findViewById(ResourceIds.tv_side);
                holder.timeText = convertView.findViewById(ResourceIds.tv_time);
                holder.idText = convertView.findViewById(ResourceIds.tv_order_id);
                holder.copyIcon = convertView.findViewById(ResourceIds.iv_copy);
                holder.shareIcon = convertView.findViewById(ResourceIds.iv_share);
                holder.shareIcon.setVisibility(View.GONE);
                holder.lineOne = convertView.findViewById(ResourceIds.line_one);
                holder.lineTwo = convertView.findViewById(ResourceIds.line_two);
                holder.lineThree = convertView.findViewById(ResourceIds.line_three);
                holder.lineFour = convertView.findViewById(ResourceIds.line_four);
                holder.lineFive = convertView.findViewById(ResourceIds.line_five);
                holder.lineSix = convertView.findViewById(ResourceIds.line_six);
                holder.lineSeven = convertView.findViewById(ResourceIds.line_seven);
                holder.lineFive.setVisibility(View.GONE); 
                convertView.findViewById(ResourceIds.tv_extra).setVisibility(View.GONE); 
                convertView.findViewById(ResourceIds.extra_view).setVisibility(View.GONE); 
                convertView.findViewById(ResourceIds.btn_close).setVisibility(View.GONE);
                convertView.findViewById(ResourceIds.btn_detail).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (OrderRowHolder) convertView.getTag();
            }
            
            ContractTradeOrderList.ContractTradeOrderItem order = orders.get(position);
            holder.symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));

            // Side text colour and badge background both follow isBuy, using the values resolved
            // in initViews.
            boolean isBuy = order.isBuy();
            holder.sideText.setText(BaseContractOrderItem.getSideStr(order.side, order.posSide, order.execInst));
            holder.sideText.setTextColor(isBuy ? buyColor : sellColor);
            holder.sideText.setBackgroundResource(isBuy ? buyBackgroundRes : sellBackgroundRes);

            holder.timeText.setText(order.timeStr);

            // lines, keys and values are paired by index and must keep the same length and order,
            // because the loop reads all three with the index of lines. lineFive is bound too,
            // although it stays hidden.
            List<View> lines = Arrays.asList(holder.lineOne, holder.lineTwo, holder.lineThree, holder.lineFour, holder.lineFive, holder.lineSix, holder.lineSeven);
            List<Integer> keys = Arrays.asList(StringIds.trade_type, StringIds.exec_price, StringIds.exec_qty, StringIds.exec_value, StringIds.fee_rate, StringIds.exec_fee, StringIds.order_type);
            MarketInfoCache instance = MarketInfoCache.getInstance();
            int priceScale = instance.getPricePrecision(order.symbol);
            int quoteScale = instance.getQuotePrecision(order.symbol);
            int baseScale = instance.getBasePrecision(order.symbol);
            boolean isInverse = instance.isInversePerpetual(order.symbol);
            // Exec value uses base precision for inverse perpetuals and quote precision otherwise.
            // Quantity and fee are printed plain and trimmed without rounding. A null or empty
            // ordType shows "--".
            List<String> values = Arrays.asList(order.tradeType,
                    StringUtils.formatRoundedWithSeparators(order.execPrice, priceScale),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(order.execQty)),
                    StringUtils.formatRoundedWithSeparators(order.execValue, isInverse ? baseScale : quoteScale),
                    order.feeRateStr,
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(order.execFee)),
                    (order.ordType == null || order.ordType.isEmpty()) ? "--" : order.ordType);
            for (int i = 0; i < lines.size(); i++) {
                bindText(lines.get(i), keys.get(i), values.get(i));
            }

            // 如果是 Funding 类型，隐藏最后一项
            lines.get(lines.size() - 1).setVisibility(order.isFundingType() ? View.GONE : View.VISIBLE);

            // Set again on every bind. It copies the row's full ID (execID, else clOrdID), not the
            // shortened one that the ID view shows.
            holder.copyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardUtils.copyText(context, order.execID != null ? order.execID : order.clOrdID);
                }
            });
            // The ID view shows execID, or clOrdID when execID is null, cut to its first 8
            // characters. A 12-character ID therefore shows only its first 8.
            String idText = order.execID;
            if (idText == null) {
                idText = order.clOrdID;
            }
            if (idText.length() > 8) {
                idText = idText.substring(0, 8);
            }
            holder.idText.setText(idText);

            holder.shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DravadexSnackbar.showError("Share !!!");
                }
            });
            return convertView;
        }

        /**
         * Each line view holds a tv_label and a tv_value. key is a string resource id set on the
         * label, and value is set as plain text.
         */
        public final void bindText(View view, int key, String value) {
            ((TextView) view.findViewById(ResourceIds.tv_label)).setText(key);
            ((TextView) view.findViewById(ResourceIds.tv_value)).setText(value);
        }
    }

    /**
     * Caches a row's views in the row tag so getView looks them up only once per inflated row.
     */
    public static class OrderRowHolder {
        public TextView symbolText;
        public TextView sideText;
        public TextView timeText;
        public TextView idText;
        public ImageView copyIcon;
        public ImageView shareIcon;

        public View lineOne;
        public View lineTwo;
        public View lineThree;
        public View lineFour;
        public View lineFive;
        public View lineSix;
        public View lineSeven;
    }
}
