/*
 * Shows a position's partial take-profit or stop-loss orders as a sorted list, an optional
 * distribution chart and an estimated total PnL. Callers set the side with setIsTP and the
 * position with setContract, which loads orders from FundService on the next UI pass. recalculate
 * rebuilds the shared orders and scopes lists from fetchedOrders, totals quantity and PnL, then
 * sorts both lists by stop price before the adapter and chart redraw. The chart toggle is stored
 * per side in the default prefs, and the summed quantity is reported through the optional
 * qtyCallback.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.contract.module.tpsl.part.SplitChartView;
import compat.ColorUtil;
import dialog.ActionDialog;
import app.math.Vector3;
import app.order.OrderParams;
import app.tpsl2.ColorPalette;
import app.prefs.PrefsRegistry;
import app.resources.ColorRes;
import res.LayoutRes;
import app.resources.ResourceIds;
import res.StringRes;
import ui2.ToastHelper;
import app.trade.ContractTradeApi;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TPSplitView extends FrameLayout {

    /**
     * Position the orders belong to; recalculate reads its stopPrice, price, symbol and long flag.
     */
    private OrderParams contract;
    private boolean isTP;
    /**
     * One chart point per order: x is stop price, y is order quantity, z is quantity divided by
     * the position price.
     */
    private List<Vector3> scopes;
    /**
     * Working copy of fetchedOrders that is sorted in place and read by the adapter, with list row
     * i holding orders.get(i - 1).
     */
    private List<TContractOrderModel> orders;
    /**
     * Raw result of the last FundService lookup; it is only non-empty after loadOrders, which runs
     * only when contract is set.
     */
    private List<TContractOrderModel> fetchedOrders;
    private OrderAdapter adapter;
    private RecyclerView recyclerView;
    private TextView estimateText;
    private TextView titleText;
    private IndexedCallback<Double> qtyCallback;
    private SplitChartView chart;
    private SwitchCompat showSwitch;
    private String chartKey =  "KEY_SPLIT_CHART_SHOW";
    private boolean showChart = true;
    private double estimatedPnl = 0d;
    private double totalQty = 0;

    private Context context;

    public TPSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Appends "true" or "false" so the TP and SL views keep separate chart-visibility preferences.
     */
    private String getKey() {
        return chartKey + isTP;
    }


    /**
     * The chart and the plain distribution title are mutually exclusive: exactly one of them is
     * visible.
     */
    private void setShowChart(boolean show) {
        showSwitch.setChecked(show);
        chart.setVisibility(show ? View.VISIBLE : View.GONE);
        titleText.setVisibility(!show ? View.VISIBLE : View.GONE);
    }

    /**
     * The lists start empty, so calling recalculate before any load hides the view instead of
     * failing on null.
     */
    private void setupRecycler(){
        adapter = new OrderAdapter();
        fetchedOrders = new ArrayList<>();
        orders = new ArrayList<>();
        scopes = new ArrayList<>();

        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutRes.view_tp_split, this);

        recyclerView = findViewById(ResourceIds.rv_split_orders);
        // Nested scrolling is off so the list scrolls together with its parent rather than on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);

        estimateText = findViewById(ResourceIds.tv_estimate);
        chart = findViewById(ResourceIds.split_chart);
        showSwitch = findViewById(ResourceIds.switch_chart);
        titleText = findViewById(ResourceIds.tv_distribution_title);

        // Flips the flag, updates the UI and persists the choice under the side-specific key.
        showSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChart = !showChart;
                setShowChart(showChart);
                PrefsRegistry.getDefaultPrefs().putBoolean(getKey(), showChart);
            }
        });

        setupRecycler();
    }

    /**
     * A value of zero or more gets a "+" prefix and the up color, while a negative value gets no
     * added prefix and the down color, e.g. 0 prints as "+0" in the settle coin.
     */
    private void setEstimateView(double estimated) {
        String settleCoin = MarketInfoCache.getInstance().getSettleCoin(contract.symbol);
        int amountDigits = MarketInfoCache.getInstance().getPerpetualAmountPrecision(contract.symbol);
        boolean isPlus = estimated >= 0;

        estimateText.setText(String.format("%s%s %s", isPlus ? "+" : "", StringUtils.formatRoundedWithSeparators(estimated, amountDigits),
                settleCoin));

        int colorId = isPlus ? ColorRes.color_up : ColorRes.color_down ;
        estimateText.setTextColor(ColorUtil.getColor(getContext(), colorId));
    }

    /**
     * Confirming calls cancelOrder, and the view does not change until a later reload of the order
     * list.
     */
    private void showCancelDialog(final TContractOrderModel order, final int position) {
        ActionDialog.ActionDialogBuilder builder = new ActionDialog.ActionDialogBuilder(context);
        int contentRes = isTP ? StringRes.cancel_tp_order_tip : StringRes.cancel_sl_order_tip;
        Dialog dialog = builder.content(StringUtils.formatResource(contentRes))
                .confirmText(StringUtils.formatResource(StringRes.confirm))
                .confirmColor(ColorUtil.getColor(context, ColorRes.dialog_confirm_text))
                .cancelColor(ColorUtil.getColor(context, ColorRes.color_up))
                .cancelText(StringUtils.formatResource(StringRes.cancel))
                .confirmListener(actionDialog -> {
                    cancelOrder(order, position);
                }).build();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
        dialog.show();
    }

    /**
     * Sends the order's symbol, id, side and position id; success has no local effect and failure
     * only shows a toast.
     */
    private void cancelOrder(TContractOrderModel order, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", order.symbol);
        params.put("orderID", order.orderID);
        params.put("posSide", order.posSide);
        params.put("positionID", order.positionID);

        ContractTradeApi.getInstance().cancelContractOrder(params, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
            }

            @Override
            public void onError(DravadexException e) {
                ToastHelper.showInfo("Cancel order fail.");
            }
        });

    }

    /**
     * Without a contract this does nothing; otherwise it picks the TP or SL order source by isTP
     * and rebuilds the display.
     */
    public void loadOrders() {
        if (contract != null) {
            final String id = contract.clientId;
            if (isTP) {
                fetchedOrders = FundService.getInstance().getPartTakeProfitOrders(contract.symbol, id);
            } else {
                fetchedOrders = FundService.getInstance().getPartStopLossOrders(contract.symbol, id);
            }
            recalculate(true);
        }
    }

    public void refresh() {
        loadOrders();
        notifyQtyCallback(false);
    }

    /**
     * Reports the summed quantity, never below zero, with index 1 when triggered by setContract
     * and 0 when triggered by refresh.
     */
    private void notifyQtyCallback(boolean fromSetContract) {
        if (qtyCallback != null) {
            qtyCallback.onResult(Math.max(0d, totalQty), fromSetContract ? 1 : 0);
        }
    }

    /**
     * Reads the saved chart choice for this side, defaulting to hidden, then rebuilds from the
     * already fetched orders.
     */
    public void setIsTP(boolean isTP) {
        this.isTP = isTP;
        titleText.setText(isTP ? "TP Distribution" : "SL Distribution");
        this.showChart = PrefsRegistry.getDefaultPrefs().getBoolean(getKey(), Boolean.FALSE);
        setShowChart(this.showChart);
        recalculate(false);
    }

    public void setQtyCallback(IndexedCallback<Double> qtyCallback) {
        this.qtyCallback = qtyCallback;
    }

    /**
     * Loading is posted so it runs on the UI thread after pending view work, and the callback then
     * sees the new total.
     */
    public void setContract(OrderParams contract, String side) {
        this.contract = contract;
        post(new Runnable() {
            @Override
            public void run() {
                loadOrders();
                notifyQtyCallback(true);
            }
        });
    }


    /**
     * With no orders the entire view collapses.
     */
    private void updateVisibility() {
        setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Both lists are sorted by stop price in the same direction, so the chart's entries follow the
     * list order.
     */
    private void sortAndRefresh() {
        if(contract == null || orders.isEmpty()) return;
        final boolean isBuy = contract.takeProfitStopLoss.isLong;
        Collections.sort(orders, new Comparator<TContractOrderModel>() {
            @Override
            public int compare(TContractOrderModel o1, TContractOrderModel o2) {
                // Long TP and short SL sort ascending, e.g. stops 110, 105, 120 become 105, 110,
                // 120; long SL and short TP sort descending, giving 120, 110, 105.
                double diff = o1.stopPrice - o2.stopPrice;
                // 买止盈、卖止损：从小到大排序
                if ((isTP && isBuy) || (!isTP && !isBuy)) {
                    return diff == 0d ? 0 : (diff > 0d ? 1 : -1);
                }

                // 买止损、卖止盈：从大到小排序
                return diff == 0d ? 0 : (diff < 0d ? 1 : -1);
            }
        });

        Collections.sort(scopes, new Comparator<Vector3>() {
            @Override
            public int compare(Vector3 o1, Vector3 o2) {
                double diff = o1.x - o2.x;
                if ((isTP && isBuy) || (!isTP && !isBuy)) {
                    return diff == 0d ? 0 : (diff > 0d ? 1 : -1);
                }

                return diff == 0d ? 0 : (diff < 0d ? 1 : -1);
            }
        });

        adapter.notifyDataSetChanged();
        chart.setScopeList(scopes);
    }

    /**
     * Resets all totals first so a reload never adds to old values; fromServer does not change the
     * work done here.
     */
    private void recalculate(boolean fromServer) {
        orders.clear();
        scopes.clear();
        estimatedPnl = 0d;
        totalQty = 0;
        if(fetchedOrders == null || fetchedOrders.isEmpty()) {
            updateVisibility();
            return;
        }
        // The position trigger price is the reference from which each order's PnL is measured.
        double triggerPrice = contract.stopPrice;
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(contract.symbol);
        // PnL is mirrored for shorts: a rise in price gains for a long (+1) and loses for a short
        // (-1).
        int sign = contract.takeProfitStopLoss.isLong ? 1 : -1;
        for (TContractOrderModel order : fetchedOrders) {
            orders.add(order);
            totalQty += order.orderQty;
            scopes.add(new Vector3(order.stopPrice, order.orderQty, order.orderQty / contract.price));

            if(isInverse) {
                // Inverse contracts measure PnL in coin: qty 100, trigger 50, stop 100 gives
                // 100/50 - 100/100 = 1 times sign. A trigger price of zero or less counts as no
                // PnL.
                double ratio = triggerPrice <= 0 ? 0 : order.orderQty / triggerPrice - order.orderQty / order.stopPrice;
                estimatedPnl += ratio * sign;
            } else {
                // Linear PnL is quantity times price move, e.g. qty 2, trigger 100, stop 110 gives
                // 20 for a long and -20 for a short.
                estimatedPnl += order.orderQty * (order.stopPrice - triggerPrice) * sign;
            }
        }


        // The estimate is shown before sorting because it does not depend on order.
        setEstimateView(estimatedPnl);
        sortAndRefresh();
        updateVisibility();
    }


    /**
     * Holds header and footer rows, which have no bound data.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView priceText;
        private ImageView colorBar;
        private TextView qtyText;
        private TextView triggerText;
        private View clickView;
        public OrderViewHolder(View view) {
            super(view);
            priceText = view.findViewById(ResourceIds.tv_price);
            triggerText = view.findViewById(ResourceIds.tv_trigger);
            qtyText = view.findViewById(ResourceIds.tv_qty);
            colorBar = view.findViewById(ResourceIds.iv_color);
            clickView = view.findViewById(ResourceIds.cancel_button);
        }

        /**
         * Stop price is formatted with the symbol's price precision plus a trigger tag, and
         * quantity uses base precision plus its share of totalQty, e.g. 25 of 100 shows
         * "(25.00%)".
         */
        public void bind(int position, TContractOrderModel order, double totalQty) {
            if(order != null) {
                int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(order.symbol);
                String stopPriceText = StringUtils.formatRoundedWithSeparators(order.stopPrice, pricePrecision);
                priceText.setText(String.format("%s (%s)", stopPriceText, triggerLabel(order.trigger)));

                String percentage = NumberFormatUtils.formatFixed(order.orderQty / totalQty * 100, 2);
                int amountPrecision = MarketInfoCache.getInstance().getPerpetualBasePrecision(order.symbol);
                String qtyText = StringUtils.formatRoundedWithSeparators(order.orderQty, amountPrecision);
                this.qtyText.setText(String.format("%s (%s%%)", qtyText, percentage));
                // position - 1 is the order's index, so each order gets the palette color at its
                // own index.
                colorBar.setBackgroundColor(Color.parseColor(ColorPalette.getColor(position - 1)));
            }


        }

        /**
         * "ByLastPrice" maps to "LP" and "ByMarkPrice" maps to "MP"; any other value, including
         * null, maps to "IP".
         */
        private String triggerLabel(String trigger) {
            return "ByLastPrice".equals(trigger) ? "LP" : ("ByMarkPrice".equals(trigger) ? "MP" : "IP");
        }

    }

    private class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // When there are orders, one extra row is added for the header at position 0; an empty
            // list shows nothing, not even the header.
            return orders.isEmpty() ? 0 : orders.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header (type 0), 1 through orders.size() are orders (type 1), and
            // anything beyond that is the footer (type 2).
            if(position > 0) {
                if(position > orders.size()) return 2;
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
            if(getItemViewType(position) == 1) {
                TContractOrderModel order = orders.get(position - 1);
                OrderViewHolder viewHolder = (OrderViewHolder) holder;
                viewHolder.bind(position, order, contract.price);
                viewHolder.clickView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it follows the row's current
                        // layout position rather than the position at bind time.
                        showCancelDialog(order, holder.getLayoutPosition() - 1);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types 0 and 2 use separate layouts but share the data-less holder.
            if(viewType == 0) {
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_tp_split_header, parent, false));
            }

            if(viewType == 2) {
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_tp_split_footer, parent, false));
            }


            return new OrderViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_tp_split_order, parent, false));
        }
    }
}
