/*
 * Shows the user's spot trade history as a paged, filterable list inside a page of the parent
 * order-page class. onCreateView inflates the layout, and bindViews wires the refresh layout,
 * adapter and filter view, sets a default time range and sends the first request. Every load goes
 * through loadOrders, which builds a query from the current filter fields and tags it with
 * requestSeq. onOrdersLoaded then appends the page or shows the empty view, and updateLoadingState
 * closes the refresh or load-more animation. The nested ItemAdapter reads the page's items list,
 * and ItemViewHolder fills one trade row.
 */
package app.spot.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.trade.BraviBexApi;
import app.ui.ClipboardUtils;

import com.dravadex.pro.manager.trade.model.BraviBexList;
import com.dravadex.pro.manager.trade.model.BraviBexListItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import perpetual.trade.OrderQuery;

import ui2.DravadexSnackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of spot trades with symbol, side/order-type and time-range filters. pageNo always
 * names the next page to request. It starts at 1, is reset to 1 by pull-to-refresh and by every
 * filter change, and advances only after a non-empty page is appended.
 */
public class SpotOrderPage extends com.dravadex.pro.ui.main.spot.order.SpotOrderPage {
  /**
   * Package-private. It drives both pull-to-refresh and load-more, and its isLoading and
   * isRefreshing flags tell the response handlers which animation to close.
   */
  SmartRefreshLayout refreshLayout;
  private View emptyView;
  private RecyclerView recyclerView;

  /**
   * Rows accumulated across pages. They are cleared only when page 1 returns data, so an empty
   * page 1 leaves the old rows in the adapter while the empty view hides the list.
   */
  private final ArrayList<BraviBexListItem> items = new ArrayList<>();
  private int pageNo = 1;
  /** Increases with every request; only the response to the latest request is applied. */
  private int requestSeq = 0;
  private ItemAdapter adapter;
  private SpotOrderFilterPopView filterView;

  /**
   * Selection positions in the filter view, all starting at 0. The filter view's static getters
   * turn them into the symbol, side and order-type values of the query.
   */
  private int symbolFilter = 0;
  private int sideFilter = 0;
  private int orderTypeFilter = 0;
  /**
   * Records the last filter that changed: 0 symbol, 1 side, 2 order type, 3 side and order type
   * together, 4 time range. It is -1 before any change.
   */
  private int listMode = -1;
  /**
   * Millisecond bounds of the time filter. bindViews sets them from
   * SpotOrderFilterPopView.getTimeRangeMillis(7) before the first load.
   */
  private long startTime;
  private long endTime;

  public SpotOrderPage(Context context, int pageType) {
    super(context, pageType);
  }

  /**
   * Ends the running refresh or load-more. Callers pass true when a page came back empty or the
   * list already holds total rows, and false after a failed request.
   */
  private void updateLoadingState(boolean noMoreData) {
    // When there is no more data, load-more closes in its no-more-data state so it stops firing,
    // and a running refresh ends after 500 ms.
    if (noMoreData) {
      if (refreshLayout.isLoading()) {
        refreshLayout.finishLoadMoreWithNoMoreData();
      }
      if (refreshLayout.isRefreshing()) {
        refreshLayout.finishRefresh(500);
      }
      return;
    }

    // After a failure, load-more ends after 500 ms as unsuccessful without the no-more-data flag,
    // so the user can pull again, and refresh ends as unsuccessful.
    if (refreshLayout.isLoading()) {
      refreshLayout.finishLoadMore(500, false, false);
    }
    if (refreshLayout.isRefreshing()) {
      refreshLayout.finishRefresh(false);
    }
  }

