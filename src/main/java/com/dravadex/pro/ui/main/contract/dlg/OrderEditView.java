/*
 * Edit form for an existing contract order, with price, quantity and stop-price inputs plus a
 * trigger-type picker. setOrderModel stores the order, takes its symbol and calls
 * applyProductLimits. That method looks up the perpetual product to set input ranges, fill in the
 * current values and hide the rows this order type cannot change. getRequestParams later compares
 * the inputs with the stored order and returns only the changed fields. priceType is shared by the
 * initial setup, the picker and that comparison.
 */
package com.dravadex.pro.ui.main.contract.dlg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ResourceIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import app.callback.IndexedCallback;

import app.util.NumberFormatUtils;

import order.OrderStatuses;

import order2.OrderPriceTypes;

import app.config.cache.MarketInfoCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderEditView extends FrameLayout {

    public AddReduceEditView priceEdit, qtyEdit, stopPriceEdit;
    public TextView triggerView;
    public TContractOrderModel orderModel;
    public OrderPriceType priceType;
    public String symbol;
    public Context context;

    public OrderEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        View root = LayoutInflater.from(context).inflate(LayoutIds.orderEditView, this);
        priceEdit = root.findViewById(ResourceIds.priceInput);
        qtyEdit = root.findViewById(ResourceIds.quantityInput);
        stopPriceEdit = root.findViewById(ResourceIds.stopPriceInput);

        priceEdit.setHint(StringIds.hintPrice);
        qtyEdit.setHint(StringIds.hintQuantity);
        stopPriceEdit.setHint(StringIds.hintStopPrice);

        priceEdit.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double result, int index) {
            }
        });
        qtyEdit.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double result, int index) {

            }
        });
        stopPriceEdit.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double result, int index) {
            }
        });

        // Tapping the trigger text opens the trigger-type picker.
        triggerView = root.findViewById(ResourceIds.triggerTypeText);
        triggerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceTypeDialog();
            }
        });
    }

    /**
     * Does nothing when the symbol has no cached product, which leaves the inputs without ranges
     * or values. It reads orderModel, so it has to run after orderModel is set, as setOrderModel
     * does.
     */
    public final void applyProductLimits() {
        PerpetualProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product != null) {
            boolean inverse = product.inverse;
            priceEdit.setFloatAvailable(true);
            // Inverse contracts take whole-number quantities: no decimals, precision 0, tick 1,
            // capped by the quote-side maximum order size. Linear contracts use the base
            // precision, tick and maximum.
            qtyEdit.setFloatAvailable(!inverse);
            stopPriceEdit.setFloatAvailable(true);
            //初始化价格编辑框
            priceEdit.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
            priceEdit.setEditValue(orderModel.price, true);

            //初始化数量编辑框
            qtyEdit.setRange(inverse ? product.maxQuoteOrderSize : product.maxBaseOrderSize,
                    inverse ? 0 : product.basePrecision,
                    inverse ? 1 : product.baseTickSize);
            qtyEdit.setEditValue(orderModel.orderQty, true);

            //如果是限价单，或者不处于等待触发的状态下
            if (orderModel.isLimitOrder() || !orderModel.isWaitToRegister()) {
                //隐藏触发价格
                findViewById(ResourceIds.stopPriceLayout).setVisibility(GONE);
                //隐藏触发条件
                findViewById(ResourceIds.triggerLayout).setVisibility(GONE);
            }

            //市价条件单不能修改限价
            if (orderModel.isConditionMarketOrder()) {
                // Hiding the price input also makes getRequestParams leave price out of the
                // request.
                priceEdit.setVisibility(GONE);
                findViewById(ResourceIds.priceLabel).setVisibility(GONE);
            }

            //只有条件单才允许修改触发价

            if (orderModel.isConditionalOrder() && orderModel.isWaitToRegister()) {
                //初始化触发价编辑框
                stopPriceEdit.setRange(product.maxPrice, product.pricePrecision,
                        product.priceTickSize);
                // priceType is set here only for a conditional order still waiting to trigger.
                // Otherwise it stays null until the picker is used, which keeps the trigger out of
                // the request.
                stopPriceEdit.setEditValue(orderModel.stopPrice, true);
                priceType = OrderPriceTypes.parsePriceType(orderModel.trigger);
                updateTriggerText(priceType);
            }
        }
    }

    public final void showPriceTypeDialog() {
        final ItemPickerSheet sheet = new ItemPickerSheet(context, Gravity.CENTER);
        sheet.setTitleText(StringIds.triggerTypeTitle);
        List<ItemPickerSheet.Item> items = OrderPriceTypes.buildSecondaryOptions();
        // Preselects the entry matching the current priceType; the user's choice comes back
        // through onPriceTypeSelected.
        sheet.show(OrderPriceTypes.indexOfPriceType(priceType), items, (pos, item) -> onPriceTypeSelected(pos, item));
        sheet.show();
    }

    public final void onPriceTypeSelected(int pos, ItemPickerSheet.Item item) {
        // item.extra, not pos, decides the type. Choosing the type already shown changes nothing.
        OrderPriceType selectedType = OrderPriceTypes.priceTypeAt(item.extra);
        if (priceType == selectedType)
            return;
        priceType = selectedType;
        updateTriggerText(selectedType);
    }

    public final void updateTriggerText(OrderPriceType type) {
        int stringId = OrderPriceTypes.labelIdForPriceType(type);
        triggerView.setText(stringId);
    }

    public Map<String, Object> getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // The stop price counts as changed only when both the input and its surrounding layout are
        // visible and the value differs from the order's. Orders whose stop row was hidden
        // therefore never send it.
        boolean modifyStopPirce = stopPriceEdit.getVisibility() == View.VISIBLE
                && findViewById(ResourceIds.stopPriceLayout).getVisibility() == View.VISIBLE
                && stopPriceEdit.getEditTextValue() != orderModel.stopPrice;
        boolean modifyPrice = priceEdit.getVisibility() == View.VISIBLE
                && priceEdit.getEditTextValue() != orderModel.price;
        // Quantity has no visibility check, so it is compared for every order.
        boolean modifyQty = qtyEdit.getEditTextValue() != orderModel.orderQty;
        boolean modifyType = priceType != null && priceType != OrderPriceTypes.parsePriceType(orderModel.trigger);
        // With no changes, the returned map is empty. Each numeric value that is included is first
        // passed through formatPlainTrimmed.
        if (modifyStopPirce || modifyPrice || modifyQty || modifyType) {
            if (modifyPrice) {
                params.put("price", NumberFormatUtils.formatPlainTrimmed(priceEdit.getEditTextValue()));
            }
            if (modifyQty) {
                params.put("orderQty", NumberFormatUtils.formatPlainTrimmed(qtyEdit.getEditTextValue()));
            }
            if (modifyStopPirce) {
                double stopPrice = stopPriceEdit.getEditTextValue();
                // For an untriggered trailing take-profit, the peg offset is added before sending;
                // an input of 100 with pegOffsetPrice 5 sends 105.
                if (OrderStatuses.isUntriggeredTrailingTakeProfit(orderModel.ordStatus, orderModel.pegPriceType)) {
                    stopPrice += orderModel.pegOffsetPrice;
                }
                params.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(stopPrice));
            }
            if (modifyType) {
                // Sent as the name from toPriceTypeName, not the label shown in triggerView.
                params.put("trigger", OrderPriceTypes.toPriceTypeName(priceType));
            }
        }

        return params;
    }

    /**
     * Must be called before getRequestParams, which reads orderModel.
     */
    public void setOrderModel(TContractOrderModel orderModel) {
        this.orderModel = orderModel;
        symbol = orderModel.symbol;
        applyProductLimits();
    }
}
