/*
 * Shows contract orders from the inherited orders list in a RecyclerView, using one of two row
 * layouts for each order. getItemViewType sorts each order into a layout, onCreateViewHolder
 * inflates that layout, and onBindViewHolder hands the order and its position to
 * ContractOrderViewHolder.bindOrder. bindOrder checks the type again to decide what goes into the
 * shared label and value slots. The parent adapter supplies the colors, background resources,
 * activity and orders list. Taps lead to the history screen, the symbol router, an EventBus
 * position-switch event, or the parent's cancelOrder and showDetail.
 */
package app.contract.orders;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.zz.MultiPositionEditView;

import app.config.cache.MarketInfoCache;
import app.navigation.UrlRouter;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import bean.TextPair;
import order.OrderTypes;
import ui.click.DebouncedClickListener;
import event.UiEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 合约订单列表适配器
 * 支持普通委托和特殊委托两种布局
 */
public class ContractOrderListAdapter extends ContractOrderAdapter {

    // 普通委托布局类型
    public final int typeNormal = 0;
    // 特殊委托布局类型
    public final int typeSpecial = 1;


    public ContractOrderListAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public int getItemViewType(int position) {
        // An order gets the special layout only when every test holds: its ordType is not a basic
        // type, it is not a take-profit, stop-loss, partial take-profit, partial stop-loss or
        // close order, and it is waiting to register. If any one test fails, for example for a
        // basic-type order or a waiting close order, the order gets the normal layout.
        TContractOrderModel order = this.orders.get(position);
        return !OrderTypes.isBasicType(order.ordType)
                && !order.isTakeProfitOrder()
                && !order.isStopLossOrder()
                && !order.isPartTakeProfitOrder()
                && !order.isPartStopLossOrder()
                && !order.isClose()
                && order.isWaitToRegister() ? typeSpecial : typeNormal;
    }

    /**
     * The cast holds because onCreateViewHolder returns a ContractOrderViewHolder for both view
     * types.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ContractOrderViewHolder) holder).bindOrder(this.orders.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 根据viewType选择对应的布局资源ID
        int layoutRes = viewType == typeNormal ? 
            ResourceIdsB.item_contract_order   // 普通委托布局
            : ResourceIdsB.item_contract_order_special; // 特殊委托布局
        
        // Both layouts are bound by the same holder, so every view id that the matching bindOrder
        // branch writes to must exist in the layout used for that type. Any viewType other than
        // typeNormal gets the special layout.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new ContractOrderViewHolder(v);
    }


    /**
     * Holds the views of either row layout. The lookups run once per inflated view, and bindOrder
     * rewrites texts, colors, visibility and listeners each time the holder is reused for another
     * order.
     */
    public class ContractOrderViewHolder extends RecyclerView.ViewHolder {

        public TextView closeButton;
        public TextView cancelButton;
        public TextView symbolView;
        public TextView sideView;
        public TextView orderTypeView;
        public TextView priceView;
        public TextView qtyView;
        public TextView triggerView;
        public View positionRow;
        public TextView retraceView;
        public TextView typeLabelTop;
        public TextView typeLabelBottom;
        public TextView typeLabelSide;
        public TextView typeLabelExtra;
        public View tpslRow;
        public View positionSwitch;

