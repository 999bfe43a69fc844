/*
 * Lists spot orders and lets the user cancel one, open its order dialog, or jump to its symbol.
 * setOrders swaps the list and rebinds every row; onCreateViewHolder styles each row by
 * layoutMode, and OrderViewHolder.bind lays the order's fields out differently for limit or
 * triggered orders and for untriggered conditional ones. A cancel tap goes through
 * showCancelConfirm, which asks first when the confirm setting is on, then cancelOrder shows the
 * shared loading dialog until the request answers. Colors are resolved once in the constructor and
 * reused for every row.
 */
package app.spot.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.navigation.UrlRouter;
import app.resources.ColorRes;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.resources.Strings;
import app.trade.BraviBexApi;
import app.util.DisplayUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.network.exception.DravadexException;

import compat.ColorUtil;

import dialog.ActionDialog;

import java.util.List;

import order.OrderTypes;

import settings.TradeConfirmSettings;

import trade.spotorder.SpotOrderDialog;

import ui2.LoadingDialog;
import ui2.DravadexSnackbar;

/**
 * Uses the raw adapter type, so onBindViewHolder casts; the cast holds because onCreateViewHolder
 * only creates OrderViewHolder instances.
 */
public class SpotOrderAdapter extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Null until setOrders is called; getItemCount treats null as an empty list.
     */
    public List<TSpotOrderModel> orders;
    /**
     * Value 2 gives padded card rows; any other value shows the divider instead.
     */
    public int layoutMode;
    public int buyColor;
    public int sellColor;
    public int accentColor;
    /**
     * One dialog shared by every cancel request from this adapter.
     */
    public LoadingDialog progressDialog;

    public SpotOrderAdapter(Activity activity, int layoutMode) {
        this.activity = activity;
        this.layoutMode = layoutMode;

        progressDialog = new LoadingDialog(activity);
        buyColor = ColorUtil.getColor(this.activity, ColorRes.buy);
        sellColor = ColorUtil.getColor(this.activity, ColorRes.sell);
        accentColor = ColorUtil.getColor(this.activity, ColorRes.buy);
    }

    @Override
    public int getItemCount() {
        // Lets the adapter be attached before any orders arrive.
        if (this.orders == null) {
            return 0;
        }
        return this.orders.size();
    }

    public void setOrders(List<TSpotOrderModel> list) {
        this.orders = list;
        // No diffing: every row rebinds on each new list.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ((OrderViewHolder) vh).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(Layouts.itemSpotOrder, viewGroup, false);
        // Card mode adds 12dp padding on all sides and the card background.
        if (this.layoutMode == 2) {
            int horizontalPadding = DisplayUtils.dpToPx(12.0f);
            int verticalPadding = DisplayUtils.dpToPx(12.0f);
            rowView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            rowView.setBackgroundResource(Drawables.itemCardBackground);
        } else {
            // The divider is made visible only outside card mode.
            View divider = rowView.findViewById(ResourceIds.orderDivider);
            divider.setVisibility(View.VISIBLE);
        }
        return new OrderViewHolder(rowView);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView cancelButton;
        public View divider;
        public TextView shareButton;
        public TextView filledLabel;
        public TextView filledText;
        public TextView priceText;
        public TextView quantityLabel;
        public TextView quantityText;
        public TextView sideText;
        public TextView symbolText;
        public TextView priceLabel;

        public OrderViewHolder(View view) {
            super(view);
            this.symbolText = view.findViewById(ResourceIds.orderSymbol);
            this.sideText = view.findViewById(ResourceIds.orderSide);
            this.cancelButton = view.findViewById(ResourceIds.orderCancel);
            this.shareButton = view.findViewById(ResourceIds.orderShare);
            this.priceText = view.findViewById(ResourceIds.orderPrice);
            this.quantityText = view.findViewById(ResourceIds.orderQuantity);
            this.filledText = view.findViewById(ResourceIds.orderFilled);
            this.priceLabel = view.findViewById(ResourceIds.orderPriceLabel);
            this.quantityLabel = view.findViewById(ResourceIds.orderQuantityLabel);
            this.filledLabel = view.findViewById(ResourceIds.orderFilledLabel);
            this.divider = view.findViewById(ResourceIds.orderDivider);
        }

        public void bind(int position) {
            // Captured as final so the listeners set below act on this row's order even after the
            // holder is reused.
            final TSpotOrderModel order = SpotOrderAdapter.this.orders.get(position);
            boolean isLimitOrder = order.isLimitOrder();
            boolean isUntriggered = order.isUntriggered();

            // Null when the cache has no product for the symbol; the display name then falls back
            // to order.symbol.
            BaseProduct derivativeProduct = MarketInfoCache.getInstance().
                    getSpotPairProduct(order.symbol);

            // Any listener, even this empty one, makes the row clickable, so taps on the row
            // itself do nothing.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No action on item click.
                }
            });
            String symbol = derivativeProduct == null ? order.symbol : derivativeProduct.symbol;
            this.symbolText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
            String typeLabel;
            // Limit orders and triggered conditional orders show size plus filled amount;
            // untriggered conditional orders put the trigger price in the size slot and the size
            // in the filled slot. For example, an untriggered non-limit buy with qtyType ByBase
            // shows trigger price, then quantity, and the tag reads Conditional Buy.
            if (isLimitOrder || !isUntriggered) {
                // qtyType must be non-null here; any value other than ByBase is shown as an order
                // value.
                if (order.qtyType.equals("ByBase")) {
                    this.quantityLabel.setText(Strings.labelQuantity);
                    this.quantityText.setText(order.qtyStr);
                } else {
                    this.quantityLabel.setText(Strings.labelValue);
                    this.quantityText.setText(order.valueStr);
                }
                this.filledLabel.setText(Strings.labelFilled);
                this.filledText.setText(order.filledStr);
                typeLabel = "Limit";
            } else {
                this.quantityLabel.setText(Strings.triggerPrice);
                this.quantityText.setText(order.getTriggerPriceStr());
                if (order.qtyType.equals("ByBase")) {
                    this.filledLabel.setText(Strings.labelQuantity);
                    this.filledText.setText(order.qtyStr);
                } else {
                    this.filledLabel.setText(Strings.labelValue);
                    this.filledText.setText(order.valueStr);
                }
                typeLabel = "Conditional";
            }
            // Compared ignoring case, and any other side, including null, is shown as a sell.
            if ("Buy".equalsIgnoreCase(order.side)) {
                this.sideText.setText(String.format("%s %s", typeLabel, "Buy"));
                this.sideText.setTextColor(SpotOrderAdapter.this.buyColor);
                this.sideText.setBackgroundResource(Drawables.buyTagBackground);
            } else {
                this.sideText.setText(String.format("%s %s", typeLabel, "Sell"));
                this.sideText.setTextColor(SpotOrderAdapter.this.sellColor);
                this.sideText.setBackgroundResource(Drawables.sellTagBackground);
            }
            this.priceLabel.setText(Strings.labelPrice);
            this.priceText.setText(getPriceText(order));
            // Cancel goes through the confirmation check rather than straight to the request.
            this.cancelButton.setOnClickListener(view -> onCancelClick(order, view));
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SpotOrderDialog spotOrderDialog = new SpotOrderDialog(SpotOrderAdapter.this.activity, order);
                    spotOrderDialog.show();
                }
            });
            this.symbolText.setOnClickListener(view -> onSymbolClick(order, view));
        }

        private void onCancelClick(TSpotOrderModel spotOrderModel, View view) {
            SpotOrderAdapter.this.showCancelConfirm(spotOrderModel);
        }

        public final void onSymbolClick(TSpotOrderModel spotOrderModel, View view) {
               // Routes with the order's own symbol, not the cache-resolved one shown in the row.
               UrlRouter.openMainTabSymbol(SpotOrderAdapter.this.activity,
                       spotOrderModel.symbol,true);
        }
    }

    private void cancelOrder(TSpotOrderModel spotOrderModel) {
        // Shown before the request; both callbacks dismiss it, and the order list changes only
        // through a later setOrders.
        this.progressDialog.show();
        BraviBexApi.getInstance().cancelSpotOrder(spotOrderModel.symbol, spotOrderModel.orderID, new RequestCallback<String>() {
            @Override
            public void onSuccess(String orderNo) {
                progressDialog.dismiss();
            }

            @Override
            public void onError(DravadexException tradeException) {
                progressDialog.dismiss();
                // On failure the server's error message is shown in a snackbar.
                DravadexSnackbar.showError(tradeException.errorMsg);
            }
        });
    }

    private boolean isMarketOrder(TSpotOrderModel spotOrderModel) {
        // Exact, case-sensitive match against three type names; ordType must be non-null.
        return spotOrderModel.ordType.equals("Market") || spotOrderModel.ordType.equals("StopMarket") || spotOrderModel.ordType.equals("MarketIfTouched");
    }

    /**
     * Market wording appears only for types that isConditionalType accepts and that are one of the
     * three market names; a conditional type outside those names, and any type isConditionalType
     * rejects, shows priceStr.
     */
    private String getPriceText(TSpotOrderModel spotOrderModel) {
        if (!OrderTypes.isConditionalType(spotOrderModel.ordType)) {
            return spotOrderModel.priceStr;
        }
        if (isMarketOrder(spotOrderModel)) {
            return this.activity.getResources().getString(Strings.priceMarket);
        }
        return spotOrderModel.priceStr;
    }

    private void showCancelConfirm(final TSpotOrderModel spotOrderModel) {
        // With the confirm setting off, the cancel request is sent at once with no dialog.
        if (!TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            cancelOrder(spotOrderModel);
            return;
        }
        Dialog build = new ActionDialog.ActionDialogBuilder(this.activity).
                content(this.activity.getResources().getString(Strings.cancelOrderPrompt)).
                confirmText(this.activity.getResources().getString(Strings.confirm)).
                confirmColor(ColorUtil.getColor(this.activity, ColorRes.dialogConfirm)).
                cancelColor(ColorUtil.getColor(this.activity, ColorRes.dialogCancel)).
                cancelText(this.activity.getResources().getString(Strings.cancel)).
                confirmListener(actionDialog -> onCancelConfirmed(spotOrderModel, actionDialog)).build();
        // The window background is set after build and before show so the dialog opens with the
        // themed color.
        build.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.activity, ColorRes.dialogBackground)));
        build.show();
    }

    private void onCancelConfirmed(TSpotOrderModel spotOrderModel, ActionDialog actionDialog) {
        cancelOrder(spotOrderModel);
    }
}