  /**
   * Requests page pageNo with the current filters and time range. showLoading is true for the
   * first load and filter changes, and false for pull gestures, which have their own animation.
   */
  private void loadOrders(boolean showLoading) {
    String symbol = SpotOrderFilterPopView.getSymbol(this.symbolFilter);
    String side = SpotOrderFilterPopView.getOrderSide(this.sideFilter);
    String ordTypes = SpotOrderFilterPopView.getOrderType(this.orderTypeFilter);
    OrderQuery query = new OrderQuery(symbol).setOrdTypes(ordTypes).setSide(side).setStartTime(this.startTime).setEndTime(this.endTime);
    if (showLoading) {
      showLoading();
    }

    // Each request captures its sequence number, and callbacks for an older number are dropped.
    // After two quick filter changes only the second response updates the list or shows an error.
    final int request = ++requestSeq;
    BraviBexApi.getInstance().getSpotTrades(query, pageNo, new RequestCallback<BraviBexList>() {
      @Override
      public void onSuccess(BraviBexList response) {
        if (request != requestSeq) {
          return;
        }
        onOrdersLoaded(response.total, response.rows);
        hideLoading();
      }

      @Override
      public void onError(DravadexException e) {
        if (request != requestSeq) {
          return;
        }
        DravadexSnackbar.showError(e.errorMsg);
        updateLoadingState(false);
        hideLoading();
      }
    });
  }

  private void bindFilterListener() {
    this.filterView.setFilterVisibility(true, true, true);
    this.filterView.setOnSelectListener(new SpotOrderFilterPopView.OnFilterSelectListener() {
      @Override
      public void onFilterSelected(int filterType, long first, long second) {
        // 1: symbol, 2: side and order type, 3: time range
        if (filterType == 3) {
          // Picking the range already in use sends no request.
          if (first == startTime && second == endTime) {
            return;
          }
          pageNo = 1;
          startTime = first;
          endTime = second;
          listMode = 4;
          loadOrders(true);
        } else if (filterType == 2) {
          // Both fields are compared before any reload. If side and order type change in one
          // selection, listMode ends at 3 and one request is sent.
          if (first != sideFilter) {
            sideFilter = (int) first;
            listMode = 1;
          }
          if (second != orderTypeFilter) {
            orderTypeFilter = (int) second;
            listMode = listMode == 1 ? 3 : 2;
          }
          if (listMode >= 1 && listMode <= 3) {
            pageNo = 1;
            loadOrders(true);
          }
        } else if (filterType == 1) {
          // Only a different symbol resets paging and reloads.
          if (first != symbolFilter) {
            pageNo = 1;
            symbolFilter = (int) first;
            listMode = 0;
            loadOrders(true);
          }
        }
      }
    });
  }