        public ContractOrderViewHolder(@NonNull View itemView) {
            super(itemView);

            this.symbolView = itemView.findViewById(ResourceIds.order_symbol);
            this.sideView = itemView.findViewById(ResourceIds.order_side);
            this.orderTypeView = itemView.findViewById(ResourceIds.order_type);
            // The four value slots and four label slots mean different things per layout and per
            // branch in bindOrder, so their names describe position, not content. For example,
            // value_1 holds filled quantity in the normal layout but trigger price in the special
            // one.
            this.priceView = itemView.findViewById(ResourceIds.value_1);
            this.qtyView = itemView.findViewById(ResourceIds.value_2);
            this.triggerView = itemView.findViewById(ResourceIds.value_3);
            this.retraceView = itemView.findViewById(ResourceIds.value_4);
            this.tpslRow = itemView.findViewById(ResourceIds.tpsl_row);
            this.closeButton = itemView.findViewById(ResourceIds.btn_close);
            this.cancelButton = itemView.findViewById(ResourceIds.btn_cancel);
            this.typeLabelTop = itemView.findViewById(ResourceIds.label_1);
            this.typeLabelBottom = itemView.findViewById(ResourceIds.label_2);
            this.typeLabelSide = itemView.findViewById(ResourceIds.label_3);
            this.typeLabelExtra = itemView.findViewById(ResourceIds.label_4);
            this.positionRow = itemView.findViewById(ResourceIds.position_row);
            // positionSwitch is looked up here, but bindOrder attaches its listener by searching
            // positionRow for the same id again.
            this.positionSwitch = itemView.findViewById(ResourceIds.position_switch);
        }

        private void onCancelClick(TContractOrderModel order, View v) {
            ContractOrderListAdapter.this.cancelOrder(order);
        }

        private void onCloseClick(TContractOrderModel order, View v) {
            ContractOrderListAdapter.this.showDetail(order);
        }

