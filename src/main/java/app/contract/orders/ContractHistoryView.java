/*
 * Shows contract order history as a paged pull-to-refresh list filtered by pair, order type,
 * status and time range. initViews wires the refresh layout, list and filter popup, then starts
 * the first load. loadOrders turns the filter fields into an OrderQuery for page pageIndex, and
 * appendOrders merges each response into orders, toggles the empty view and settles the refresh
 * layout through finishRefresh. Pull-to-refresh and filter changes reset pageIndex to 1, while
 * load-more keeps it. A request sequence number lets only the newest response change the list, and
 * OrderListAdapter binds orders into recycled rows.
 */
package app.contract.orders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.bean.trade.ContractHistoryOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase;
import com.dravadex.pro.ui.main.contract.page.OrderTradeRecordsActivity;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.Drawables;
import app.resources.ResourceIdsB;
import app.trade.ContractTradeApi;
import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.ui.ClipboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import appconfig.ExtraKeys;

import order.OrderTypes;
import perpetual.trade.OrderQuery;

import ui2.DravadexSnackbar;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 合约历史委托
 */
public class ContractHistoryView extends PositionModuleBase {

    public OrderSelectPopView selectPopView;
    public ArrayList<ContractHistoryOrderList.ContractHistoryOrderItem> orders = new ArrayList<>();
    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    public View emptyView;
    /**
     * Next page to request, starting at 1. appendOrders increments it after each page it adds, and
     * a refresh or filter change puts it back to 1.
     */
    public int pageIndex = 1;
    /**
     * Incremented for each request. A callback whose captured number no longer matches is ignored,
     * so a slow response for an earlier filter or page cannot overwrite newer results.
     */
    private int requestSeq = 0;
    /**
     * Taken from the total field of the last successful response. On later pages, appendOrders
     * stops adding rows once orders holds at least this many entries.
     */
    public int pageTotal = 0;
    /**
     * Filter values set by the popup: a pair name, empty by default, and two indexes that
     * loadOrders turns into order type and status names.
     */
    public String pairFilter = "";
    public int typeFilter = 0;
    public int statusFilter = 0;
    /**
     * Holds either an epoch-millisecond start or, when below 100, a count of days back from now.
     * loadOrders tells the two apart by that threshold.
     */
    public long startTime = 0;
    /**
     * Upper bound of the query window in epoch milliseconds. It is reset to the current time
     * whenever startTime is a day count.
     */
    public long endTime = 0;
    public OrderListAdapter adapter;
    /**
     * Text colors and tag backgrounds for buy and sell sides, resolved once in initViews and
     * reused for every row.
     */
    public int buyColor, sellColor;
    public int buyBackground, sellBackground;



    public ContractHistoryView(Context activity, int viewType) {
        super(activity, viewType);
    }



    /**
     * Must run before any load, because loadOrders and appendOrders use the refreshLayout,
     * listView, emptyView and adapter assigned here.
     */
    public final void initViews(View root) {
        buyColor = ColorUtil.getColor(context, ColorRes.primary);
        sellColor = ColorUtil.getColor(context, ColorRes.secondary);
        buyBackground = Drawables.buyTagBackground;
        sellBackground = Drawables.sellTagBackground;


        emptyView = root.findViewById(ResourceIds.emptyView);
        refreshLayout = root.findViewById(ResourceIds.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears an earlier no-more-data state so load-more works again once the list is
                // reloaded from the first page.
                refreshLayout.resetNoMoreData();
                pageIndex = 1;
                loadOrders(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more leaves pageIndex as appendOrders last set it, so this requests the
                // following page, without the loading indicator.
                loadOrders(false);
            }
        });

