/*
 * Loads the user's contract fill orders from OrderHistoryApi one server page at a time, collects
 * them in orders, and shows them in a RecyclerView five rows at a time under a header row, with a
 * previous/next control. refresh() starts the cycle: fetchOrders asks for a page, its callback
 * calls updateListHeight, and that calls showPage, which copies the current slice into
 * displayedOrders for the adapter. Tapping a row's select icon picks one order and reports its id,
 * or an empty string when cleared, to the listener with the index 3. setOrderPickClick must be
 * called before any pick or page change, because those paths call the listener without a null
 * check.
 */
package com.dravadex.pro.ui.main.social.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.trade.OrderHistoryApi;
import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.DomainConfig;
import resources.ResourceColors;
import resources.ResourceDrawables;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.bean.trade.ContractHistoryOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.runtime.widget.DravadexLoadingView;

import java.util.ArrayList;
import java.util.List;

public class PostContractView extends FrameLayout {
    private Context context;
    private RecyclerView recyclerView;
    private ContractAdapter adapter;
    /**
     * Every row loaded so far, added to across server pages; reset only when page 1 is fetched
     * again.
     */
    private List<ContractHistoryOrderList.ContractHistoryOrderItem> orders;
    /**
     * The slice of orders for pageIndex that the adapter binds; rebuilt by showPage.
     */
    private List<ContractHistoryOrderList.ContractHistoryOrderItem> displayedOrders;
    private DravadexLoadingView loadingView;
    /**
     * One-based server page passed to getContractFillOrders.
     */
    private int page = 1;
    /**
     * Row count reported by the server; decides whether more pages remain and how many pages are
     * shown.
     */
    private int total = 0;
    /**
     * Zero-based client page of pageSize rows; it can step out of range on click, and showPage
     * clamps it.
     */
    private int pageIndex = 0;
    private final int pageSize = 5;
    private IndexedCallback<String> orderPickListener;
    /**
     * Index into displayedOrders of the picked row, or -1 when nothing is picked.
     */
    private int selectedPosition = -1;
    /**
     * The select icon now drawn as selected, kept so it can be switched back when another row is
     * picked.
     */
    private ImageView selectedIcon;
    private PreviousNextView previousNextView;
    /**
     * Time of the last accepted page click, for the 200 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * True while a request is in flight, so next-page clicks don't start a second fetch.
     */
    private boolean fetching = false;

    public void setOrderPickClick(IndexedCallback<String> listener) {
        orderPickListener = listener;
    }

    public PostContractView(Context context) {
        super(context);

        orders = new ArrayList<>();
        displayedOrders = new ArrayList<>();
        initViews(context);
    }

