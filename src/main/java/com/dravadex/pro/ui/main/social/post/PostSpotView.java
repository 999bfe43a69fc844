/*
 * Lists the user's spot fill orders page by page so one can be picked for a post. loadOrders
 * fetches server pages through OrderHistoryApi and appends them to orders, renderPage copies one
 * slice of pageSize items into visibleOrders, which OrderAdapter shows under a header row, and it
 * updates PreviousNextView with the page numbers. Page navigation moves pageIndex and prefetches
 * further server pages ahead of the reader, while updateListHeight sizes the list after each load
 * on the first page. Picking a row reports its order id through orderPickListener with code 3, and
 * a re-render after a pick reports an empty id.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.trade.OrderHistoryApi;
import app.util.DisplayUtils;
import app.util.StringUtils;

import com.dravadex.pro.bean.trade.TSpotOrderHistory;
import com.dravadex.pro.bean.trade.TSpotOrderHistoryItem;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.runtime.widget.DravadexLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子分享 - 现货成交视图
 */
public class PostSpotView extends FrameLayout {

    public RecyclerView recyclerView;
    public OrderAdapter adapter;
    public DravadexLoadingView loadingView;
    public PreviousNextView pageNav;
    /**
     * Next server page to request, counting from 1; page 1 starts orders afresh, and later pages
     * are appended.
     */
    public int requestPage = 1; // 默认第一页
    /**
     * Rows per displayed page; it also drives the prefetch rule, the page count and the list
     * height.
     */
    public final int pageSize = 5;

    /**
     * Server-side count of all orders, refreshed by each response; it sets the displayed page
     * total and stops prefetching once orders holds that many.
     */
    public int total = 0; // 总数
    /**
     * Displayed page, clamped in renderPage to the pages actually loaded.
     */
    public int pageIndex = 0; // 从0开始

    public IndexedCallback<String> orderPickListener;

    /**
     * Index of the picked row within visibleOrders, not within orders, so it is only meaningful
     * for the current page.
     */
    public int selectedPosition = -1;  // 初始没有选中
    /**
     * Checkbox of the picked row, kept so it can be unchecked when a different row is picked.
     */
    public ImageView selectedIcon = null;
    public List<TSpotOrderHistoryItem> orders;
    public List<TSpotOrderHistoryItem> visibleOrders = new ArrayList<>();

    public Context hostContext;

    public long lastClickTime = 0;
    /**
     * Set while a request is in flight so that page clicks do not start overlapping prefetches.
     */
    public boolean fetching = false;

    public PostSpotView(@NonNull Context context) {
        super(context);
        this.orders = new ArrayList<>();
        initView(context);
    }