        listView = root.findViewById(ResourceIds.orderList);
        adapter = new OrderListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes orders directly because the adapter shows that list in order.
                // The detail screen receives the order id and its createTime.
                ContractHistoryOrderList.ContractHistoryOrderItem item = orders.get(position);
                context.startActivity(new Intent(context, OrderTradeRecordsActivity.class)
                        .putExtra(ExtraKeys.ID, item.orderID).putExtra(ExtraKeys.pageFrom, item.createTime));
            }
        });

        //过滤器
        initFilter(root);

        // Runs after initFilter so the default window is already set. With startTime still 0, the
        // day-count branch in loadOrders would build a range that starts and ends at the same
        // moment.
        loadOrders(true);

    }


    /**
     * 过滤器
     */
    public void initFilter(View root) {
        // Default window: 30 is below 100, so loadOrders reads it as a day count, e.g. a load at
        // time T queries from T minus 30 days up to T.
        endTime = System.currentTimeMillis();
        startTime = 30;

        selectPopView = root.findViewById(ResourceIds.orderSelectPopView);
        selectPopView.setTypeKind(1);
        selectPopView.setColumnsVisible(true, true, true, true);
        selectPopView.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {
            @Override
            public void onSelect(int index, long start, long end) {
                // Only a real change reloads. Picking the same value again leaves the list and
                // pageIndex untouched.
                boolean changed = false;
                switch (index) {
                    case 1: // pair
                        // For the pair column, start carries an index that OrderSelectPopView maps
                        // to a pair name. For type and status, the cast index itself is stored.
                        String pair = OrderSelectPopView.getPairName((int) start);
                        changed = !pairFilter.equals(pair);
                        pairFilter = pair;
                        break;
                    case 2: // order type
                        changed = typeFilter != (int) start;
                        typeFilter = (int) start;
                        break;
                    case 3: // status
                        changed = statusFilter != (int) start;
                        statusFilter = (int) start;
                        break;
                    case 4: // time range
                        // Any difference in start counts, but end must move by more than 10000 ms.
                        // For example, two ends 4 seconds apart with the same start do not trigger
                        // a reload.
                        changed = Math.abs(startTime - start) > 0 || Math.abs(endTime - end) > 10000;
                        startTime = start;
                        endTime = end;
                        break;
                }
                if (changed) {
                    // A filter change restarts paging and shows the loading indicator, which
                    // pull-to-refresh does not.
                    pageIndex = 1;
                    loadOrders(true);
                }
            }
        });

    }

    public final void loadOrders(boolean showLoading) {
        // Fields are copied to locals so the query reflects the filters as they are at call time.
        String pair = this.pairFilter;
        String orderType = OrderSelectPopView.getOrderTypeName(this.typeFilter);
        String status = OrderSelectPopView.getStatusName(this.statusFilter);
        long startTime = this.startTime;
        long endTime = this.endTime;
        // Day-count case: endTime and its field become now, while this.startTime keeps the count,
        // so each load recomputes a window ending at the current time. For example, 7 gives now
        // minus 7 days.
        if (startTime < 100) {
            //天为单位
            endTime = this.endTime = System.currentTimeMillis();
            startTime = endTime - this.startTime * OrderSelectPopView.ONE_DAY_MILLIS;
        }

        OrderQuery orderQuery = new OrderQuery(pair)
                .setOrdStatus(status)
                .setOrdTypes(orderType)
                .setStartTime(startTime)
                .setEndTime(endTime);
        if (showLoading) {
            showLoading();
        }
        // The captured seq is checked in both callbacks, so any later call to loadOrders makes
        // this request stale.
        final int seq = ++requestSeq;
        ContractTradeApi.getInstance().getContractHistoryOrders(orderQuery, pageIndex, new RequestCallback<ContractHistoryOrderList>() {
            @Override
            public void onSuccess(ContractHistoryOrderList contractHistoryOrderList) {
                if (seq != requestSeq) {
                    return;
                }
                // Stored before appending because appendOrders compares orders.size() against it.
                pageTotal = contractHistoryOrderList.total;
                appendOrders(contractHistoryOrderList.rows);
                hideLoading();
            }

            @Override
            public void onError(DravadexException exception) {
                if (seq != requestSeq) {
                    return;
                }
                DravadexSnackbar.showError(exception.errorMsg);
                // Both finish calls report failure, so whichever gesture is active, refresh or
                // load-more, stops its animation.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                hideLoading();
            }
        });
    }


    /**
     * 追加数据
     */
    public final void appendOrders(ArrayList<ContractHistoryOrderList.ContractHistoryOrderItem> rows) {
        // An empty first page shows the empty view. On later pages the existing rows stay, and
        // load-more is closed as exhausted.
        if (rows.isEmpty()) {
            if (pageIndex <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            finishRefresh(true);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Ends an active refresh or load-more as successful, with more data still possible.
        finishRefresh(false);
        // The first page replaces the list: the no-more-data flag is cleared, old rows are removed
        // and the list scrolls to the top.
        if (pageIndex == 1) {
            refreshLayout.setNoMoreData(false);
            orders.clear();
            listView.smoothScrollToPosition(0);
        } else {
            // On a later page, if orders already holds pageTotal or more entries, the new rows are
            // dropped and load-more is closed as exhausted.
            if (orders.size() >= pageTotal) {// 没有更多数据
                finishRefresh(true);
                return;
            }
        }

        orders.addAll(rows);
        adapter.notifyDataSetChanged();
        // Advanced only after rows are added, so the next load-more asks for the page after this
        // one. For example, after page 1 is shown, pageIndex is 2.
        pageIndex++;


    }

    /**
     * With noData true, load-more ends in the no-more-data state and a refresh ends after a 500 ms
     * delay. With false, load-more ends successfully after 500 ms without that flag, and a refresh
     * ends successfully at once.
     */
    public final void finishRefresh(boolean noData) {
        if (noData) {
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


    @Override
    public View onCreateView(ViewGroup container) {
        // Inflated without attaching to the container. initViews binds the views and starts the
        // first load before the view is returned.
        View contentView = LayoutInflater.from(context).inflate(ResourceIdsB.historyOrderPage, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(ResourceIds2.historyOrderTitle);
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. Each of the five row fields
     * holds a label and value pair filled by bindText.
     */
    public static class OrderViewHolder {
        public TextView symbolText;
        public TextView sideText;
        public TextView timeText;
        public TextView orderIdText;
        public ImageView copyButton;
        public View rowOrderType;
        public View rowFilled;
        public View rowOrderPrice;
        public View rowTriggerPrice;
        public View rowStatus;
    }

    /**
     * Binds orders to the ListView. Item ids are positions, so they change whenever the list is
     * reloaded.
     */
    public class OrderListAdapter extends BaseAdapter {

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
        public View getView(int position, View view, ViewGroup viewGroup) {
            OrderViewHolder viewHolder;
            context.getResources();

            // A row is inflated only when no recycled view is offered. The holder is stored as the
            // view tag, and the unused rows are hidden once here, since no later code shows them
            // again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(ResourceIdsB.historyOrderItem, null);
                viewHolder = new OrderViewHolder();
                viewHolder.symbolText = view.findViewById(ResourceIds.symbolText);
                viewHolder.sideText = view.findViewById(ResourceIds.sideText);
                viewHolder.timeText = view.findViewById(ResourceIds.timeText);
                viewHolder.orderIdText = view.findViewById(ResourceIds.orderIdText);
                viewHolder.copyButton = view.findViewById(ResourceIds.copyButton);

                // Holder fields are listed in the order of labelRes and values below (order
                // type, filled, order price, trigger, status).
                viewHolder.rowOrderType = view.findViewById(ResourceIds.rowOrderType);
                viewHolder.rowFilled = view.findViewById(ResourceIds.rowFilled);
                viewHolder.rowOrderPrice = view.findViewById(ResourceIds.rowOrderPrice);
                viewHolder.rowTriggerPrice = view.findViewById(ResourceIds.rowTriggerPrice);
                viewHolder.rowStatus = view.findViewById(ResourceIds.rowStatus);

                //隐藏不需要的
                view.findViewById(ResourceIds.extraHeaderRow).setVisibility(View.GONE);
                view.findViewById(ResourceIds.extraInfoRow).setVisibility(View.GONE);
                view.findViewById(ResourceIds.rowExtraStart).setVisibility(View.GONE);
                view.findViewById(ResourceIds.rowExtraEnd).setVisibility(View.GONE);
                view.findViewById(ResourceIds.extraFooterRow).setVisibility(View.GONE);

                view.setTag(viewHolder);
            } else {
                viewHolder = (OrderViewHolder) view.getTag();
            }

            ContractHistoryOrderList.ContractHistoryOrderItem item = orders.get(position);

            viewHolder.symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

            // isBuy picks the color and the tag background, while the side text is built from
            // side, posSide and execInst together.
            boolean buy = item.isBuy();
            viewHolder.sideText.setText(BaseContractOrderItem.getSideStr(item.side, item.posSide, item.execInst));
            viewHolder.sideText.setTextColor(buy ? buyColor : sellColor);
            viewHolder.sideText.setBackgroundResource(buy ? buyBackground : sellBackground);


            String createdTime = item.timeStr;
            viewHolder.timeText.setText(createdTime);
            String orderId = item.orderID;
            // Only the first 8 characters are shown; the copy button copies the full orderID.
            if (orderId.length() > 8) {
                orderId = orderId.substring(0, 8);
            }
            viewHolder.orderIdText.setText(orderId);

            // The loop below pairs these three lists by index, so the trigger row sits at index 3
            // in each.
            List<View> rowViews = Arrays.asList(
                    viewHolder.rowOrderType,
                    viewHolder.rowFilled,
                    viewHolder.rowOrderPrice,
                    viewHolder.rowTriggerPrice,
                    viewHolder.rowStatus
            );

            List<Integer> labelRes = Arrays.asList(
                    ResourceIds2.orderType,//order type
                    ResourceIds2.filledAmount,//filled/quantity
                    ResourceIds2.orderPrice,//order price
                    ResourceIds2.triggerPrice,//Trigger price
                    ResourceIds2.orderStatus//status
            );

            // The filled row reads cumQty, a slash, then the order quantity. A label resource
            // replaces the quantity when orderQty is 0.
            List<String> values = Arrays.asList(
                    OrderTypes.normalizeOrderType(item.ordType),//order type
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(item.cumQty))
                            + "/" + (item.orderQty == 0 ? context.getResources().getString(ResourceIds2.zeroQuantityLabel) : StringUtils.addThousandsSeparators(item.orderQtyStr)),
                    item.fillOrderPriceStr,
                    item.triggerPriceStr,
                    item.ordStatus
            );
            for (int j = 0; j < rowViews.size(); j++) {
                View rowView = rowViews.get(j);
                // Visibility is set on every bind, in both branches, because a recycled row may
                // still carry the previous order's state.
                if (j == 3 && !OrderTypes.isConditionalType(item.ordType)) {
                    //trigger price only displays for conditional orders
                    rowView.setVisibility(View.GONE);
                    continue;
                }
                rowView.setVisibility(View.VISIBLE);
                bindText(rowViews.get(j), labelRes.get(j), values.get(j));
            }


            // The listener is replaced on every bind, so a recycled row copies the full id of the
            // order it now shows, not the order it was created for.
            viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardUtils.copyText(context, item.orderID);
                }
            });

            return view;
        }

        /**
         * Each row layout holds its own rowLabel and rowValue views, so both lookups search only
         * inside itemView.
         */
        public final void bindText(View itemView, int resId, String value) {
            TextView nameText = itemView.findViewById(ResourceIds.rowLabel);
            nameText.setText(resId);
            TextView valueText = itemView.findViewById(ResourceIds.rowValue);
            valueText.setText(value);
        }

    }
}
