/*
 * Hosts the trade button for a futures pair. bind sets the pair, the direction and whether the
 * button opens/adds or closes, which in turn drive the button label and colour, the position side
 * and the max-close row. A tap validates through the attached ContractCreateOrderView and may ask
 * for confirmation. placeOrder then builds the parameters from that view and either creates an
 * order (logging analytics and later checking whether the order appeared) or closes a position.
 * setOrderCallback has to come before bind, because updateButtonText reads orderView.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import alert.UserManagerProvider;

import app.analytics.BrazeEventLogger;
import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.firebase.FirebaseManager;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.trade.ContractTradeApi;
import ui.ActivityTracker;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import common.DialogStrings;

import com.dravadex.pro.bean.trade.TCreateContractResp;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import dialog.ActionDialog;

import java.util.HashMap;
import java.util.Map;

import order.notice.OrderNotices;

import settings.TradeConfirmSettings;
import settings.TradeSymbolSettings;

import compat.ColorUtil;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

public class TradeActionView extends LinearLayout {

    /**
     * Supplies validation, order parameters, the multi position and form reset; attached via
     * setOrderCallback.
     */
    public ContractCreateOrderView orderView;
    public AppCompatButton actionButton;
    public boolean isLong;
    /**
     * True when the button opens or adds to a position, false when it closes one.
     */
    public boolean isCreateMode;
    public String longLabel;
    public String shortLabel;
    public String closeLabel;
    public String multiLabel;
    public ActionDialog confirmDialog;
    public LoadingDialog loadingDialog;
    public View maxCloseView;
    public TextView maxCloseText;
    public TextView positionSizeText;
    public String pair;
    public String sizeUnit;
    /**
     * "Merged" for one-way pairs, otherwise "Long" or "Short" from updatePositionSide; used to
     * look up the position shown in close mode.
     */
    public String positionSide = "Merged";
    public boolean isTradeVisible = true;

    public TradeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and reads the labels once; the view starts visible only
     * if the user is logged in.
     */
    public final void initViews() {
        inflate(getContext(), ResourceIdsB.view_trade_action, this);
        actionButton = findViewById(ResourceIds.action_button);
        maxCloseView = findViewById(ResourceIds.max_close_layout);
        maxCloseText = findViewById(ResourceIds.max_close_label);
        positionSizeText = findViewById(ResourceIds.position_size);
        actionButton.setOnClickListener(this::onActionClick);
        longLabel = StringUtils.formatResource(ResourceIds2.trade_long);
        shortLabel = StringUtils.formatResource(ResourceIds2.trade_short);
        multiLabel = StringUtils.formatResource(ResourceIds2.trade_multi);
        closeLabel = StringUtils.formatResource(ResourceIds2.trade_close);
        updateVisibility(true);
    }

    public final void onActionClick(View v) {
        submitOrder();
    }

    /**
     * The side passed to checkOrder is "Multi" for multi-mode pairs, otherwise follows the
     * direction, and a false result stops here. Confirmation is shown only when both the user
     * setting and the remote config enable it. The dialog is built once and reused, and it is not
     * re-shown while already showing, so repeated taps do not stack it.
     */
    public final void submitOrder() {
        PointReporter.getInstance().trackButtonClick("contract_trade_action_" + (isLong ? "long" : "short"), "futures");
        String side = isLong ? "Long" : "Short";
        if (FundService.getInstance().isMultiMode(pair)) {
            side = "Multi";
        }
        if (!orderView.checkOrder(side)) {
            return;
        }
        if (TradeConfirmSettings.getInstance().isPlaceOrderConfirm() && ConfigManager.getInstance().isTradeOrderConfirm()) {
            if (confirmDialog == null) {
                confirmDialog = new ActionDialog.ActionDialogBuilder(getContext())
                        .content(StringUtils.formatResource(ResourceIds2.place_order_confirm))
                        .confirmText(StringUtils.formatResource(DialogStrings.confirm))
                        .cancelText(StringUtils.formatResource(DialogStrings.cancel))
                        .confirmColor(ColorUtil.getColor(getContext(), ColorRes.buy))
                        .confirmListener(this::onConfirmDialogOk)
                        .build();
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
            }
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        } else {
            placeOrder();
        }
    }

    public final void onConfirmDialogOk(ActionDialog actionDialog) {
        placeOrder();
    }

    /**
     * The second argument to buildOrderParams is true in close mode. The loading dialog is created
     * on first use and then reused.
     */
    public final void placeOrder() {
        if (orderView == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
        }
        Map<String, Object> map = orderView.buildOrderParams(isLong, !isCreateMode);
        if (isCreateMode) {
            loadingDialog.show();
            Bundle bundle = new Bundle();
            // The same keys go to Firebase and Braze, and missing parameters are sent as empty
            // strings.
            bundle.putString("trade_type", map.getOrDefault("side", "").toString());
            bundle.putString("pair", pair);
            bundle.putString("order_type", map.getOrDefault("ordType", "").toString());
            bundle.putString("amount", map.getOrDefault("orderQty", "").toString());
            bundle.putString("price", map.getOrDefault("price", "").toString());
            FirebaseManager.getInstance().logEventWithUser("trade_initiated", bundle);

            Map<String, Object> brazeParams = new HashMap<>();
            brazeParams.put("trade_type", map.getOrDefault("side", "").toString());
            brazeParams.put("pair", pair);
            brazeParams.put("order_type", map.getOrDefault("ordType", "").toString());
            brazeParams.put("amount", map.getOrDefault("orderQty", "").toString());
            brazeParams.put("price", map.getOrDefault("price", "").toString());
            BrazeEventLogger.getInstance().logEvent("trade_initiated", brazeParams);

            // Stored before the request so the success callback checks this order's client id.
            TradeSymbolSettings.lastClientOrderId = (String) map.get("clOrdID");
            ContractTradeApi.getInstance().createContractOrder(map, new RequestCallback<TCreateContractResp>() {
                @Override
                public void onError(DravadexException error) {
                    loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(TCreateContractResp tCreateContractResp) {
                    loadingDialog.dismiss();
                    orderView.onResetView();
                    checkOrderError(TradeSymbolSettings.lastClientOrderId, map);
                }
            });
        } else {
            // The close path shows the server error here; a failed create has it shown by
            // ContractOrderService.createOrder itself, so its callback only dismisses the dialog.
            ContractTradeApi.getInstance().closePosition(map, "close_tab", new RequestCallback<Boolean>() {
                @Override
                public void onError(DravadexException error) {
                    loadingDialog.dismiss();
                    DravadexSnackbar.showError(error.errorMsg);
                }

                @Override
                public void onSuccess(Boolean success) {
                    loadingDialog.dismiss();
                    orderView.onResetView();
                }
            });
        }
    }

    /**
     * After 500 ms, if FundService does not yet hold an order with this client id for the pair and
     * an activity is resumed, shows a submitting notice. It falls back to a generic snackbar when
     * notifySubmitting returns false. An empty id skips the check.
     */
    public final void checkOrderError(String clientOrderId, Map<String, Object> map) {
        if (TextUtils.isEmpty(clientOrderId)) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FundService.getInstance().getContractOrder(pair, clientOrderId) == null && ActivityTracker.getInstance().hasResumedActivity()) {
                    if (!OrderNotices.notifySubmitting(map)) {
                        DravadexSnackbar.showInfoResId(ResourceIds2.order_submitted_notice);
                    }
                }
            }
        }, 500);
    }

    /**
     * Visible only when both requested and logged in.
     */
    public void updateVisibility(boolean isVisible) {
        isTradeVisible = isVisible && UserManagerProvider.getInstance().isLoggedIn();
        setVisibility(isTradeVisible ? VISIBLE : GONE);
    }

    /**
     * Green for long, red for short. One-way pairs show the bare direction label. Create mode
     * prefixes open or add depending on whether a multi position exists. Close mode names the side
     * being closed, which is opposite to isLong, matching updatePositionSide.
     */
    public final void updateButtonText() {
        boolean isOneWay = FundService.getInstance().isOneWayMode(pair);
        TPositionModel multiPosition = orderView.getMultiPosition();
        if (isLong) {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getColor(getContext(), ColorRes.buy)));
            if (isOneWay) {
                actionButton.setText(longLabel);
            } else if (isCreateMode) {
                String typeStr = StringUtils.formatResource(multiPosition == null ? ResourceIds2.open_position : ResourceIds2.add_position);
                actionButton.setText(StringUtils.formatSafe("%s %s", typeStr, longLabel));
            } else {
                String closeStr = StringUtils.formatResource(ResourceIds2.close_position);
                actionButton.setText(StringUtils.formatSafe("%s %s", closeStr, shortLabel));
            }
        } else {
            actionButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtil.getColor(getContext(), ColorRes.sell)));
            if (isOneWay) {
                actionButton.setText(shortLabel);
            } else if (isCreateMode) {
                String typeStr = StringUtils.formatResource(multiPosition == null ? ResourceIds2.open_position : ResourceIds2.add_position);
                actionButton.setText(StringUtils.formatSafe("%s %s", typeStr, shortLabel));
            } else {
                String closeStr = StringUtils.formatResource(ResourceIds2.close_position);
                actionButton.setText(StringUtils.formatSafe("%s %s", closeStr, longLabel));
            }
        }
    }

    /**
     * Fields are set before updatePositionSide and updateButtonText because both read them. The
     * max-close row appears only in close mode on pairs that are not one-way.
     */
    public void bind(String pair, boolean isLong, boolean isCreateMode) {
        this.isLong = isLong;
        this.isCreateMode = isCreateMode;
        this.pair = pair;
        boolean isOneWay = FundService.getInstance().isOneWayMode(pair);
        updatePositionSide(isOneWay);
        sizeUnit = MarketInfoCache.getInstance().getUnderlyingAsset(this.pair);
        updateButtonText();
        if (isCreateMode || isOneWay) {
            maxCloseView.setVisibility(GONE);
        } else {
            maxCloseView.setVisibility(VISIBLE);
            maxCloseText.setText("Max Close");
            updatePositionText();
        }
    }

    /**
     * Create+long or close+short gives Long, create+short or close+long gives Short, and one-way
     * pairs always give Merged; && binds before ||.
     */
    public final void updatePositionSide(boolean isOneWay) {
        if (isCreateMode && isLong || !isCreateMode && !isLong) {
            positionSide = isOneWay ? "Merged" : "Long";
        } else {
            positionSide = isOneWay ? "Merged" : "Short";
        }
    }

    /**
     * Multi-mode pairs take the order view's multi position, others the FundService position for
     * positionSide. No position is shown as 0, with thousands separators and the underlying asset
     * unit.
     */
    public void updatePositionText() {
        if (StringUtils.isBlank(pair) || StringUtils.isBlank(positionSide)) return;
        TPositionModel position;
        if (FundService.getInstance().isMultiMode(pair)) {
            position = orderView.getMultiPosition();
        } else {
            position = FundService.getInstance().getPositionForMode(pair, positionSide);
        }
        updateButtonText();
        double contractSize = position == null ? 0 : position.size;
        positionSizeText.setText(String.format("%s %s", StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(contractSize)), sizeUnit));
    }

    /**
     * The position shown is re-read from the order view, not taken from the argument.
     */
    public void setMultiPosition(TPositionModel position) {
        updatePositionText();
    }

    public void setOrderCallback(ContractCreateOrderView orderView) {
        this.orderView = orderView;
    }
}
