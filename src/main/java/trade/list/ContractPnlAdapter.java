/*
 * Shows a list of contract PnL records, each with symbol display name, shortened order ID, PnL and
 * ROI text, and a ROI badge colored by sign. `PnlOrderViewHolder.bindItem` fills the row and wires
 * its container click to `notifyOrderSelected`, which forwards the full order ID to the
 * adapter-level listener.
 */
package trade.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.trade.ContractPnlOrderList;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import resources.DrawableRes;
import resources.LayoutRes;
import app.config.cache.MarketInfoCache;
import compat.ColorUtil;
import adapter.BaseRecyclerAdapter;

import java.util.List;

/**
 * 盈亏记录适配器
 */
public class ContractPnlAdapter extends BaseRecyclerAdapter<ContractPnlOrderList.ContractPnlOrderItem, ContractPnlAdapter.PnlOrderViewHolder> {

    /**
     * Checked for null at click time, so it can be absent or swapped later.
     */
    public OrderClickListener listener;

    public interface OrderClickListener {
        void onOrderClick(String orderId);
    }

    public ContractPnlAdapter(Context context, List<ContractPnlOrderList.ContractPnlOrderItem> list, OrderClickListener listener) {
        super(context, list, LayoutRes.itemContractPnlOrder);
        this.listener = listener;
    }

    @Override
    public void bindItem(PnlOrderViewHolder holder, ContractPnlOrderList.ContractPnlOrderItem item, int position) {
        holder.bindItem(item);
    }

    @Override
    public PnlOrderViewHolder createHolder(View itemView) {
        return new PnlOrderViewHolder(itemView);
    }

    /**
     * ViewHolder
     */
    public class PnlOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView symbolText;      // 合约名称
        public TextView orderIdText;     // 订单ID
        public TextView pnlText;         // 盈亏
        public TextView roiText;         // 收益率
        public LinearLayout container;   // 条目容器

        public PnlOrderViewHolder(View itemView) {
            super(itemView);
            symbolText = itemView.findViewById(ResourceIds.pnlOrderSymbol);
            orderIdText = itemView.findViewById(ResourceIds.pnlOrderId);
            pnlText = itemView.findViewById(ResourceIds.pnlOrderPnl);
            roiText = itemView.findViewById(ResourceIds.pnlOrderRoi);
            container = itemView.findViewById(ResourceIds.pnlOrderContainer);
        }

        public void bindItem(ContractPnlOrderList.ContractPnlOrderItem item) {
            String symbolDisplayName = MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol);
            symbolText.setText(symbolDisplayName);
            // Shows the first eight characters of the ID; an ID shorter than eight characters
            // makes `substring` throw `StringIndexOutOfBoundsException`.
            orderIdText.setText(item.orderID.substring(0, 8));
            pnlText.setText(item.closedPnlStr);
            // The PnL and ROI strings are shown as given, while the badge is chosen from the
            // numeric `closedRoi`, so text and color come from separate fields.
            roiText.setText(item.closedRoiStr);

            // An ROI of exactly 0 gets the profit badge.
            if (item.closedRoi >= 0) {
                roiText.setTextColor(ColorUtil.getColor(context, ColorRes.textProfitOnBadge));
                roiText.setBackgroundResource(DrawableRes.bgProfitBadge);
            } else {
                roiText.setTextColor(ColorUtil.getColor(context, ColorRes.textLoss));
                roiText.setBackgroundResource(DrawableRes.bgLossBadge);
            }

            // Replacing the handler on each bind ties a recycled row to its current item.
            container.setOnClickListener(v -> notifyOrderSelected(item, v));
        }

        // 条目点击回调
        public final void notifyOrderSelected(ContractPnlOrderList.ContractPnlOrderItem item, View view) {
            if (listener != null) {
                // Reports the full order ID, not the shortened one shown in the row.
                listener.onOrderClick(item.orderID);
            }
        }
    }
}
