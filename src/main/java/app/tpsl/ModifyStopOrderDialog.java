/*
 * Shows a bottom sheet for editing an existing stop-type contract order: its trigger price, its
 * trigger price type and, for partial take-profit or stop-loss orders, its quantity. The
 * constructor inflates a shared TP/SL layout, hides the sections this edit does not use and calls
 * setupPriceFields to load the order's current values and input limits. Confirming validates the
 * price and sends the change through requestModify; the result reaches resultCallback as true on
 * success and as false when the user closes or cancels. The trigger type picked in
 * showPriceTypeMenu is kept in priceType and read when the request is built.
 */
package app.tpsl;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.style.StyleRes;
import app.trade.ContractTradeApi;
import app.util.NumberFormatUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import order2.OrderPriceTypes;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

/**
 * Holds one order being edited; the order is set in the constructor and every later step reads
 * from it.
 */
public class ModifyStopOrderDialog {

    public final Activity activity;
    public final BottomSheetDialog sheet;
    public AddReduceEditView priceEdit;
    public TextView priceTypeView;
    /**
     * Price decimal places for the order's symbol, read once from MarketInfoCache and used as the
     * price field's scale.
     */
    public int precision;
    public TContractOrderModel order;
    /**
     * Current trigger type, first parsed from the order in setupPriceFields and then replaced by
     * menu picks; it stays null if the product lookup there fails.
     */
    public OrderPriceType priceType;
    /**
     * Receives false when the sheet is closed or cancelled, and true when the modify request
     * succeeds.
     */
    public IndexedCallback<Boolean> resultCallback;
    public LoadingDialog loadingDialog;
    public AddReduceEditView qtyEdit;

