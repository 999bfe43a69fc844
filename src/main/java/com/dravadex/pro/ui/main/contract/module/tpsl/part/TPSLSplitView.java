/*
 * Lists a contract's take-profit/stop-loss orders for one position side and shows their summed
 * estimated result in the settle coin. The long and short buttons call setSide, which stores the
 * side and runs refreshEstimate. That method filters orders into filteredOrders and qtys against
 * contractInfo.stopPrice, sums the estimate, and redraws the list and the estimate text. The inner
 * adapter reads filteredOrders directly and puts a header row in front of them. Deleting a row
 * asks for confirmation, cancels the order through the trade API and, on success, rebuilds the
 * list and estimate.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import compat.ColorUtil;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import dialog.ActionDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.order.OrderParams;
import app.tpsl2.ColorPalette;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import ui2.ToastHelper;
import app.trade.ContractTradeApi;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class TPSLSplitView extends FrameLayout {

    public SplitChartView chart;
    public RecyclerView recyclerView;
    public OrderAdapter adapter;

    public Context context;
    public boolean isLong;

    public OrderParams contractInfo;
    public List<TContractOrderModel> orders;
    /**
     * Kept in step with qtys: refreshEstimate adds to both for each order it keeps, so index i in
     * one matches index i in the other, and cancelOrder removes the same position from both.
     */
    public List<TContractOrderModel> filteredOrders;
    public List<Double> qtys;
    public TextView estimateView;
    public View emptyView;

    public TextView longButton;
    public TextView shortButton;

    /**
     * Signed sum from refreshEstimate: amounts are added on the long side and subtracted on the
     * short side, so the long view shows zero or more and the short view zero or less.
     */
    public double estimate = 0;

    public TPSLSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public final void initView(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(ResourceIdsB.tpslSplitView, this);

        longButton = findViewById(ResourceIds.longButton);
        shortButton = findViewById(ResourceIds.shortButton);
        recyclerView = findViewById(ResourceIds.recyclerView);
        estimateView = findViewById(ResourceIds.estimateText);
        emptyView = findViewById(ResourceIds.emptyView);
        emptyView.setVisibility(View.GONE);
        chart = findViewById(ResourceIds.splitChart);
        // The chart starts hidden, and the only other call on its visibility in this class hides
        // it again.
        chart.setVisibility(View.GONE);

        // orders is still null here because setupList runs afterwards, so the refreshEstimate
        // inside setSide returns at once and this call only sets the button selection.
        setSide(true);

        longButton.setOnClickListener((v) -> {
            setSide(true);
        });

        shortButton.setOnClickListener((v) -> {
            setSide(false);
        });

        setupList();
    }

    public final void setupList() {
        adapter = new OrderAdapter();
        orders = new ArrayList<>();
        filteredOrders = new ArrayList<>();
        qtys = new ArrayList<>();
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    public final void refreshEstimate() {
        // With no orders nothing is cleared or redrawn, so filteredOrders, qtys and the estimate
        // text keep their previous content; contractInfo is read only past this point.
        if(orders == null || orders.isEmpty()) return;

        filteredOrders.clear();
        qtys.clear();
        estimate = 0d;
        // Inverse contracts measure each order as a difference of quantity over price, linear ones
        // as quantity times the price difference.
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(contractInfo.symbol);
        // contractInfo.stopPrice is the reference that every order's stop price is compared
        // against.
        double base = contractInfo.stopPrice;

        for(TContractOrderModel order:orders) {
            boolean posSide = order.posSide.equals("Long");
            // A stop price equal to base counts as not upper.
            boolean isUpper = order.stopPrice > base;

            // Long 포지션인 경우
            if(this.isLong && ((posSide && isUpper) || (!posSide && !isUpper))) {
                // The long view keeps Long orders that trigger above base and Short orders that
                // trigger at or below it; the short branch keeps the opposite set, so every order
                // falls into exactly one of the two views.
                filteredOrders.add(order);
                if(isInverse) {
                    // Example: qty 100, base 100, stop 125 gives |1 - 0.8| = 0.2 added.
                    estimate += Math.abs(order.orderQty / base - order.orderQty / order.stopPrice);
                } else {
                    // Example: qty 2, base 100, stop 110 gives |2 × 10| = 20 added; a Short order
                    // with stop 90 also adds 20, because the absolute value is taken.
                    estimate += Math.abs(order.orderQty * (order.stopPrice - base));
                }
                // Each kept order's quantity divided by contractInfo.price, e.g. 50 / 200 = 0.25,
                // stored at the same index as the order in filteredOrders.
                qtys.add(order.orderQty / contractInfo.price);
            }
            // Short 포지션인 경우
            else if(!this.isLong && ((!posSide && isUpper) || (posSide && !isUpper))) {
                filteredOrders.add(order);
                if(isInverse) {
                    // Same magnitudes as the long branch, but subtracted, so the short view shows
                    // a negative total.
                    estimate -= Math.abs(order.orderQty / base - order.orderQty / order.stopPrice);
                } else {
                    estimate -= Math.abs(order.orderQty * (order.stopPrice - base));
                }
                qtys.add(order.orderQty / contractInfo.price);
            }
        }
        adapter.notifyDataSetChanged();
        setEstimateView(estimate);
    }

    private void setEstimateView(double estimate) {
        // The amount uses the perpetual amount precision, with the settle coin as its unit.
        String quotedCoinName = MarketInfoCache.getInstance().getSettleCoin(contractInfo.symbol);
        int spotAmountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(contractInfo.symbol);
        // Zero counts as up: it gets a '+' prefix and the rise color.
        boolean isUp = estimate >= 0;

        estimateView.setText(
                String.format(
                        "%s%s %s",
                        isUp ? "+" : "",
                        StringUtils.formatRoundedWithSeparators(estimate, spotAmountPrecision),
                        quotedCoinName
                )
        );

        int upColor = isUp ? ColorRes.riseColor : ColorRes.fallColor;
        estimateView.setTextColor(ColorUtil.getColor(getContext(), upColor));
    }

    /**
     * The confirm button is labelled "Not Now" and only closes the dialog; the cancel button,
     * labelled Delete and drawn in the rise color, is the one that cancels the order. position is
     * an index into filteredOrders and qtys, not an adapter position.
     */
    public final void deleteTpsl(TContractOrderModel order, int position) {
        new ActionDialog.ActionDialogBuilder(context)
                .title("Delete the target price")
                .content("Do you want to Delete the target price?")
                .confirmText("Not Now")
                .cancelText("Delete")
                .cancelColor(ColorUtil.getColor(context, ColorRes.riseColor))
                .confirmListener(new ActionDialog.ActionDialogCallback() {
                    @Override
                    public void onClick(ActionDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .cancelListener(new ActionDialog.ActionDialogCallback() {
                    @Override
                    public void onClick(ActionDialog dialog) {
                        cancelOrder(order, position);
                    }
                }).build().show();
    }

    /**
     * Sends symbol, orderID, posSide and positionID to cancelContractOrder. The local lists change
     * only in onSuccess, so a failed call changes nothing here except showing a toast.
     */
    public final void cancelOrder(TContractOrderModel order, int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", order.symbol);
        params.put("orderID", order.orderID);
        params.put("posSide", order.posSide);
        params.put("positionID", order.positionID);
        ContractTradeApi.getInstance().cancelContractOrder(params, new RequestCallback<Boolean>() {

            @Override
            public void onError(DravadexException error) {
                ToastHelper.showInfo("Cancel order fail.");
            }

            @Override
            public void onSuccess(Boolean ok) {
                ToastHelper.showInfo("Cancel order successfully.");
                // orders is the source that refreshEstimate rebuilds from, so removing the order
                // here is what keeps it out after the rebuild.
                TPSLSplitView.this.orders.remove(order);
                TPSLSplitView.this.filteredOrders.remove(position);
                TPSLSplitView.this.qtys.remove(position);
                TPSLSplitView.this.adapter.notifyDataSetChanged();
                refreshEstimate();
                // When orders has become empty, refreshEstimate returned early without touching
                // the estimate, so it is zeroed and shown here; the same reset runs when only the
                // current side has run out of orders.
                if(filteredOrders.isEmpty()) {
                    estimate = 0d;
                    setEstimateView(estimate);
                    chart.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Called by the long and short buttons; marks the chosen button as selected and refilters the
     * orders for that side.
     */
    public final void setSide(boolean isLong) {
        this.isLong = isLong;
        longButton.setSelected(isLong);
        shortButton.setSelected(!isLong);
        refreshEstimate();
    }

    public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0; with no orders on this side the count is
            // 0, so not even the header is shown.
            return filteredOrders.isEmpty() ? 0 : filteredOrders.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is type 0 (header); every later position is type 1 (order row).
            return position > 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof OrderViewHolder) {
                // Order rows start at adapter position 1, so order i of filteredOrders sits at
                // position i + 1.
                TContractOrderModel order = filteredOrders.get(position - 1);
                ((OrderViewHolder) holder).bind(position, order, TPSLSplitView.this.contractInfo.price);
                ((OrderViewHolder) holder).deleteButton.setOnClickListener((v) -> {
                    // The layout position is read when the click happens, not when the row was
                    // bound, so it follows rows that have moved since binding; subtracting one
                    // turns it into a filteredOrders index.
                    deleteTpsl(order, holder.getLayoutPosition() - 1);
                });

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 0)
                return new HeaderViewHolder(LayoutInflater.from(TPSLSplitView.this.context).inflate(ResourceIdsB.tpslSplitHeader, parent, false));
            return new OrderViewHolder(LayoutInflater.from(TPSLSplitView.this.context).inflate(ResourceIdsB.tpslSplitItem, parent, false));
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView priceText;
        public TextView qtyText;
        public ImageView colorBar;
        public ImageView deleteButton;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            priceText = itemView.findViewById(ResourceIds.priceText);
            qtyText = itemView.findViewById(ResourceIds.qtyText);
            colorBar = itemView.findViewById(ResourceIds.colorBar);
            deleteButton = itemView.findViewById(ResourceIds.deleteButton);
        }

        public void bind(int position, TContractOrderModel order, double currentPrice) {
            if(order != null) {
                // The second half of the price label is always the fixed text "--".
                priceText.setText(String.format("%s / --", order.stopPrice));
                // Quantity as a percentage of currentPrice with two decimals, e.g. qty 50 at price
                // 200 gives 25.00.
                String ratio = NumberFormatUtils.formatFixed((order.orderQty / currentPrice) * 100, 2);
                qtyText.setText(String.format("%s (%s%%)", order.orderQty, ratio));
                // position - 1 makes the first order use palette entry 0, matching its index in
                // filteredOrders.
                colorBar.setBackgroundColor(Color.parseColor(ColorPalette.getColor(position - 1)));
            }
        }
    }
}
