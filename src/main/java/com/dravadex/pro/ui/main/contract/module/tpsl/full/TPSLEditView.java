/*
 * Hosts two TPSLItemView rows, one for take profit and one for stop loss, inflated at
 * construction. bind passes the order parameters and symbol to both rows, setOrderModel passes an
 * existing order, and setIsLong passes the direction. getRequestParams compares the rows' inputs
 * with that order, or with the controller's stored take profit and stop loss, and builds a map of
 * the changed fields only. getTPSLInputs returns the raw row inputs.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.full;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;

import app.config.cache.MarketInfoCache;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import order2.OrderPriceTypes;

import java.util.HashMap;
import java.util.Map;

public class TPSLEditView extends FrameLayout {
    public OrderParams controller;
    public TContractOrderModel orderModel;
    public Context context;
    public String symbol;
    /**
     * Holds the coin display name from MarketInfoCache for the current symbol.
     */
    public String symbolConfig;
    public boolean isLong;

    public TPSLItemView takeProfitItem;        // 止盈项
    public TPSLItemView stopLossItem;         // 止损项
    public long lastUpdateTime = 0;


    public TPSLEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // 初始化视图
    public final void initViews() {
        LayoutInflater.from(context).inflate(LayoutIds.tpsl_edit_view, this);

        takeProfitItem = findViewById(ResourceIds.take_profit_item);
        stopLossItem = findViewById(ResourceIds.stop_loss_item);

        // Each row is told which leg it edits before any bind or setOrderModel call.
        takeProfitItem.setIsTP(true);
        stopLossItem.setIsTP(false);
    }

    public void bind(OrderParams controller, String symbol) {
        this.controller = controller;
        this.symbol = symbol;
        this.symbolConfig = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
        takeProfitItem.setItem(controller, symbol);
        stopLossItem.setItem(controller, symbol);
    }

    public void resetItems() {
        takeProfitItem.refreshOrder();
        stopLossItem.refreshOrder();
    }

    /**
     * Returns an empty map when nothing differs from the existing order or the stored values.
     */
    public Map<String, Object> getRequestParams() {
        TakeProfitStopLoss.PriceLeg takeProfit = takeProfitItem.getItemData();
        TakeProfitStopLoss.PriceLeg stopLoss = stopLossItem.getItemData();
        String takeProfitTriggerType = OrderPriceTypes.toPriceTypeName(takeProfit.priceType);
        String stopLossTriggerType = OrderPriceTypes.toPriceTypeName(stopLoss.priceType);

        Map<String, Object> params = new HashMap<>();
        boolean takeProfitChanged = false;
        // stopLossChanged starts true, but every branch below reassigns it before it is read.
        boolean stopLossChanged = true;

        if (orderModel != null) {
            // A leg counts as modified when its trigger price differs, or when its trigger type
            // name differs from the order's.
            boolean takeProfitModified = takeProfit.triggerPrice != orderModel.takeProfitPrice || !takeProfitTriggerType.equals(orderModel.tpTrigger);
            stopLossChanged = stopLoss.triggerPrice != orderModel.stopLossPrice || !stopLossTriggerType.equals(orderModel.slTrigger);
            // 条件止盈止损单
            if (orderModel.isTakeProfitOrder() || orderModel.isStopLossOrder()) {
                takeProfitChanged = takeProfitModified;
            } else {

                // A negative trigger price leaves that leg out of the map.
                if (takeProfit.triggerPrice >= 0 && takeProfitModified) {
                    params.put("takeProfit", takeProfit.triggerPrice);
                    params.put("tpTrigger", takeProfitTriggerType);
                }

                if (stopLoss.triggerPrice >= 0 && stopLossChanged) {
                    params.put("stopLoss", stopLoss.triggerPrice);
                    params.put("slTrigger", stopLossTriggerType);
                }
                // Clearing this, with takeProfitChanged still false, makes the shared block below
                // add nothing for plain orders.
                stopLossChanged = false;
            }
        } else {
            // Without an order model, the controller set by bind is the baseline. If it has no
            // stored take profit, neither leg counts as changed and the map stays empty.
            TakeProfitStopLoss current = controller.takeProfitStopLoss;
            if (current != null && current.takeProfit != null) {
                takeProfitChanged = takeProfit.triggerPrice != current.takeProfit.triggerPrice;
                // A stop-loss change counts only when a stored stop loss exists to compare
                // against.
                stopLossChanged = current.stopLoss != null && stopLoss.triggerPrice != current.stopLoss.triggerPrice;
            } else {
                stopLossChanged = false;
            }
        }
        if (takeProfitChanged || stopLossChanged) {
            if (takeProfit.triggerPrice >= 0 && takeProfitChanged) {
                params.put("stopPrice", takeProfit.triggerPrice);
                params.put("trigger", takeProfitTriggerType);
            }
            if (stopLoss.triggerPrice >= 0 && stopLossChanged) {
                params.put("stopPrice", stopLoss.triggerPrice);
                params.put("trigger", stopLossTriggerType);
            }
        }
        return params;
    }


    public TakeProfitStopLoss getTPSLInputs(){
        // A fresh object is built on each call from the rows' current data.
        TakeProfitStopLoss takeProfitStopLoss = new TakeProfitStopLoss();
        takeProfitStopLoss.takeProfit = takeProfitItem.getItemData();
        takeProfitStopLoss.stopLoss = stopLossItem.getItemData();
        return takeProfitStopLoss;
    }

    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        takeProfitItem.setIsLong(isLong);
        stopLossItem.setIsLong(isLong);
    }

    public void setOrderModel(TContractOrderModel orderModel) {
        this.orderModel = orderModel;
        // orderModel must be non-null, since its symbol is read at once. Later getRequestParams
        // calls compare against this order.
        this.symbol = orderModel.symbol;
        this.symbolConfig = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        takeProfitItem.setOrderModel(orderModel);
        stopLossItem.setOrderModel(orderModel);
    }
}