  private void bindViews(View root) {
    emptyView = root.findViewById(ResourceIds.emptyView);
    refreshLayout = root.findViewById(ResourceIds.refreshLayout);
    // Refresh restarts at page 1 without the loading overlay. Load-more keeps pageNo, which
    // onOrdersLoaded advanced after the last appended page.
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout layout) {
        pageNo = 1;
        loadOrders(false);
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(RefreshLayout layout) {
        loadOrders(false);
      }
    });
    recyclerView = root.findViewById(ResourceIds.recyclerView);
    adapter = new ItemAdapter();
    recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
    recyclerView.setAdapter(adapter);

    filterView = root.findViewById(ResourceIds.filterView);
    bindFilterListener();
    // The first request, sent just below, already uses this default range.
    Pair<Long, Long> dateRange = SpotOrderFilterPopView.getTimeRangeMillis(7);
    startTime = dateRange.first;
    endTime = dateRange.second;
    loadOrders(true);
  }

  /**
   * Worked case: total 45 with 20 rows per page. Page 1 clears and adds 20 (pageNo 2), page 2 adds
   * 20 (pageNo 3), and page 3 adds 5 (pageNo 4). If a later page still returns rows while items
   * already holds 45, they are not appended and load-more is closed.
   */
  private void onOrdersLoaded(int total, List<BraviBexListItem> orders) {
    // An empty page shows the empty view only on page 1. An empty later page keeps the list and
    // just stops load-more.
    if (orders.isEmpty()) {
      if (pageNo <= 1) {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
      }
      updateLoadingState(true);
      return;
    }

    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);
    // Both animations are closed as successful before the rows are merged.
    if (refreshLayout.isLoading()) {
      refreshLayout.finishLoadMore(500, true, false);
    }
    if (refreshLayout.isRefreshing()) {
      refreshLayout.finishRefresh(true);
    }

    if (pageNo == 1) {
      // Page 1 re-enables load-more, which an earlier no-more-data state had switched off. It also
      // replaces the old rows and scrolls back to the top.
      refreshLayout.setNoMoreData(false);
      items.clear();
      recyclerView.scrollToPosition(0);
    } else if (items.size() >= total) {
      updateLoadingState(true);
      return;
    }

    items.addAll(orders);
    adapter.notifyDataSetChanged();
    pageNo = pageNo + 1;
  }

  @Override
  public View onCreateView(ViewGroup parent) {
    View root = LayoutInflater.from(context).inflate(LayoutIds.pageSpotTrades, parent, false);
    bindViews(root);
    return root;
  }

  @Override
  public CharSequence getTitle() {
    return context.getString(StringIds.spotTradesTitle);
  }

  /**
   * Static holder that fills one trade row from a list item and needs no page state.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder {
    private TextView symbolText;
    private TextView sideText;
    private TextView hiddenText;
    private TextView timeText;
    private TextView idText;
    private ImageView copyIcon;

    public ItemViewHolder(View itemView) {
      super(itemView);
      symbolText = itemView.findViewById(ResourceIds.symbolText);
      sideText = itemView.findViewById(ResourceIds.sideText);
      hiddenText = itemView.findViewById(ResourceIds.extraText);
      // For trade rows the extra text is hidden and its group is shown on every created holder.
      hiddenText.setVisibility(View.GONE);
      itemView.findViewById(ResourceIds.extraGroup).setVisibility(View.VISIBLE);
      timeText = itemView.findViewById(ResourceIds.timeText);
      idText = itemView.findViewById(ResourceIds.idText);
      copyIcon = itemView.findViewById(ResourceIds.copyIcon);
    }

    private void setLabelValue(View row, int titleRes, String value) {
      TextView title = row.findViewById(ResourceIds.labelTitle);
      TextView content = row.findViewById(ResourceIds.labelValue);
      title.setText(titleRes);
      content.setText(value);
    }

    /**
     * Order types other than Market and Limit are shown as Conditional. Side colors are resolved
     * from the row's context on each bind.
     */
    public void bind(BraviBexListItem item) {
      symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));
      String orderType = item.ordType;
      if (!"Market".equals(orderType) && !"Limit".equals(item.ordType)) {
        orderType = "Conditional";
      }

      if ("Buy".equalsIgnoreCase(item.side)) {
        sideText.setText(String.format("%s %s", orderType, "Buy"));
        sideText.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorRes.buy));
        sideText.setBackgroundResource(DrawableIds.bgBuy);
      } else {
        sideText.setText(String.format("%s %s", orderType, "Sell"));
        sideText.setTextColor(ContextCompat.getColor(itemView.getContext(), ColorRes.sell));
        sideText.setBackgroundResource(DrawableIds.bgSell);
      }

      timeText.setText(item.timeStr);
      // The execution id is preferred, and the order id is used only when it is null.
      String id = item.execID;
      if (id == null) {
        id = item.orderID;
      }
      final String fullId = id;
      if (id.length() > 8) {
        id = id.substring(0, 8);
      }
      idText.setText(id);

      // Five label/value rows for fill price, base quantity, quote quantity, fee and role, all
      // rebound on every call.
      View fillPrice = itemView.findViewById(ResourceIds.firstRow);
      View baseQty = itemView.findViewById(ResourceIds.secondRow);
      View quoteQty = itemView.findViewById(ResourceIds.thirdRow);
      View fee = itemView.findViewById(ResourceIds.fourthRow);
      View roleView = itemView.findViewById(ResourceIds.fifthRow);
      setLabelValue(fillPrice, StringIds.fillPriceLabel, item.fillPriceStr);
      setLabelValue(baseQty, StringIds.baseQtyLabel, item.baseQtyStr);
      setLabelValue(quoteQty, StringIds.quoteQtyLabel, item.quoteQtyStr);
      setLabelValue(fee, StringIds.feeLabel, item.feeStr);
      setLabelValue(roleView, StringIds.roleLabel, item.roleStr);
      // Copies the full id, not the shortened text on screen.
      copyIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClipboardUtils.copyText(itemView.getContext(), fullId);
        }
      });
    }
  }

  /**
   * Inner class, so it reads the page's items list and context directly. Rows are rebuilt from
   * items on each notifyDataSetChanged.
   */
  public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
      BraviBexListItem item = items.get(position);
      context.getResources();
      holder.bind(item);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
      });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflates with the page's context rather than the parent's, without attaching to the
      // parent.
      View itemView = LayoutInflater.from(context).inflate(LayoutIds.itemBraviBex, parent, false);
      return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }
}