    /**
     * Sizes the list only while on the first client page, so fetches for later pages neither
     * resize nor redraw it.
     */
    private void updateListHeight() {
        if(pageIndex > 0)
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int height = 0;
                //标题行和数据行高德
                final int rowHeight = 40;
                // Rows to fit: loaded count capped at 5, or 2 when empty. For 3 orders, (3+1)*40 =
                // 160 dp; for 12, (5+1)*40 = 240 dp; for none, (2+1)*40 = 120 dp.
                int view = Math.min(orders.isEmpty() ? 2 : orders.size(), pageSize);
                height += (view + 1) * rowHeight;

                height =  DisplayUtils.dpToPxWithContext(context, height);
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = height;
                recyclerView.setLayoutParams(lp);
                // The pager is shown here and hidden again by showPage if nothing loaded.
                previousNextView.setVisibility(VISIBLE);
                //有数据时显示表
                showPage();
            }
        });
    }

    private void fetchOrders() {
        // Fetching page 1 swaps in a fresh list, so a restart doesn't keep old rows.
        if(page == 1) {
            orders = new ArrayList<>();
        }

        fetching = true;
        OrderHistoryApi.getInstance().getContractFillOrders(page, new RequestCallback<ContractHistoryOrderList>() {
            @Override
            public void onError(DravadexException exception) {
                fetching = false;
                // Undoes the page++ made before the fetch, so the next try asks for the same page
                // again; page 1 is never lowered.
                if(page > 1) {
                    page--;
                }
                loadingView.setVisibility(GONE);
                updateListHeight();
            }

            @Override
            public void onSuccess(ContractHistoryOrderList response) {
                fetching = false;
                loadingView.setVisibility(GONE);

                // total is overwritten by each response.
                total = response.total;
                if(!response.rows.isEmpty()) {
                    orders.addAll(response.rows);
                }
                updateListHeight();
            }
        });
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(ResourceLayouts.view_post_contract, this);
        recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new ContractAdapter();
        recyclerView.setAdapter(adapter);
        // Keeps the list out of nested scrolling, so an enclosing scroll container handles
        // scrolling.
        recyclerView.setNestedScrollingEnabled(false);

        loadingView = findViewById(ResourceIds.loading_view);
        previousNextView = findViewById(ResourceIds.previous_next_view);
        previousNextView.setClickListener(new PreviousNextView.PageClickListener() {
            @Override
            public void onPageClick(boolean isPrevious, boolean isNext) {
                // Clicks within 200 ms of the last accepted one are dropped.
                if(System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                if(isPrevious) {
                    pageIndex--;
                }

                if(isNext) {
                    pageIndex++;
                    //没有加载完全
                    if(orders.size() < total) {
                        //接近已加载数据末尾时加载下一页
                        if((pageIndex + 4) * pageSize >= orders.size() && !fetching) {
                            page++;
                            fetchOrders();
                        }
                    }
                }

                // Shows what is loaded now; a pageIndex past the loaded rows is clamped back, and
                // new rows appear on a later click.
                showPage();
            }
        });

        // Hidden until the first fetch ends.
        previousNextView.setVisibility(GONE);
    }

    /**
     * With nothing loaded, fetches from page 1 behind the loading view; otherwise returns to the
     * first page without a request.
     */
    public void refresh() {
        if(orders.isEmpty()) {
            page = 1;

            loadingView.setVisibility(VISIBLE);
            fetchOrders();
        } else {
            pageIndex = 0;
            showPage();
        }
    }

    //展示数据在页面上
    private void showPage() {
        if(orders.isEmpty()) {
            // displayedOrders is left unchanged when empty.
            previousNextView.setVisibility(GONE);
        }
        else {
            //修正当前页的值
            //最小 >= 0
            pageIndex = Math.max(0, pageIndex);
            //最大 <= (已加载数-1) / pageSize
            pageIndex = Math.min((orders.size() - 1) / pageSize, pageIndex);

            if(!displayedOrders.isEmpty()) {
                displayedOrders.clear();
            }
            //不需要选中
            if(selectedPosition != -1) {
                // Any page change or refresh drops the pick and tells the listener with an empty
                // id.
                orderPickListener.onResult("", 3);
            }
            selectedPosition = -1;
            selectedIcon = null;

            //每页显示5条
            int from = pageIndex * pageSize;
            // For pageIndex 2 and 12 orders, from = 10 and to = 12, so two rows are shown.
            int to = Math.min(from + pageSize, orders.size());
            displayedOrders.addAll(orders.subList(from, to));
            adapter.notifyDataSetChanged();

            // Page count rounds up: total 12 gives (12+4)/5 = 3; total 0 gives 0.
            previousNextView.updatePage(pageIndex + 1, (total + pageSize - 1) / pageSize);
        }
    }

    /**
     * Position 0 is always the header; later positions are orders or one empty row.
     */
    public class ContractAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private final int headerType = 0;
        private final int orderType = 1;
        private final int emptyType = 2;

        @Override
        public int getItemCount() {
            // While loading, only the header row is listed.
            if(loadingView.getVisibility() == VISIBLE) {
                return 1;
            } else {
                //标题+至少一行
                return Math.max(displayedOrders.size() + 1, 2);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if(position == 0)
                return headerType;
            else if(orders.isEmpty())
                return emptyType;
            else
                return orderType;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if(getItemViewType(position) == orderType) {
                // Shifts by one because the header takes position 0, giving an index into
                // displayedOrders.
                holder.bindPosition(position - 1);
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == headerType) {
                return new HeaderViewHolder(LayoutInflater.from(getContext()).inflate(ResourceLayouts.item_post_contract_header, parent, false));
            } else if(viewType == emptyType) {
                return new EmptyViewHolder(LayoutInflater.from(getContext()).inflate(ResourceLayouts.item_post_contract_empty, parent, false));
            }
            else {
                View v = LayoutInflater.from(getContext()).inflate(ResourceLayouts.item_post_contract_order, parent, false);
                return new OrderViewHolder(v);
            }
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Index into displayedOrders, or -1 until bound; the click handler ignores clicks while it
         * is -1.
         */
        public int position = -1;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bindPosition(int position) {
            this.position = position;
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class OrderViewHolder extends BaseViewHolder {
        private TextView symbolText;
        private TextView qtyText;
        private TextView priceText;
        private TextView sideText;
        private TextView timeText;
        private TextView leverageText;
        private ImageView selectButton;
        private ImageView coinIcon;
        /**
         * Id of the bound order, sent to the listener when this row is picked.
         */
        private String orderId;

        public OrderViewHolder(View itemView) {
            super(itemView);

            selectButton = itemView.findViewById(ResourceIds.iv_select);
            coinIcon = itemView.findViewById(ResourceIds.iv_coin);
            symbolText = itemView.findViewById(ResourceIds.tv_symbol);
            qtyText = itemView.findViewById(ResourceIds.tv_qty);
            priceText = itemView.findViewById(ResourceIds.tv_price);
            sideText = itemView.findViewById(ResourceIds.tv_side);
            leverageText = itemView.findViewById(ResourceIds.tv_leverage);
            timeText = itemView.findViewById(ResourceIds.tv_time);

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position >= 0) {
                        // Tapping the picked row again clears the pick and reports an empty id.
                        if(selectedPosition == position) {
                            selectedPosition = -1;
                            selectedIcon = null;
                            selectButton.setImageResource(ResourceDrawables.ic_order_unselected);

                            orderPickListener.onResult("", 3);
                        } else {
                            selectedPosition = position;
                            selectButton.setImageResource(ResourceDrawables.ic_order_selected);
                            // The earlier icon is reset only if still held; showPage nulls it on
                            // each page change.
                            if(selectedIcon != null) {
                                selectedIcon.setImageResource(ResourceDrawables.ic_order_unselected);
                            }
                            selectedIcon = selectButton;

                            orderPickListener.onResult(orderId, 3);
                        }
                    }
                }
            });
        }

        @Override
        public void bindPosition(int position) {
            super.bindPosition(position);
            if (displayedOrders.isEmpty()) {
                return;
            }
            // Guards against a position past the current slice, leaving the old content in place.
            if(position >= displayedOrders.size())
                return;

            ContractHistoryOrderList.ContractHistoryOrderItem order = displayedOrders.get(position);
            if (order != null) {
                orderId = order.orderID;

                String symbol = order.symbol;

                DomainConfig.loadCoinIcon(getContext(), order.baseSymbol, coinIcon);

                symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));

                // Inverse perpetual quantities use 0 decimals; others use the symbol's base
                // precision.
                int precision = MarketInfoCache.getInstance().isInversePerpetual(symbol) ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
                qtyText.setText(StringUtils.formatRoundedWithSeparators(order.cumQty, precision));
                int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
                priceText.setText(StringUtils.formatRoundedWithSeparators(order.price, pricePrecision));

                sideText.setText(BaseContractOrderItem.getSideStr(order.side, order.posSide, order.execInst));
                timeText.setText(order.timeStr);
                leverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(order.curLeverage, 2)));

                int color;
                // Only a side of "Buy", in any case, gets the buy color; any other value, null
                // included, gets the sell color.
                if("Buy".equalsIgnoreCase(order.side)) {
                    color = ResourceColors.buy_color;
                } else {
                    color = ResourceColors.sell_color;
                }

                sideText.setTextColor(ColorUtil.getColor(context, color));
                leverageText.setTextColor(ColorUtil.getColor(context, color));

                // Holders are recycled, so the icon is reset from selectedPosition on every bind.
                if(selectedPosition == position)
                    selectButton.setImageResource(ResourceDrawables.ic_order_selected);
                else
                    selectButton.setImageResource(ResourceDrawables.ic_order_unselected);

            }
        }
    }
}
