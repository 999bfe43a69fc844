/*
 * Abstract RecyclerView adapter base for contract orders. It holds the order list, side colors,
 * tag backgrounds and a loading dialog, while subclasses create and bind the rows. cancelOrder
 * asks for confirmation only when the trade confirmation setting is on, then sends the request
 * through doCancelOrder. showDetail opens the dialog that fits the order kind, and the stop-loss
 * and take-profit getters format prices for display. The constructor casts its context to
 * Activity, so it must be given one.
 */
package app.contract.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.ColorRes;
import app.resources.ResourceIds2;
import app.resources.Drawables;

import app.ui.dialogs.PositionCloseDialog;
import app.ui.dialogs.StopPriceDialog;

import app.tpsl.ModifyStopOrderDialog;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.trade.ContractTradeApi;
import app.callback.RequestCallback;

import ui2.LoadingDialog;
import ui2.DravadexSnackbar;

import dialog.ActionDialog;

import settings.TradeConfirmSettings;

import compat.ColorUtil;

import java.util.HashMap;
import java.util.List;

public abstract class ContractOrderAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference from setOrders, not copied. It is null until the first setOrders, and
     * getItemCount treats that as zero rows.
     */
    public List<TContractOrderModel> orders;
    public int mode ;
    public Activity activity;
    public Resources resources;
    public int colorPrimary;
    public int colorSecondary;

    public int buyBackgroundRes;
    public int sellBackgroundRes;
    public LoadingDialog loadingDialog;

    public ContractOrderAdapter(Context context, int mode) {
        this.activity = (Activity) context;
        this.mode = mode;

        resources = context.getResources();
        colorPrimary = resources.getColor(ColorRes.primary);
        colorSecondary = resources.getColor(ColorRes.secondary);

        buyBackgroundRes =  Drawables.buyTagBackground;
        sellBackgroundRes = Drawables.sellTagBackground;

        loadingDialog = new LoadingDialog(context);
    }


    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public void setOrders(List<TContractOrderModel> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * 取消订单
     */
    public void cancelOrder(TContractOrderModel orderModel) {
        // With confirmation off, the cancel is sent at once. Otherwise only the dialog's confirm
        // callback calls doCancelOrder.
        if (!TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            doCancelOrder(orderModel);
            return;
        }
        Dialog actionDialog = new ActionDialog.ActionDialogBuilder(activity)
                .content("Confirm to cancel?")
                .confirmText(StringUtils.formatResource(ResourceIds2.confirm))
                .confirmColor(ColorUtil.getColor(activity, ColorRes.accent))
                .cancelColor(ColorUtil.getColor(activity, ColorRes.primary))
                .cancelText(StringUtils.formatResource(ResourceIds2.cancel))
                .confirmListener(new ActionDialog.ActionDialogCallback() {
                    @Override
                    public void onClick(ActionDialog dialog) {
                        doCancelOrder(orderModel);
                    }
                }).build();
        actionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.dialogBackground)));
        actionDialog.show();
    }

    public final void doCancelOrder(TContractOrderModel item) {

        // Recreated if it was cleared, since both callbacks below dismiss this dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }

        // The request names the order by symbol, orderID, posSide and positionID. Success only
        // closes the loading dialog and leaves orders unchanged, while an error also shows the
        // returned message.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("symbol", item.symbol);
        parameters.put("orderID", item.orderID);
        parameters.put("posSide", item.posSide);
        parameters.put("positionID", item.positionID);

        loadingDialog.show();
        ContractTradeApi.getInstance().cancelContractOrder(parameters, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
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
     * 显示详情
     */
    public void showDetail(TContractOrderModel orderModel) {
        // The checks run in order, so an order that is both trailing-stop and TP/SL opens the
        // trailing-stop dialog. Any other order opens the close dialog in limit-order mode.
        if (orderModel.isTrailingStopOrder()) {
            StopPriceDialog dialog = new StopPriceDialog(activity, orderModel);
            dialog.show();
            return;
        }
        if (orderModel.isTPSLOrder()) {
            ModifyStopOrderDialog dialog = new ModifyStopOrderDialog(activity, orderModel);
            dialog.show();
            return;
        }

        PositionCloseDialog dialog = new PositionCloseDialog(activity, orderModel, PositionCloseDialog.MODE_LIMIT_ORDER);
        dialog.setHeaderTitle(ResourceIds2.limitOrderTitle);
        dialog.show();
    }

    /**
     * Returns "--" unless the price is above zero, e.g. 0 or a negative value gives "--".
     * getTakeProfitText follows the same rule.
     */
    public String getStopLossText(TContractOrderModel orderModel) {
        String text = "--";
        if (orderModel.stopLossPrice > 0) {
            text = NumberFormatUtils.formatPlainTrimmed(orderModel.stopLossPrice);
        }
        return text;
    }

    public String getTakeProfitText(TContractOrderModel orderModel) {
        String text = "--";
        if (orderModel.takeProfitPrice > 0) {
            text = NumberFormatUtils.formatPlainTrimmed(orderModel.takeProfitPrice);
        }
        return text;
    }


}