        public void bindOrder(final TContractOrderModel order, final int position) {
            // Listeners are replaced on every bind, so they capture this bind's order and
            // position. The debounced row click opens the history screen with the symbol and the
            // position as it was at bind time.
            this.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ContractHistoryActivity.launch(ContractOrderListAdapter.this.activity, order.symbol, position, 1, -1);
                }
            });

            this.symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));
            this.symbolView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openMainTabSymbol(ContractOrderListAdapter.this.activity, order.symbol, false);
                }
            });

            this.sideView.setText(BaseContractOrderItem.getSideStr(order.side, order.posSide, order.execInst));
            // Buy orders use colorPrimary with the buy background, and every order isBuy rejects
            // uses colorSecondary with the sell background. The same two colors mark stop loss and
            // take profit further down.
            if (order.isBuy()) {
                this.sideView.setTextColor(ContractOrderListAdapter.this.colorPrimary);
                this.sideView.setBackgroundResource(ContractOrderListAdapter.this.buyBackgroundRes);
            } else {
                this.sideView.setTextColor(ContractOrderListAdapter.this.colorSecondary);
                this.sideView.setBackgroundResource(ContractOrderListAdapter.this.sellBackgroundRes);
            }

            this.orderTypeView.setText(order.getOrderType());

            // The position row and its switch are shown only when the symbol is in multi mode.
            boolean isMultiMode = FundService.getInstance().isMultiMode(order.symbol);
            this.positionRow.setVisibility(isMultiMode ? View.VISIBLE : View.GONE);
            // The edit view is rebound and the switch listener replaced only in multi mode. The
            // switch posts a UiEvent named UI_EVENT_POSITION_SWITCH through the default EventBus,
            // carrying the symbol and position ID as a TextPair.
            if (isMultiMode) {
                ((MultiPositionEditView) this.positionRow.findViewById(ResourceIds.multi_position_edit)).bindPosition(order.symbol, order.positionID);
                this.positionRow.findViewById(ResourceIds.position_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextPair text = new TextPair(order.symbol, order.positionID);
                        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_POSITION_SWITCH", text));
                    }
                });
            }

            // RecyclerView reuses a holder only for a position of the same view type, so asking
            // again here picks the branch that matches the inflated layout.
            if (ContractOrderListAdapter.this.getItemViewType(position) == typeNormal) {
                // Filled quantity is cumQty boxed to Double, then a slash, then the quantity
                // string, so a cumQty of 2 with a quantity string of 5 reads "2.0/5".
                this.priceView.setText(String.format("%s/%s", Double.valueOf(order.cumQty), order.getQtyStr()));
                this.tpslRow.setVisibility(View.VISIBLE);
                this.triggerView.setVisibility(View.VISIBLE);
                // The normal layout has three cases. Take-profit/stop-loss orders show trigger
                // price and order price. Close orders show only the order price and hide the TP/SL
                // row. Any other order shows its price plus the colored stop-loss/take-profit
                // pair.
                if (order.isTPSLOrder()) {
                    this.typeLabelBottom.setText(ResourceIds2.trigger_price);
                    this.qtyView.setText(order.getTriggerPriceStr());
                    this.typeLabelSide.setText(ResourceIds2.order_price);
                    this.triggerView.setText(order.getPriceStr());
                } else if (order.isClose()) {
                    this.tpslRow.setVisibility(View.GONE);
                    this.typeLabelSide.setText(ResourceIds2.order_price);
                    this.triggerView.setText(order.getPriceStr());
                } else {
                    this.typeLabelBottom.setText(ResourceIds2.order_price);
                    this.qtyView.setText(order.getPriceStr());
                    this.typeLabelSide.setText(ResourceIds2.tpsl);
                    String slText = ContractOrderListAdapter.this.getStopLossText(order);
                    String tpText = ContractOrderListAdapter.this.getTakeProfitText(order);
                    // Worked example: stop-loss "100" and take-profit "120" give "100/120". The
                    // stop-loss span covers indexes 0 to 3, the slash at index 3 stays uncolored,
                    // and the take-profit span runs from 4 to the end at 7.
                    String slTpText = String.format("%s/%s", slText, tpText);

                    SpannableStringBuilder spannable = new SpannableStringBuilder(slTpText);
                    ForegroundColorSpan slSpan = new ForegroundColorSpan(ContractOrderListAdapter.this.colorPrimary);
                    ForegroundColorSpan tpSpan = new ForegroundColorSpan(ContractOrderListAdapter.this.colorSecondary);

                    // Set color for SL and TP parts
                    spannable.setSpan(slSpan, 0, slText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(tpSpan, slText.length() + 1, slTpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    this.triggerView.setText(spannable);
                }
            } else {
                // Special-layout rows show trigger price, order price and filled quantity. The
                // fourth slot holds the retrace value for trailing-stop orders and the same
                // colored stop-loss/take-profit pair for all others.
                this.typeLabelTop.setText(ResourceIds2.trigger_price);
                this.priceView.setText(order.getTriggerPriceStr());
                this.typeLabelBottom.setText(ResourceIds2.order_price);
                this.qtyView.setText(order.getPriceStr());
                this.typeLabelSide.setText(ResourceIds2.filled_qty);
                this.triggerView.setText(String.format("%s/%s", Double.valueOf(order.cumQty), order.getQtyStr()));
                if (order.isTrailingStopOrder()) {
                    this.retraceView.setVisibility(View.VISIBLE);
                    this.typeLabelExtra.setText(ResourceIds2.retrace);
                    this.retraceView.setText(order.getRetraceStr());
                } else {
                    this.typeLabelExtra.setText(ResourceIds2.tpsl);
                    String slText = ContractOrderListAdapter.this.getStopLossText(order);
                    String tpText = ContractOrderListAdapter.this.getTakeProfitText(order);
                    String slTpText = String.format("%s/%s", slText, tpText);

                    SpannableStringBuilder spannable = new SpannableStringBuilder(slTpText);
                    ForegroundColorSpan slSpan = new ForegroundColorSpan(ContractOrderListAdapter.this.colorPrimary);
                    ForegroundColorSpan tpSpan = new ForegroundColorSpan(ContractOrderListAdapter.this.colorSecondary);

                    // Set color for SL and TP parts
                    spannable.setSpan(slSpan, 0, slText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(tpSpan, slText.length() + 1, slTpText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    this.retraceView.setText(spannable);
                }
            }

            // Cancel and close listeners are also replaced on each bind, so each acts on the order
            // shown now rather than one from an earlier bind.
            this.cancelButton.setOnClickListener(view -> onCancelClick(order, view));
            this.closeButton.setOnClickListener(view -> onCloseClick(order, view));
        }
    }
}
