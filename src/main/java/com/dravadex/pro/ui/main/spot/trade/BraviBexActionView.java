/*
 * Renders the spot buy-or-sell button and places a spot order when it is tapped. A tap goes to
 * onActionClick, which either submits at once or first shows a reusable confirmation dialog whose
 * confirm action submits. submitOrder depends on an order form injected through setOrderSection.
 * It validates the form, builds OrderParams for the current side, sends them through BraviBexApi
 * and, on success, clears the form. updateAction sets the side and coin, which drive the button's
 * colour and label and the side of the next order.
 */
package com.dravadex.pro.ui.main.spot.trade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import app.callback.RequestCallback;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;
import app.trade.BraviBexApi;
import app.trade2.OrderParams;
import app.util.StringUtils;

import alert.UserManagerProvider;

import common.DialogStrings;

import com.dravadex.pro.manager.trade.model.SpotOrderResp;
import com.dravadex.pro.network.exception.DravadexException;

import dialog.ActionDialog;

import settings.TradeConfirmSettings;

import compat.ColorUtil;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

/**
 * 现货买入与卖出按钮区域。
 */
public class BraviBexActionView extends LinearLayout {
    public AppCompatButton actionButton;
    /**
     * Defaults to false, so an order built before updateAction is first called is a sell.
     */
    public boolean isBuy;
    public SpotCreateOrderView orderSection;
    public boolean tradeEnabled = true;
    public ActionDialog confirmDialog;
    public LoadingDialog loadingDialog;
    public String coin;

    public BraviBexActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public final void init() {
        View.inflate(getContext(), ResourceIdsB.view_spot_trade_action, this);
        // The layout's extra section is hidden for every instance of this view.
        findViewById(ResourceIds.layout_extra).setVisibility(View.GONE);
        this.actionButton = findViewById(ResourceIds.btn_action);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BraviBexActionView.this.onActionClick(view);
            }
        });
        boolean enabled = UserManagerProvider.getInstance().isBraviBexEnabled();
        this.tradeEnabled = enabled;
        // The whole area is GONE, taking no space, when spot trading is off for the user.
        setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public final void onDialogAction(ActionDialog actionDialog) {
        submitOrder();
    }

    public final void onActionClick(View view) {
        // With the place-order confirmation setting off, a tap sends the order straight away and
        // no dialog is ever built.
        if (!TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            submitOrder();
            return;
        }
        // The dialog is built on the first tap that needs confirmation and then reused; its
        // confirm listener routes to onDialogAction, which calls submitOrder.
        if (this.confirmDialog == null) {
            this.confirmDialog = new ActionDialog.ActionDialogBuilder(getContext()).content(StringUtils.formatResource(ResourceIds2.place_order_confirm_tip)).confirmText(StringUtils.formatResource(DialogStrings.confirm)).cancelText(StringUtils.formatResource(DialogStrings.cancel)).confirmColor(ColorUtil.getColor(getContext(), ColorRes.dialog_cancel_text)).confirmListener(actionDialog -> BraviBexActionView.this.onDialogAction(actionDialog)).build();
            this.confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
        }
        // A second tap while the dialog is already open does not show it again.
        if (this.confirmDialog.isShowing()) {
            return;
        }
        this.confirmDialog.show();
    }

    public final void submitOrder() {
        SpotCreateOrderView spotCreateOrderView = this.orderSection;
        // With no injected order form, or when the form rejects its inputs, nothing is sent and no
        // loading dialog appears.
        if (spotCreateOrderView == null || !spotCreateOrderView.validateOrder()) {
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(getContext());
        }
        // Shown before the request starts and dismissed in either callback, so both outcomes close
        // it.
        this.loadingDialog.show();
        OrderParams orderParams = this.orderSection.buildOrderParams(this.isBuy);
        BraviBexApi.getInstance().submitSpotOrder(orderParams, new RequestCallback<SpotOrderResp>() {
            @Override
            public void onError(DravadexException exception) {
                // The error text goes to a snackbar and the form's inputs are left as they were.
                DravadexSnackbar.showError(exception.errorMsg);
                BraviBexActionView.this.loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(SpotOrderResp spotOrderResp) {
                BraviBexActionView.this.loadingDialog.dismiss();
                // Only a successful order clears the form's inputs.
                BraviBexActionView.this.orderSection.resetInputs();
            }
        });
    }

    public void setOrderSection(SpotCreateOrderView spotCreateOrderView) {
        this.orderSection = spotCreateOrderView;
    }

    public void updateAction(String coin, boolean isBuy) {
        this.isBuy = isBuy;
        this.coin = coin;
        if (isBuy) {
            this.actionButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getColor(getContext(), ColorRes.buy_color)));
            // For coin "ETH" the label is the buy text resource, a space, then "ETH"; the sell
            // branch builds the same shape with the sell text and colour.
            this.actionButton.setText(StringUtils.formatSafe("%s %s", StringUtils.formatResource(ResourceIds2.buy), this.coin));
        } else {
            this.actionButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getColor(getContext(), ColorRes.sell_color)));
            this.actionButton.setText(StringUtils.formatSafe("%s %s", StringUtils.formatResource(ResourceIds2.sell), this.coin));
        }
    }
}
