/*
 * Binds closed-position records into list rows, showing each trade's symbol, direction with
 * leverage, realized PnL with ROI, average open and close prices and closed size. The adapter
 * holds two pieces of shared state: `showDelete`, which every row reads when bound, and
 * `listener`, which every row calls when its action icon is tapped.
 * `ClosedOrderViewHolder.bindOrder` does all per-row work, fetching display names, settle coin and
 * precisions from the `MarketInfoCache` singleton. `setData` and `setShowDelete` both trigger a
 * full refresh, so changing data or the flag rebinds every visible row.
 */
package trade.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.social.ClosedOrderData;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import resources.LayoutRes;
import resources.StringRes;
import app.config.cache.MarketInfoCache;
import compat.ColorUtil;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import adapter.BaseRecyclerAdapter;

import java.text.MessageFormat;
import java.util.List;

/**
 * 平仓订单适配器
 */
public class ClosedOrderAdapter extends BaseRecyclerAdapter<ClosedOrderData, ClosedOrderAdapter.ClosedOrderViewHolder> {

    /**
     * Decides whether the action icon appears on every row. Set it through `setShowDelete`;
     * writing the field directly does not redraw rows that are already bound.
     */
    public boolean showDelete = false;
    /**
     * May be null or replaced after construction, because `bindOrder` reads it only when the icon
     * is clicked.
     */
    public ClosedOrderClickListener listener;

    /**
     * Receives the order ID of the row whose action icon was tapped.
     */
    public interface ClosedOrderClickListener {
        void onActionClick(String orderId);
    }

    public ClosedOrderAdapter(Context context, List<ClosedOrderData> list, ClosedOrderClickListener listener) {
        super(context, list, LayoutRes.itemClosedOrder);
        this.listener = listener;
    }

    @Override
    public void setData(List<ClosedOrderData> list) {
        super.setData(list);
        // A full refresh follows the new list so every visible row is rebound with its new item.
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ClosedOrderViewHolder holder, ClosedOrderData item, int position) {
        holder.bindOrder(item);
    }

