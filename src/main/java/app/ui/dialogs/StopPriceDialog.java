/*
 * Edits the peg offset of one contract order in a bottom sheet built from a shared edit-value
 * layout, with its eight extra sections hidden. The numeric input is bounded by the symbol's
 * product limits and prefilled with the order's current offset magnitude. Submit checks the input,
 * turns it into a signed offset by order side, derives a stop price from the latest contract price
 * and sends both in a modify-order request. The optional callback hears false when the sheet is
 * closed or cancelled and true with index 1 after a successful change.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.AddReduceEditView;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.trade.ContractTradeApi;
import app.util.NumberFormatUtils;

import compat.ColorUtil;

import java.util.HashMap;
import java.util.Map;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;
import ui2.ToastHelper;

public class StopPriceDialog {
    public final Activity activity;
    public LoadingDialog loadingDialog;
    public final BottomSheetDialog dialog;
    public AddReduceEditView offsetInput;
    public TContractOrderModel order;
    /**
     * Price decimals for the symbol, fixed at construction; it bounds the input and formats the
     * stop price.
     */
    public int precision;
    public IndexedCallback<Boolean> callback;

    public StopPriceDialog(Activity activity, TContractOrderModel order) {
        this.activity = activity;
        this.order = order;
        this.precision = MarketInfoCache.getInstance().getPricePrecision(order.symbol);
        this.loadingDialog = new LoadingDialog(activity);
        this.dialog = new BottomSheetDialog(activity, StyleRes.bottom_sheet_dialog);
        this.dialog.setContentView(LayoutInflater.from(activity).inflate(ResourceIdsB.dialog_edit_value, null));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.dialog_background)));
        this.dialog.findViewById(ResourceIds.extra_section_first).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_second).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_third).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_fourth).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_fifth).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_sixth).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_seventh).setVisibility(View.GONE);
        this.dialog.findViewById(ResourceIds.extra_section_eighth).setVisibility(View.GONE);
        this.offsetInput = this.dialog.findViewById(ResourceIds.value_edit_view);
        TextView hint = this.dialog.findViewById(ResourceIds.hint_text);
        ((TextView) this.dialog.findViewById(ResourceIds.header_text)).setText(ResourceIds2.peg_offset_title);
        hint.setText(ResourceIds2.peg_offset_hint);
        ((Button) this.dialog.findViewById(ResourceIds.submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        this.dialog.findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StopPriceDialog.this.dialog.dismiss();
                // dismiss() does not fire the cancel listener below, so closing via this button
                // reports false just once.
                if (StopPriceDialog.this.callback != null) {
                    StopPriceDialog.this.callback.onResult(false, 0);
                }
            }
        });
        fillOffsetInput();
        // Covers back presses and touches outside the sheet, which cancel the dialog rather than
        // go through the close button.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (StopPriceDialog.this.callback != null) {
                    StopPriceDialog.this.callback.onResult(false, 0);
                }
            }
        });
    }

    public final void submit() {
        double distance = this.offsetInput.getEditTextValue();
        String orderId = this.order.orderID;
        // A zero or negative distance is rejected, as is an order without an ID; the loading
        // dialog is not shown in either case.
        if (orderId == null || distance <= 0.0d) {
            DravadexSnackbar.forDialog(this.dialog).error("please input price");
            return;
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.activity);
        }
        this.loadingDialog.show();
        sendStopPrice(distance, orderId);
    }

    public final void fillOffsetInput() {
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(this.order.symbol);
        // Without product info the input keeps no range and no prefill, but submit still works.
        if (product == null) {
            return;
        }
        double priceTickSize = product.priceTickSize;
        double maxPrice = product.maxPrice;
        this.offsetInput.setRange(maxPrice, this.precision, priceTickSize);
        this.offsetInput.setFloatAvailable(true);
        // The magnitude is shown because sendStopPrice reapplies the sign from the order side.
        this.offsetInput.setTextValue(Math.abs(this.order.pegOffsetPrice));
        // The change callback does nothing; the value is read only on submit.
        this.offsetInput.setValueChangeCallback((value, index) -> {});
    }

    public final void sendStopPrice(double distance, String orderId) {
        // The offset points up for buy orders and down for sell orders
        double offset = distance * (this.order.side.equals("Buy") ? 1 : -1);
        double lastPrice = MarketListManager.getInstance().getContractLastPrice(this.order.symbol);
        // Example: with last price 100 and precision 2, a Buy with distance 5 gives offset 5 and
        // stop price 105 written with two decimals; any side other than "Buy" gives offset -5 and
        // 95.
        String stopPrice = NumberFormatUtils.formatFixed(lastPrice + offset, this.precision);
        Map<String, Object> body = new HashMap<>();
        body.put("orderID", orderId);
        body.put("symbol", this.order.symbol);
        body.put("posSide", this.order.posSide);
        body.put("positionID", this.order.positionID);
        body.put("stopPrice", stopPrice);
        // The signed offset is sent as well, so the request carries both the derived stop price
        // and the offset it came from.
        body.put("pegOffsetValue", NumberFormatUtils.formatPlainTrimmed(offset));
        ContractTradeApi.getInstance().modifyContractOrder(body, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                StopPriceDialog.this.loadingDialog.dismiss();
                StopPriceDialog.this.dialog.dismiss();
                if (StopPriceDialog.this.callback != null) {
                    // Index 1 marks success, against 0 for the close and cancel paths.
                    StopPriceDialog.this.callback.onResult(true, 1);
                }
            }

            @Override
            public void onError(DravadexException error) {
                // On failure the sheet stays open and the callback is not told.
                StopPriceDialog.this.loadingDialog.dismiss();
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    /**
     * May stay null; every result path checks it before calling.
     */
    public void setCallback(IndexedCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void show() {
        this.dialog.show();
    }
}