    public ModifyStopOrderDialog(Activity activity, TContractOrderModel order) {
        this.activity = activity;
        this.order = order;
        this.precision = MarketInfoCache.getInstance().getPricePrecision(order.symbol);

        loadingDialog = new LoadingDialog(activity);
        sheet = new BottomSheetDialog(activity, StyleRes.bottom_sheet_dialog);
        sheet.setContentView(LayoutInflater.from(activity).inflate(ResourceIdsB.sheet_tpsl_edit, null));
        sheet.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.sheet_background)));
        sheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // Hide the parts of the shared layout that are not used for editing a stop order.
        sheet.findViewById(ResourceIds.layout_top_info).setVisibility(View.GONE);
        sheet.findViewById(ResourceIds.layout_mode_tabs).setVisibility(View.GONE);
        sheet.findViewById(ResourceIds.layout_entry_price).setVisibility(View.GONE);
        sheet.findViewById(ResourceIds.layout_take_profit).setVisibility(View.GONE);
        sheet.findViewById(ResourceIds.layout_extra_settings).setVisibility(View.GONE);

        View bottomLayout = sheet.findViewById(ResourceIds.layout_stop_edit);
        bottomLayout.findViewById(ResourceIds.row_stop_tip).setVisibility(View.GONE);
        bottomLayout.findViewById(ResourceIds.row_stop_estimate).setVisibility(View.GONE);
        bottomLayout.findViewById(ResourceIds.row_stop_percent).setVisibility(View.GONE);
        // Only partial TP/SL orders let the user change the quantity, so the quantity row and
        // field are shown just for them.
        boolean isPartOrder = this.order.isPartTakeProfitOrder() || this.order.isPartStopLossOrder();
        bottomLayout.findViewById(ResourceIds.layout_qty).setVisibility(isPartOrder ? View.VISIBLE : View.GONE);
        qtyEdit = bottomLayout.findViewById(ResourceIds.edit_qty);
        qtyEdit.setVisibility(isPartOrder ? View.VISIBLE : View.GONE);

        priceEdit = bottomLayout.findViewById(ResourceIds.edit_price);
        priceTypeView = bottomLayout.findViewById(ResourceIds.tv_price_type);
        TextView qtyLabel = bottomLayout.findViewById(ResourceIds.tv_input_label);
        TextView title = sheet.findViewById(ResourceIds.tv_sheet_title);

        priceTypeView.setOnClickListener(v -> showPriceTypeMenu());
        title.setText(ResourceIds2.title_edit_stop_order);
        qtyLabel.setText(ResourceIds2.label_stop_input);

        ((Button) sheet.findViewById(ResourceIds.btn_confirm)).setOnClickListener(v -> confirmModify());
        // The close button calls dismiss rather than cancel, and Android does not fire the cancel
        // listener on dismiss, so the false result is delivered once here.
        sheet.findViewById(ResourceIds.iv_close).setOnClickListener(v -> {
            sheet.dismiss();
            if (resultCallback != null) {
                resultCallback.onResult(false, 0);
            }
        });

        setupPriceFields();
        // Back press or a tap outside the sheet cancels it; this reports false the same way as the
        // close button.
        sheet.setOnCancelListener(dialog -> {
            if (resultCallback != null) {
                resultCallback.onResult(false, 0);
            }
        });
    }

    /**
     * Rejects a missing order id or a price of zero or less with an error snackbar and keeps the
     * sheet open; otherwise shows the loading dialog and starts the request.
     */
    public final void confirmModify() {
        double price = priceEdit.getEditTextValue();
        String orderId = order.orderID;
        if (orderId == null || price <= 0) {
            DravadexSnackbar.forDialog(sheet).error( "please input price");
            return;
        }
        // Recreated if the field was cleared, because both request callbacks dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        requestModify(price, orderId);
    }

    /**
     * Without product data from MarketInfoCache this returns early, leaving both fields empty and
     * the trigger type unset.
     */
    public final void setupPriceFields() {
        PerpetualProduct product = MarketInfoCache.getInstance().getPerpetualProduct(order.symbol);
        if (product == null) {
            return;
        }
        double priceTickSize = product.priceTickSize;
        double maxPrice = product.maxPrice;
        // The price field is bounded by the product's maximum price, rounded to the symbol's
        // precision and stepped by its tick size.
        priceEdit.setRange(maxPrice, precision, priceTickSize);
        priceEdit.setFloatAvailable(true);
        priceEdit.setTextValue(order.stopPrice);

        // Inverse contracts take whole-number sizes in quote units (scale 0, step 1, so 5 is
        // allowed but 5.5 is not); linear contracts use base units with the symbol's base
        // precision and tick size.
        qtyEdit.setFloatAvailable(!product.inverse);
        if (product.inverse) {
            qtyEdit.setRange( product.maxQuoteOrderSize,0, 1);
        } else {
            qtyEdit.setRange(product.maxBaseOrderSize, MarketInfoCache.getInstance().getBasePrecision(order.symbol), MarketInfoCache.getInstance().getBaseTickSize(order.symbol));
        }
        qtyEdit.setTextValue(order.orderQty);


        // The initial trigger type is the order's own trigger; tpTrigger and slTrigger carry it
        // only for full-position take-profit and stop-loss orders, not for partial ones.
        priceType = OrderPriceTypes.parsePriceType(order.trigger);
        showPriceType(priceType);
        priceEdit.setValueChangeCallback((value, scale) -> {

        });
    }

    /**
     * item.extra maps the picked row back to a trigger type; picking the type already shown
     * changes nothing.
     */
    public final void onPriceTypeSelected(int index, ItemPickerSheet.Item item) {
        OrderPriceType type = OrderPriceTypes.priceTypeAt(item.extra);
        if (priceType == type) {
            return;
        }
        priceType = type;
        showPriceType(priceType);
    }

    /**
     * Sends orderID, symbol, the plainly formatted stop price, position side and position id, plus
     * the chosen trigger type's name.
     */
    public final void requestModify(double price, String orderId) {
        boolean isTpOrder = order.isTakeProfitOrder();
        Map<String, Object> params = new HashMap<>();
        params.put("orderID", orderId);
        params.put("symbol", order.symbol);
        params.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(price));
        params.put("posSide", order.posSide);
        params.put("positionID", order.positionID);
        String trigger = OrderPriceTypes.toPriceTypeName(priceType);
        // The same trigger name goes under "trigger" and also under "tpTrigger" or "slTrigger",
        // depending on whether the order is a take-profit order.
        params.put(isTpOrder ? "tpTrigger" : "slTrigger", trigger);
        params.put("trigger", trigger);

        // The quantity is sent whenever the field reads above zero; this check does not look at
        // whether the field is visible.
        if (qtyEdit.getEditTextValue() > 0) {
            params.put("orderQty", qtyEdit.getEditTextString());
        }
        ContractTradeApi.getInstance().modifyContractOrder(params, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // On success both dialogs close and the caller is told true.
                loadingDialog.dismiss();
                sheet.dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult(true, 1);
                }
            }

            @Override
            public void onError(DravadexException exception) {
                // On failure only the loading dialog closes, so the sheet stays open with the
                // server's message and the user can try again.
                loadingDialog.dismiss();
                DravadexSnackbar.forDialog(sheet).error( exception.errorMsg);
            }
        });
    }

    public void setResultCallback(IndexedCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void show() {
        sheet.show();
    }

    /**
     * Opens a picker of trigger types with the current type preselected; the choice comes back
     * through onPriceTypeSelected.
     */
    public final void showPriceTypeMenu() {
        ItemPickerSheet menuDialog = new ItemPickerSheet(activity, 17);
        menuDialog.setTitleText(ResourceIds2.title_trigger_price_type);

        List<ItemPickerSheet.Item> items = OrderPriceTypes.buildSecondaryOptions();
        menuDialog.show(OrderPriceTypes.indexOfPriceType(priceType), items, (index, clickedItem) -> onPriceTypeSelected(index, clickedItem));
        menuDialog.show();
    }

    /**
     * Shows the display label for the given trigger type in the trigger type selector.
     */
    public final void showPriceType(OrderPriceType priceType) {
        int id = OrderPriceTypes.labelIdForPriceType(priceType);
        priceTypeView.setText(id);
    }
}
