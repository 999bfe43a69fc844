/*
 * Presents a bottom sheet for editing an open spot order's stop price, price and quantity, and
 * sends the new values to the trade API. The constructor inflates the layout, finds the inputs,
 * and wires the confirm button, the close button and the cancel listener. It then fills the info
 * table and sets up the inputs from cached product data. The optional callback, set after
 * construction, gets false with index 0 when the sheet is closed or cancelled, and true with index
 * 1 after a successful edit. show must be called to display the sheet.
 */
package trade.spotorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.AddReduceEditView;

import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;

import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.trade.BraviBexApi;
import app.util.NumberFormatUtils;

import java.util.Arrays;

import compat.ColorUtil;

import theme.StyleRes;

import ui2.LoadingDialog;
import ui2.DravadexSnackbar;

import ui.trigger.TriggerInfoRows;

public class SpotOrderDialog {
    public final Activity activity;
    public TSpotOrderModel order;
    public final BottomSheetDialog sheet;
    public AddReduceEditView stopPriceView;
    public AddReduceEditView priceView;
    public AddReduceEditView qtyView;
    public TextView unitLabel;
    public IndexedCallback<Boolean> callback;
    public LoadingDialog loadingDialog;
    /**
     * Price decimal places from the market cache for the order's symbol. Used for the price and
     * stop price inputs; a value above zero passes true to their setFloatAvailable.
     */
    public int precision;
    public TriggerInfoRows infoTable;

    public SpotOrderDialog(Activity activity, TSpotOrderModel spotOrder) {
        this.activity = activity;
        order = spotOrder;
        precision = MarketInfoCache.getInstance().getPricePrecision(spotOrder.symbol);
        loadingDialog = new LoadingDialog(activity);
        sheet = new BottomSheetDialog(activity, StyleRes.bottom_sheet);
        View contentView = LayoutInflater.from(activity).inflate(LayoutRes.dialog_edit_spot_order, null);
        sheet.setContentView(contentView);
        sheet.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.sheet_background)));
        stopPriceView = sheet.findViewById(ResourceIds.stop_price_input);
        priceView = sheet.findViewById(ResourceIds.price_input);
        qtyView = sheet.findViewById(ResourceIds.qty_input);
        unitLabel = sheet.findViewById(ResourceIds.qty_unit);
        Button button = sheet.findViewById(ResourceIds.confirm_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submit();
            }
        });
        sheet.findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sheet.dismiss();
                // The close button and the cancel listener below both report false with index 0.
                // The null check matters because setCallback may never be called.
                if (callback != null) {
                    callback.onResult(false, 0);
                }
            }
        });
        infoTable = new TriggerInfoRows();
        infoTable.bind(contentView);
        // Both of these calls need the bound table and the views found above, so they run only
        // after those are in place.
        populateInfoTable();
        refreshFields();
        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onResult(false, 0);
                }
            }
        });
    }

    public final void submit() {
        // All three inputs are read even when one is hidden. modifySpotOrder takes them in the
        // order stop price, price, quantity.
        double price = priceView.getEditTextValue();
        double stopPrice = stopPriceView.getEditTextValue();
        double quantity = qtyView.getEditTextValue();
        // Rebuilds the loading dialog if the public field was cleared.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();
        BraviBexApi.getInstance().modifySpotOrder(order, stopPrice, price, quantity, new RequestCallback<Boolean>() {
            public void onSuccess(Boolean bool) {
                loadingDialog.dismiss();
                sheet.dismiss();
                if (callback != null) {
                    callback.onResult(true, 1);
                }
            }

            // On error only the loading dialog closes, so the sheet stays open with the entered
            // values for another attempt.
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    public final void refreshFields() {
        BaseProduct derivativeProduct = MarketInfoCache.getInstance().getSpotPairProduct(order.symbol);
        // With no cached product, none of the inputs is set up or filled, so they keep their
        // layout defaults.
        if (derivativeProduct != null) {
            double tickSize = derivativeProduct.priceTickSize;
            double maxPrice = derivativeProduct.maxPrice;
            double price = order.price;
            boolean floatAvailable = false;
            // An order price of zero or below hides the price input and its title.
            if (price > 0) {
                priceView.setRange(maxPrice, precision, tickSize);
                priceView.setFloatAvailable(precision > 0);
                priceView.setTextValue(order.price);
            } else {
                priceView.setVisibility(View.GONE);
                sheet.findViewById(ResourceIds.price_title).setVisibility(View.GONE);
            }
            // The stop price can be edited only for a non-limit order that has not triggered yet.
            // Otherwise the input and its title are hidden.
            if (order.isLimitOrder() || !order.isUntriggered()) {
                stopPriceView.setVisibility(View.GONE);
                sheet.findViewById(ResourceIds.stop_price_title).setVisibility(View.GONE);
            } else {
                stopPriceView.setRange(maxPrice, precision, tickSize);
                stopPriceView.setFloatAvailable(precision > 0);
                stopPriceView.setTextValue(order.stopPrice);
            }
            // Orders sized in the base asset use base limits and the quantity label; other orders
            // use quote limits and the amount label. Example: a basePrecision of 0 leaves
            // floatAvailable false, while 4 sets it true.
            if (order.isByBase()) {
                unitLabel.setText(StringRes.quantity);
                qtyView.setRange(derivativeProduct.maxBaseOrderSize, derivativeProduct.basePrecision, derivativeProduct.baseTickSize);
                AddReduceEditView baseQtyView = qtyView;
                if (derivativeProduct.basePrecision > 0) {
                    floatAvailable = true;
                }
                baseQtyView.setFloatAvailable(floatAvailable);
            } else {
                unitLabel.setText(StringRes.amount);
                qtyView.setRange(derivativeProduct.maxQuoteOrderSize, derivativeProduct.quotePrecision, derivativeProduct.quoteTickSize);
                AddReduceEditView quoteQtyView = qtyView;
                if (derivativeProduct.quotePrecision > 0) {
                    floatAvailable = true;
                }
                quoteQtyView.setFloatAvailable(floatAvailable);
            }
            // In either case the input starts at the order's remaining quantity.
            qtyView.setTextValue(order.remainQty);
        }
    }

    public void setCallback(IndexedCallback<Boolean> indexedCallback) {
        callback = indexedCallback;
    }

    public void show() {
        sheet.show();
    }

    public final void populateInfoTable() {
        String symbol = order.symbol;
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // The last spot price is formatted to the symbol's price precision, which is read from the
        // cache here rather than from the precision field.
        String formatFixed = NumberFormatUtils.formatFixed(MarketListManager.getInstance().getSpotLastPrice(symbol), pricePrecision);
        int unitTitle = order.isByBase() ? StringRes.quantity : StringRes.amount;
        // These three titles line up by position with the three values set below: price, then
        // quantity or amount, then last price.
        infoTable.setTitleIds(Arrays.asList(new Integer[]{Integer.valueOf(StringRes.price), Integer.valueOf(unitTitle), Integer.valueOf(StringRes.last_price)}));
        String amountText = order.qtyStr;
        // Quote-sized orders show the value string instead of the quantity string, matching the
        // amount title chosen above.
        if (!order.isByBase()) {
            amountText = order.valueStr;
        }
        infoTable.setValues(Arrays.asList(new String[]{order.priceStr, amountText, formatFixed}));
    }
}