    @Override
    public ClosedOrderViewHolder createHolder(View itemView) {
        return new ClosedOrderViewHolder(itemView);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
        // The icon's visibility is decided only inside `bindOrder`, so every row has to be rebound
        // to pick up the new flag.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder
     */
    public class ClosedOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView symbolText;      // 交易对
        public TextView sideText;        // 多空 / 杠杆
        public TextView titleText;       // 盈亏标题
        public TextView pnlText;         // 实现盈亏
        public TextView roiText;         // ROI（不同颜色）
        public TextView avgOpenText;     // 开仓均价
        public TextView avgCloseText;    // 平仓均价
        public TextView sizeText;        // 平仓数量
        public ImageView actionIcon;     // 操作按钮
        public View pnlRow;              // 盈亏行

        public ClosedOrderViewHolder(View itemView) {
            super(itemView);
            symbolText = itemView.findViewById(ResourceIds.closedOrderSymbol);
            sideText = itemView.findViewById(ResourceIds.closedOrderSide);
            titleText = itemView.findViewById(ResourceIds.closedOrderPnlTitle);
            pnlText = itemView.findViewById(ResourceIds.closedOrderPnl);
            roiText = itemView.findViewById(ResourceIds.closedOrderRoi);
            avgOpenText = itemView.findViewById(ResourceIds.closedOrderAvgOpen);
            avgCloseText = itemView.findViewById(ResourceIds.closedOrderAvgClose);
            sizeText = itemView.findViewById(ResourceIds.closedOrderSize);
            actionIcon = itemView.findViewById(ResourceIds.closedOrderAction);
            pnlRow = itemView.findViewById(ResourceIds.closedOrderPnlRow);
        }

        /**
         * Sets every view's text, color and visibility explicitly on each call, because a reused
         * holder still shows the previous order's state.
         */
        public void bindOrder(ClosedOrderData itemData) {
            Resources resources = ClosedOrderAdapter.this.context.getResources();

            // 交易标的
            String rawSymbol = itemData.getSymbol();
            String symbolDisplayName = MarketInfoCache.getInstance().getSymbolDisplayName(rawSymbol);
            symbolText.setText(symbolDisplayName);

            // Only a side equal to "Sell", ignoring case, is shown as Long in the profit color;
            // "Buy", any other value or null shows Short in the loss color.
            boolean isLong = "Sell".equalsIgnoreCase(itemData.getSide());  // sell 标记为多头
            String directionText = isLong ? "Long" : "Short";
            String leverageValue = StringUtils.formatRoundedWithSeparators(itemData.getCurLeverage(), 2);
            // Reads as direction, a space, the leverage formatted to two decimals, then "x".
            sideText.setText(String.format("%s %sx", directionText, leverageValue));
            int directionColor = isLong ? ColorRes.textProfit : ColorRes.textLoss;
            sideText.setTextColor(ColorUtil.getColor(context, directionColor));

            String titleCoin = MarketInfoCache.getInstance().getSettleCoin(rawSymbol);
            // Title is the localized label followed by the settle coin in parentheses; the
            // zero-PnL branch below replaces it with the bare label.
            String pnlTitle = String.format("%s (%s)", resources.getString(StringRes.closedPnlTitle), titleCoin);
            titleText.setText(pnlTitle);

            double closedRoi = itemData.getClosedRoi();
            double pnlValue = itemData.getCumClosedPnl();
            // A "+" is prefixed only when ROI is strictly positive, and `%%` yields a literal
            // percent sign. An ROI of 0 gets no sign, and negative values rely on the formatter
            // for their minus.
            String roiRateText = String.format("%s%s%%", closedRoi > 0 ? "+" : "", StringUtils.formatRoundedWithSeparators(closedRoi, 2));
            // PnL is rounded with the amount precision, not the price precision used for the
            // averages below.
            int amountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(rawSymbol);

            // 盈亏显示逻辑
            if (pnlValue < 0) {
                // For a negative PnL, text and ROI both take the loss color and no sign is added.
                pnlText.setTextColor(ColorUtil.getColor(context, ColorRes.textLoss));
                roiText.setTextColor(ColorUtil.getColor(context, ColorRes.textLoss));
                pnlText.setText(StringUtils.formatRoundedWithSeparators(pnlValue, amountPrecision));
                roiText.setText(MessageFormat.format(" ({0})", roiRateText));
                roiText.setVisibility(View.VISIBLE);
            } else if (pnlValue > 0) {
                pnlText.setTextColor(ColorUtil.getColor(context, ColorRes.textProfit));
                roiText.setTextColor(ColorUtil.getColor(context, ColorRes.textProfit));
                // For a positive PnL, an explicit "+" is prepended to the formatted amount.
                String pnlDisplay = "+" + StringUtils.formatRoundedWithSeparators(pnlValue, amountPrecision);
                pnlText.setText(pnlDisplay);
                roiText.setText(MessageFormat.format(" ({0})", roiRateText));
                roiText.setVisibility(View.VISIBLE);
            } else {
                // For a PnL of exactly 0, the ROI string moves into the PnL view, the separate ROI
                // view is hidden and the title loses its coin suffix. The color is profit only
                // when ROI > 0, so an ROI of 0 shows in the loss color.
                roiText.setVisibility(View.GONE);
                int zeroPnlColor = closedRoi > 0 ? ColorRes.textProfit : ColorRes.textLoss;
                pnlText.setTextColor(ColorUtil.getColor(context, zeroPnlColor));
                pnlText.setText(roiRateText);
                String zeroTitle = resources.getString(StringRes.closedPnlTitle);
                titleText.setText(zeroTitle);
            }

            if (closedRoi == 0) {
                // Applies after the branches above, so a nonzero PnL with ROI 0 (for example PnL
                // 5) shows "+5" with no ROI beside it.
                roiText.setVisibility(View.GONE);
            }

            // 价格与数量精度
            int priceDecimalPrecision = MarketInfoCache.getInstance().getPricePrecision(itemData.getSymbol());
            // Closed size is rounded with the base-coin precision, while both averages use the
            // price precision.
            int baseCoinPrecision = MarketInfoCache.getInstance().getPerpetualBasePrecision(itemData.getSymbol());

            // 填充开仓、平仓均价、数量
            avgOpenText.setText(StringUtils.formatRoundedWithSeparators(
                    NumberFormatUtils.parseWithSuffix(itemData.getAvgOpenPrice()), priceDecimalPrecision));
            // Each price and size value is parsed by `NumberFormatUtils.parseWithSuffix` before
            // rounding.
            avgCloseText.setText(StringUtils.formatRoundedWithSeparators(
                    NumberFormatUtils.parseWithSuffix(itemData.getAvgClosedPrice()), priceDecimalPrecision));
            sizeText.setText(StringUtils.formatRoundedWithSeparators(
                    NumberFormatUtils.parseWithSuffix(itemData.getCumClosedSize()), baseCoinPrecision));

            // 百分比展示时隐藏盈亏行
            boolean usePercent = itemData.displayPnlType.equals("Percent");
            // Only an exact, case-sensitive "Percent" hides the PnL row; a null `displayPnlType`
            // throws here.
            pnlRow.setVisibility(usePercent ? View.GONE : View.VISIBLE);

            // 控制操作按钮显示
            if (ClosedOrderAdapter.this.showDelete) {
                // Both branches set visibility because holders are reused.
                actionIcon.setVisibility(View.VISIBLE);
            } else {
                actionIcon.setVisibility(View.GONE);
            }

            // 操作按钮点击事件
            actionIcon.setOnClickListener(v -> {
                // A new click handler is attached on every bind, so a recycled holder reports the
                // order it currently shows.
                if (ClosedOrderAdapter.this.listener != null) {
                    ClosedOrderAdapter.this.listener.onActionClick(itemData.getOrderId());
                }
            });
        }
    }
}
