/*
 * Shows open spot orders in a RecyclerView and lets the user open, inspect or cancel each one.
 * setOrders swaps the backing list and redraws all rows. onCreateViewHolder inflates one row
 * layout, and onBindViewHolder hands the position to the holder's bind, which fills the label rows
 * and attaches click listeners. A cancel goes through requestCancel, which either asks for
 * confirmation in a dialog or calls cancelOrder at once. cancelOrder shows the shared loading
 * dialog until the cancel request returns. Text colors and labels are resolved once in the
 * constructor and reused by every row.
 */
package app.spot.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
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
import app.util.StringUtils;

import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.spot.page.SpotOrderDetailActivity;

import dialog.ActionDialog;

import order.OrderTypes;

import settings.TradeConfirmSettings;

import trade.spotorder.SpotOrderDialog;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

import java.util.List;

/**
 * Declared with the raw adapter type, so onBindViewHolder receives a plain ViewHolder and casts it
 * back to the row holder.
 */
public class OpenOrderAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Set only by setOrders and held by reference, not copied. It is null until the first call,
     * which getItemCount reports as zero rows.
     */
    private List<TSpotOrderModel> orders;
    private int sourceType;
    /**
     * One loading dialog shared by all cancel requests; cancelOrder shows it and both of its
     * callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    private int buyColor;
    private int sellColor;
    private int defaultColor;
    private String marketLabel;
    private String limitLabel;

    /**
     * Reads colors and label strings from the activity's resources once, so binding rows reuses
     * them instead of looking them up per row.
     */
    public OpenOrderAdapter(Activity activity, int sourceType) {
        this.activity = activity;
        this.sourceType = sourceType;
        this.loadingDialog = new LoadingDialog(activity);
        this.buyColor = ContextCompat.getColor(this.activity, ColorRes.buy);
        this.sellColor = ContextCompat.getColor(this.activity, ColorRes.sell);
        this.defaultColor = ContextCompat.getColor(this.activity, ColorRes.buy);
        this.marketLabel = this.activity.getResources().getString(StringIds.marketLabel);
        this.limitLabel = this.activity.getResources().getString(StringIds.limitLabel);
    }

    @Override
    public int getItemCount() {
        return this.orders == null ? 0 : this.orders.size();
    }

    /**
     * Non-static inner class, so bind can read the adapter's orders list, colors and activity
     * directly.
     */
    public class OpenOrderViewHolder extends RecyclerView.ViewHolder {

        TextView symbolText;
        TextView sideText;
        TextView timeText;
        TextView idText;
        ImageView iconView;
        TextView cancelText;
        TextView detailText;

        public OpenOrderViewHolder(View itemView) {
            super(itemView);
            this.symbolText = itemView.findViewById(ResourceIds.symbolText);
            this.sideText = itemView.findViewById(ResourceIds.sideText);
            this.timeText = itemView.findViewById(ResourceIds.timeText);
            this.idText = itemView.findViewById(ResourceIds.idText);
            this.iconView = itemView.findViewById(ResourceIds.copyIcon);
            this.cancelText = itemView.findViewById(ResourceIds.cancelButton);
            this.detailText = itemView.findViewById(ResourceIds.detailButton);
        }

        /**
         * Fills the row for the order at position and replaces every click listener. A recycled
         * view therefore never keeps a previous order's handlers, and each listener captures the
         * order object read here.
         */
        public void bind(int position) {
            TSpotOrderModel order = orders.get(position);
            symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(order.symbol));

            String typeLabel;
            // An order is labelled Limit when it is a limit order or has already been triggered.
            // Only an untriggered non-limit order is labelled Conditional.
            if (order.isLimitOrder() || !order.isUntriggered()) {
                typeLabel = "Limit";
            } else {
                typeLabel = "Conditional";
            }

            // Any side that is not a case-insensitive match for Buy, including null, is shown as
            // Sell with the sell color and background.
            if ("Buy".equalsIgnoreCase(order.side)) {
                sideText.setText(String.format("%s %s", typeLabel, "Buy"));
                sideText.setTextColor(buyColor);
                sideText.setBackgroundResource(DrawableIds.bgBuy);
            } else {
                sideText.setText(String.format("%s %s", typeLabel, "Sell"));
                sideText.setTextColor(sellColor);
                sideText.setBackgroundResource(DrawableIds.bgSell);
            }

            timeText.setText(order.timeShow);
            String orderId = order.orderID;
            // Only the first 8 characters of the id are shown; a 12-character id keeps characters
            // 0 to 7, and an id of 8 or fewer is shown whole.
            if (orderId.length() > 8) {
                orderId = orderId.substring(0, 8);
            }
            idText.setText(orderId);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpotOrderDetailActivity.start(activity, order);
                    PointReporter.getInstance().trackButtonClick("spot_order_item", "trade");
                }
            });

            // The layout's four generic label/value rows are reused. Price and filled are always
            // set, and the middle two rows depend on the order type.
            View priceRow = itemView.findViewById(ResourceIds.firstRow);
            View qtyRow = itemView.findViewById(ResourceIds.secondRow);
            View triggerRow = itemView.findViewById(ResourceIds.thirdRow);
            View filledRow = itemView.findViewById(ResourceIds.fourthRow);
            setLabelValue(priceRow, StringIds.priceLabel, formatPrice(order));
            setLabelValue(filledRow, StringIds.filledLabel, order.filledStr);

            // For Limit orders the second row shows quantity when qtyType is ByBase and value
            // otherwise, and the third row is hidden. Any other type puts the trigger price in the
            // second row and quantity or value in the third. That row is made visible again
            // because a recycled view may have hidden it.
            if ("Limit".equals(order.ordType)) {
                setLabelValue(qtyRow, StringIds.quantityLabel, order.qtyStr);
                if (order.qtyType.equals("ByBase")) {
                    setLabelValue(qtyRow, StringIds.quantityLabel, order.qtyStr);
                } else {
                    setLabelValue(qtyRow, StringIds.valueLabel, order.valueStr);
                }
                triggerRow.setVisibility(View.GONE);
            } else {
                setLabelValue(qtyRow, StringIds.triggerPriceLabel, order.getTriggerPriceStr());
                triggerRow.setVisibility(View.VISIBLE);
                if (order.qtyType.equals("ByBase")) {
                    OpenOrderAdapter.this.setLabelValue(triggerRow, StringIds.quantityLabel, order.qtyStr);
                } else {
                    OpenOrderAdapter.this.setLabelValue(triggerRow, StringIds.valueLabel, order.valueStr);
                }
            }

            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCancel(order);
                    PointReporter.getInstance().trackButtonClick("spot_order_cancel", "trade");
                }
            });

            detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SpotOrderDialog(activity, order).show();
                }
            });
        }
    }

    /**
     * Skips the dialog and cancels immediately when the place-order confirmation setting is off.
     */
    private void requestCancel(TSpotOrderModel order) {
        if (!TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            cancelOrder(order);
            return;
        }

        // The cancellation request and its tracking event are sent from the callback passed to
        // cancelListener.
        Dialog dialog = new ActionDialog.ActionDialogBuilder(activity)
                .content(activity.getResources().getString(StringIds.cancelOrderMessage))
                .confirmText(activity.getResources().getString(StringIds.confirmText))
                .confirmColor(ContextCompat.getColor(activity, ColorRes.confirmButton))
                .cancelColor(ContextCompat.getColor(activity, ColorRes.buy))
                .cancelText(activity.getResources().getString(StringIds.cancelText))
                .cancelListener(actionDialog -> {
                    cancelOrder(order);
                    PointReporter.getInstance().trackButtonClick("spot_order_cancel_confirm", "trade");
                })
                .build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, ColorRes.dialogBackground)));
        dialog.show();
    }

    /**
     * Returns the price with thousands separators followed by a space and the quote currency.
     * Conditional types whose ordType is Market, StopMarket or MarketIfTouched get the localized
     * market-price string instead. For example, priceStr 1234567 with quoteCurrency USDT becomes
     * the separated digits and then " USDT".
     */
    private String formatPrice(TSpotOrderModel order) {
        if (!OrderTypes.isConditionalType(order.ordType)) {
            return String.format("%s %s", StringUtils.addThousandsSeparators(order.priceStr), order.quoteCurrency);
        }
        if (isMarketOrder(order)) {
            return activity.getResources().getString(StringIds.marketPrice);
        }
        return String.format("%s %s", StringUtils.addThousandsSeparators(order.priceStr), order.quoteCurrency);
    }

    /**
     * Exact, case-sensitive comparison against the three market-style type names.
     */
    private boolean isMarketOrder(TSpotOrderModel order) {
        return (order.ordType.equals("Market")) || (order.ordType.equals("StopMarket")) || (order.ordType.equals("MarketIfTouched"));
    }

    /**
     * Sends the cancel for the order's symbol and id. On success only the loading dialog is
     * dismissed, because this adapter's list changes only through setOrders. On error the message
     * carried by the exception is shown in a snackbar.
     */
    private void cancelOrder(TSpotOrderModel order) {
        loadingDialog.show();
        BraviBexApi.getInstance().cancelSpotOrder(order.symbol, order.orderID, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
            }

            @Override
            public void onError(DravadexException e) {
                loadingDialog.dismiss();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    /**
     * Looks up the title and value views inside the given row on each call. titleRes is a string
     * resource id, so setText(int) resolves it.
     */
    private void setLabelValue(View row, int titleRes, String value) {
        TextView title = row.findViewById(ResourceIds.labelTitle);
        TextView content = row.findViewById(ResourceIds.labelValue);
        title.setText(titleRes);
        content.setText(value);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OpenOrderViewHolder.
        OpenOrderViewHolder h = (OpenOrderViewHolder) holder;
        h.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemSpotOpenOrder, parent, false);
        return new OpenOrderViewHolder(item);
    }

    /**
     * Replaces the list reference and redraws every row; passing null shows no rows.
     */
    public void setOrders(List<TSpotOrderModel> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }
}