    /**
     * Only acts while the first page is shown; the work is posted to the RecyclerView so it runs
     * after the current layout pass.
     */
    public final void updateListHeight() {

        if (pageIndex <= 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                    // An empty list still reserves rows for the header and the footer, e.g. 0
                    // orders gives 40 × 3 = 120dp, 3 orders 40 × 4 = 160dp, and 12 orders min(12,
                    // 5) + 1 = 6 rows = 240dp.
                    int size = orders.isEmpty() ? 2 : orders.size();
                    int validNum = Math.min(size, pageSize);
                    int heightDp = 40 * (validNum + 1);
                    int heightPx = DisplayUtils.dpToPxWithContext(hostContext, heightDp);

                    // 动态设置 RecyclerView 的高度
                    ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                    params.height = heightPx;
                    recyclerView.setLayoutParams(params);

                    // Shown unconditionally here, but renderPage hides it again when there are no
                    // orders.
                    pageNav.setVisibility(View.VISIBLE);

                    renderPage();
                }
            });
        }
    }

    public void setOrderPickClick(IndexedCallback<String> listener) {
        this.orderPickListener = listener;
    }

    /**
     * Fetches requestPage and appends it to orders; both outcomes clear fetching, hide the loading
     * view and redraw through updateListHeight.
     */
    public final void loadOrders() {
        if (requestPage == 1) {
            // Only a first-page load starts a new list; later pages extend the existing one.
            orders = new ArrayList<>();
        }
        fetching = true;
        OrderHistoryApi.getInstance().getSpotFillOrders(requestPage, new RequestCallback<TSpotOrderHistory>() {
            @Override
            public void onError(DravadexException error) {
                fetching = false;
                // A failed later page is requested again by the next prefetch.
                if (requestPage > 1) {
                    requestPage -= 1;
                }
                loadingView.setVisibility(GONE);
                updateListHeight(); // reset view
            }

            @Override
            public void onSuccess(TSpotOrderHistory result) {
                fetching = false;
                loadingView.setVisibility(GONE);
                // The total comes from the latest response, so a changed server count also changes
                // the page total shown.
                total = result.total;
                if (!result.rows.isEmpty()) {
                    orders.addAll(result.rows);
                }
                updateListHeight();
            }
        });
    }


    /**
     * Inflates the layout, attaches the adapter and connects the navigator; nested scrolling is
     * disabled so the list's fixed height set by updateListHeight governs its size.
     */
    public final void initView(Context context) {
        hostContext = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.view_post_spot, this);

        recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));

        adapter = new OrderAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        loadingView = findViewById(ResourceIds.loading_view);

        pageNav = findViewById(ResourceIds.previous_next_view);
        pageNav.setClickListener(new PreviousNextView.PageClickListener() {
            @Override
            public void onPageClick(boolean prev, boolean next) {

                // 防止频繁点击
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();
                if (prev) {
                    pageIndex -= 1;
                }
                if (next) {
                    pageIndex += 1;
                    // 预取下一页数据
                    if (orders.size() < total && (pageIndex + 4) * pageSize >= orders.size() && !fetching) {
                        requestPage += 1;
                        loadOrders();
                    }
                }
                // Renders immediately; if the new page is not loaded yet, renderPage clamps back
                // to the last loaded page.
                renderPage();
            }
        });
        // Stays hidden until the first load completes and updateListHeight reveals it.
        pageNav.setVisibility(GONE);
    }

    /**
     * The first call fetches from the server; later calls, once orders exist, only jump back to
     * the first page using the orders already loaded, without refetching.
     */
    public void reload() {
        if (orders.isEmpty()) {
            requestPage = 1;
            loadingView.setVisibility(VISIBLE);
            loadOrders();
            return;
        }

        pageIndex = 0;
        renderPage();
    }


    public final void renderPage() {

        // No orders means no pages, so the navigator is hidden and the adapter is left as it is.
        if (orders.isEmpty()) {
            pageNav.setVisibility(View.GONE);
            return;
        }

        pageIndex = Math.max(0, pageIndex);
        // Highest page that loaded orders can fill, e.g. 12 orders gives (12 − 1) / 5 = 2, so
        // pageIndex stays within 0..2.
        int maxPageIdx = (orders.size() - 1) / pageSize;
        pageIndex = Math.min(maxPageIdx, pageIndex);


        if (!visibleOrders.isEmpty()) {
            visibleOrders.clear();
        }

        // reset
        if (selectedPosition != -1) {
            orderPickListener.onResult("", 3);
        }
        selectedPosition = -1;
        selectedIcon = null;

        // orders -> visible
        int fromIdx = pageIndex * pageSize;
        int toIdx = fromIdx + pageSize;
        // For example, pageIndex 2 with 12 orders copies items 10 to min(15, 12) = 12, so the last
        // page holds 2 rows.
        visibleOrders.addAll(orders.subList(fromIdx, Math.min(toIdx, orders.size())));
        adapter.notifyDataSetChanged();

        int currentPage = pageIndex + 1;
        // + pageSize - 1 为了向上取整
        int totalPage = (total + pageSize - 1) / pageSize;
        pageNav.updatePage(currentPage, totalPage);
    }


    /**
     * Row 0 is always the header; the remaining rows are orders from visibleOrders, or a single
     * empty-state footer when nothing was loaded.
     */
    public class OrderAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        public final int typeHeader = 0;
        public final int typeItem = 1;
        public final int typeFooter = 2;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return typeHeader;
            }
            // The footer depends on the whole order list being empty, not only the current page.
            boolean isEmpty = orders.isEmpty();
            return isEmpty ? typeFooter : typeItem;
        }


        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == typeHeader) {
                View view = LayoutInflater.from(getContext()).inflate(ResourceIdsB.item_post_spot_header, parent, false);
                return new HeaderViewHolder(view);
            }

            if (viewType == typeFooter) {
                View view = LayoutInflater.from(getContext()).inflate(ResourceIdsB.item_post_spot_empty, parent, false);
                return new FooterViewHolder(view);
            }

            View view = LayoutInflater.from(getContext()).inflate(ResourceIdsB.item_post_spot_order, parent, false);
            return new OrderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType != typeItem) {
                return;
            }

            // 减去表头
            holder.bindPosition(position - 1);
        }

        @Override
        public int getItemCount() {

            // 如果在加载 只返回表头
            boolean isLoading = loadingView.getVisibility() == VISIBLE;
            if (isLoading) {
                return 1;
            }

            // 因为会显示 footer (如果数据为空) -> 最少展示2行
            // 最少需要 1 表头 + 1 数据行
            return Math.max(visibleOrders.size() + 1, 2);
        }

    }


    /**
     * Reuses a shared header layout with its option column hidden and its symbol title replaced.
     */
    public class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(ResourceIds.header_option).setVisibility(GONE);

            TextView symbol = itemView.findViewById(ResourceIds.tv_header_symbol);
            symbol.setText(ResourceIds2.post_spot_header);
        }
    }

    public class OrderViewHolder extends BaseViewHolder {
        public ImageView selectIcon, coinIcon;
        public TextView symbolText, valueText, priceText, sideText, extraText, timeText;
        public String orderId;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            selectIcon = itemView.findViewById(ResourceIds.iv_select);
            coinIcon = itemView.findViewById(ResourceIds.iv_coin);
            symbolText = itemView.findViewById(ResourceIds.tv_symbol);
            valueText = itemView.findViewById(ResourceIds.tv_value);
            priceText = itemView.findViewById(ResourceIds.tv_price);
            sideText = itemView.findViewById(ResourceIds.tv_side);
            extraText = itemView.findViewById(ResourceIds.tv_extra);
            timeText = itemView.findViewById(ResourceIds.tv_time);

            extraText.setVisibility(GONE);

            // Tapping the checkbox toggles the pick; position is the data index set by
            // bindPosition and stays -1 until the row is bound.
            selectIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < 0) {
                        return;
                    }

                    // Picking a different row checks it, unchecks the previously picked icon and
                    // reports this row's order id.
                    if (selectedPosition != position) {
                        // 选中当前
                        selectedPosition = position;
                        selectIcon.setImageResource(ResourceIdsA.ic_checked);

                        // 取消上一个
                        if (selectedIcon != null) {
                            selectedIcon.setImageResource(ResourceIdsA.ic_unchecked);
                        }
                        selectedIcon = selectIcon;
                        orderPickListener.onResult(orderId, 3);
                    } else {
                        // Tapping the picked row again clears the pick and reports an empty id.
                        selectedPosition = -1;
                        selectedIcon = null;
                        selectIcon.setImageResource(ResourceIdsA.ic_unchecked);
                        orderPickListener.onResult("", 3);
                    }
                }
            });
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);

            // Guards against a rebind after the slice has shrunk or been cleared; the row then
            // keeps its old content.
            if (visibleOrders.isEmpty()) {
                return;
            }

            if (position >= visibleOrders.size()) {
                return;
            }

            TSpotOrderHistoryItem order = visibleOrders.get(position);
            if (order == null) {
                return;
            }

            orderId = order.orderID;
            String coinName = order.baseCurrency;
            DomainConfig.loadCoinIcon(PostSpotView.this.getContext(), coinName, coinIcon);

            // symbol
            symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));
            int precision = MarketInfoCache.getInstance().getBasePrecision(order.symbol);
            valueText.setText(StringUtils.formatRoundedWithSeparators(order.cumBaseValue, precision));

            precision = MarketInfoCache.getInstance().getPricePrecision(order.symbol);
            priceText.setText(StringUtils.formatRoundedWithSeparators(order.avgPrice, precision));

            sideText.setText(order.side);
            timeText.setText(order.timeStr);

            // "Buy", in any letter case, is shown in the positive colour; every other side value
            // is shown in the negative colour.
            int color = "Buy".equalsIgnoreCase(order.side) ? ColorRes.positive : ColorRes.negative;
            sideText.setTextColor(ContextCompat.getColor(hostContext, color));

            // 重置icon
            if (selectedPosition == position) {
                selectIcon.setImageResource(ResourceIdsA.ic_checked);
            } else {
                selectIcon.setImageResource(ResourceIdsA.ic_unchecked);
            }

        }
    }


    public class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }


    /**
     * Records the data index a holder was bound to, -1 until bound, which the order row's click
     * handler relies on.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public int position = -1;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bindPosition(int position) {
            this.position = position;
        }
    }

}
