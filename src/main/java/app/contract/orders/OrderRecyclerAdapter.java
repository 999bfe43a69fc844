/*
 * Binds contract order models from the inherited orders list into RecyclerView rows that reuse the
 * item_order layout. onCreateViewHolder inflates a row, the OrderViewHolder constructor caches its
 * views and hides the ones this list never uses, and bind fills the row according to the order's
 * kind. Buttons and the copy icon are rewired on every bind so their callbacks act on the order
 * now in that row, passing it to the inherited cancelOrder and showDetail. bindRowText and
 * formatReduceOnly are helpers shared by the label/value lines.
 */
package app.contract.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.ui.ClipboardUtils;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;

import java.util.Arrays;
import java.util.List;

/**
 * 合约委托记录适配器
 * 负责委托订单列表的显示
 */
public class OrderRecyclerAdapter extends ContractOrderAdapter {
    /**
     * mode is passed unchanged to ContractOrderAdapter.
     */
    public OrderRecyclerAdapter(Context context, int mode) {
        super(context, mode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast holds for every row.
        OrderViewHolder orderHolder = (OrderViewHolder) holder;
        TContractOrderModel order = orders.get(position);
        orderHolder.bind(order, position);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView symbolText;
        public TextView sideText;
        public TextView timeText;
        public TextView idText;
        public ImageView copyIcon;
        public ImageView shareIcon;
        public TextView extraText;
        public TextView editButton;
        public TextView cancelButton;
        public View extraRow;

        public TextView takeProfitText;
        public TextView stopLossText;

        /**
         * View lookups happen once per holder. The share icon and lines six and seven are hidden
         * here, and bind never shows them again.
         */
        public OrderViewHolder(View itemView) {
            super(itemView);
            symbolText = itemView.findViewById(ResourceIds.tv_symbol);
            sideText = itemView.findViewById(ResourceIds.tv_side);
            extraText = itemView.findViewById(ResourceIds.tv_extra);
            timeText = itemView.findViewById(ResourceIds.tv_time);
            idText = itemView.findViewById(ResourceIds.tv_order_id);
            shareIcon = itemView.findViewById(ResourceIds.iv_share);
            copyIcon = itemView.findViewById(ResourceIds.iv_copy);

            shareIcon.setVisibility(View.GONE);
            itemView.findViewById(ResourceIds.line_six).setVisibility(View.GONE);
            itemView.findViewById(ResourceIds.line_seven).setVisibility(View.GONE);
            // 止盈止损行
            extraRow = itemView.findViewById(ResourceIds.tp_sl_row);

            takeProfitText = itemView.findViewById(ResourceIds.tv_take_profit);
            stopLossText = itemView.findViewById(ResourceIds.tv_stop_loss);

            editButton = itemView.findViewById(ResourceIds.btn_close);
            cancelButton = itemView.findViewById(ResourceIds.btn_detail);
        }

        public void bind(TContractOrderModel order, int position) {
            // A null model returns early, leaving the row with whatever it showed before.
            if (order == null) {
                return;
            }

            symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));
            sideText.setText(BaseContractOrderItem.getSideStr(order.side, order.posSide, order.execInst));
            /* 买入卖出颜色 */
            if (order.isBuy()) {
                sideText.setTextColor(colorPrimary);
                sideText.setBackgroundResource(buyBackgroundRes);
            } else {
                sideText.setTextColor(colorSecondary);
                sideText.setBackgroundResource(sellBackgroundRes);
            }

            extraText.setVisibility(View.GONE); // 隐藏 extraText

            timeText.setText(order.dateStr);
            // Shows the first 8 characters of orderID; the copy icon copies it in full.
            String idStr = order.orderID;
            if (idStr.length() > 8) {
                idStr = order.orderID.substring(0, 8);
            }
            idText.setText(idStr);

            // The position row appears only when FundService reports multi mode for the symbol,
            // and then shows the order's position name.
            boolean isClassic = FundService.getInstance().isMultiMode(order.symbol);
            View posRow = itemView.findViewById(ResourceIds.position_row);
            posRow.setVisibility(isClassic ? View.VISIBLE : View.GONE);
            if (isClassic) {
                TextView elementLabel = posRow.findViewById(ResourceIds.tv_label);
                elementLabel.setText(StringIds.position);
                TextView valueLabel = posRow.findViewById(ResourceIds.tv_value);
                valueLabel.setText(order.positionName);
            }

            // Hidden by default; only the conditional branch and the final branch below turn it
            // back on.
            extraRow.setVisibility(View.GONE);

            // Line one always holds the order type; lines two to five depend on the order kind.
            View line0 = itemView.findViewById(ResourceIds.line_one);
            bindRowText(line0, 0, StringIds.order_type, order.getOrderType());

            // 处理条件单字段显示逻辑
            List<Integer> lineIds = Arrays.asList(ResourceIds.line_two, ResourceIds.line_three, ResourceIds.line_four, ResourceIds.line_five); // 4个行视图ID
            List<Integer> labelIds;
            List<String> values;
            // 复用时恢复第4行
            itemView.findViewById(lineIds.get(3)).setVisibility(View.VISIBLE);

            // Branches are checked in order, so a take-profit or stop-loss order takes this branch
            // even if a later check would also match. Filled quantity reads as cumQty, a slash,
            // then total quantity, for example 3/10.
            if (order.isTakeProfitOrder() || order.isStopLossOrder()) {
                // 止盈止损单: 同时显示触发价和委托价
                labelIds = Arrays.asList(StringIds.order_price, StringIds.trigger_price, StringIds.filled_qty); // 委托价, 触发价, 成交数量
                values = Arrays.asList(order.getPriceStr(), order.getTriggerPriceStr(), order.cumQty + "/" + order.getQtyStr());
                // 绑定前3行
                for (int i = 0; i < labelIds.size(); i++) {
                    View lineView = itemView.findViewById(lineIds.get(i));
                    bindRowText(lineView, i, labelIds.get(i), values.get(i));
                }
                // 设置触发价格的颜色
                View triggerLine = itemView.findViewById(lineIds.get(1)); // 触发价在第二行
                TextView valueView = triggerLine.findViewById(ResourceIds.tv_value);
                // The trigger value turns colorPrimary for take-profit orders and colorSecondary
                // for stop-loss orders.
                valueView.setTextColor(order.isTakeProfitOrder() ? colorPrimary : colorSecondary);
                // 隐藏第4行
                itemView.findViewById(lineIds.get(3)).setVisibility(View.GONE);

            } else if (order.isTrailingStopOrder()) {
                // 跟踪止损单:
                labelIds = Arrays.asList(StringIds.trigger_price, StringIds.order_price, StringIds.filled_qty, StringIds.retrace);
                // Trailing stops fill all four lines, ending with the retrace value, and show no
                // TP/SL row.
                values = Arrays.asList(order.getTriggerPriceStr(), order.getPriceStr(), order.cumQty + "/" + order.getQtyStr(), order.getRetraceStr());
                for (int i = 0; i < labelIds.size(); i++) {
                    View lineView = itemView.findViewById(lineIds.get(i));
                    bindRowText(lineView, i, labelIds.get(i), values.get(i));
                }
            } else if (order.isContractConditionalOrder()) {
                // Conditional orders fill four lines ending with reduce-only, and also show the
                // TP/SL row.
                labelIds = Arrays.asList(StringIds.trigger_price, StringIds.order_price, StringIds.filled_qty, StringIds.reduce_only);
                values = Arrays.asList(order.getTriggerPriceStr(), order.getPriceStr(), order.cumQty + "/" + order.getQtyStr(), formatReduceOnly(order));
                for (int i = 0; i < labelIds.size(); i++) {
                    View lineView = itemView.findViewById(lineIds.get(i));
                    bindRowText(lineView, i, labelIds.get(i), values.get(i));
                }
                extraRow.setVisibility(View.VISIBLE); // 显示止盈止损行
                takeProfitText.setText(getTakeProfitText(order));
                stopLossText.setText(getStopLossText(order));

            } else {
                // Any other order fills three lines, hides the fourth, and shows the TP/SL row.
                labelIds = Arrays.asList(StringIds.order_price, StringIds.filled_qty, StringIds.reduce_only);
                values = Arrays.asList(order.getPriceStr(), order.cumQty + "/" + order.getQtyStr(), formatReduceOnly(order));
                for (int i = 0; i < labelIds.size(); i++) {
                    View lineView = itemView.findViewById(lineIds.get(i));
                    bindRowText(lineView, i, labelIds.get(i), values.get(i));
                }
                itemView.findViewById(lineIds.get(3)).setVisibility(View.GONE);
                extraRow.setVisibility(View.VISIBLE); // 显示止盈止损行
                takeProfitText.setText(getTakeProfitText(order));
                stopLossText.setText(getStopLossText(order));
            }

            // Rebinding the listeners here keeps a recycled holder from acting on the order it
            // showed earlier. cancelButton calls cancelOrder and editButton calls showDetail.
            cancelButton.setOnClickListener(v -> onCancelClick(order, v));
            editButton.setOnClickListener(v -> onEditClick(order, v));

            // The copy takes the full orderID, not the shortened ID shown in the row.
            copyIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardUtils.copyText(getOuter().activity, order.orderID);
                }
            });
        }

        /**
         * Receives the clicked view but forwards only the order.
         */
        public final void onCancelClick(TContractOrderModel order, View itemView) {
            cancelOrder(order);
        }

        public final void onEditClick(TContractOrderModel order, View itemView) {
            showDetail(order);
        }

        final OrderRecyclerAdapter getOuter() {
            return OrderRecyclerAdapter.this;
        }
    }

    /**
     * labelRes is a string resource id for the label. The value text is set as given.
     */
    public final void bindRowText(View lineView, int showSection, int labelRes, String value) {

        TextView labelT = lineView.findViewById(ResourceIds.tv_label);
        labelT.setText(labelRes);
        TextView contentT = lineView.findViewById(ResourceIds.tv_value);
        contentT.setText(value);

    }
    /**
     * Returns True only when execInst equals ReduceOnly, ignoring case. A null execInst gives
     * False, since equalsIgnoreCase returns false for null.
     */
    public final String formatReduceOnly(TContractOrderModel order) {
        return "ReduceOnly".equalsIgnoreCase(order.execInst) ? "True" : "False";
    }
}
