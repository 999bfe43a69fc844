/*
 * Edit panel for a position's take-profit and stop-loss, holding one item for each leg, a confirm
 * button and a TriggerInfoRows presenter for price, mark price and a third row. bind supplies an
 * order config, and setOrderModel supplies an existing order. getRequestParams compares the two
 * items' current values against that order, or against the config's stored legs when no order is
 * set, and returns only the changed fields as request parameters. getTPSLInputs returns both legs
 * without comparing.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.config.cache.MarketInfoCache;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.ui.main.contract.module.tpsl.full.TPSLItemView;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import order2.OrderPriceTypes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import ui.trigger.TriggerInfoRows;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class PositionTPSLEditView extends FrameLayout {

    // views
    public View confirmButton;
    public TPSLItemView takeProfitItem, stopLossItem;

    // parts
    public TriggerInfoRows presenter;

    // meta
    public OrderParams config;
    public TContractOrderModel orderModel;
    public String symbol;

    public Context context;

    public long timestamp = 0;

    public boolean isLong;


    public String priceUnit;

    public PositionTPSLEditView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public final void init() {
        LayoutInflater.from(context).inflate(ResourceIdsB.positionTpslEditView, this);

        confirmButton = findViewById(ResourceIds.confirmButton);
        takeProfitItem = findViewById(ResourceIds.takeProfitItem);
        stopLossItem = findViewById(ResourceIds.stopLossItem);
        // Both items are the same view type; this flag is what makes one the take-profit editor
        // and the other the stop-loss editor.
        takeProfitItem.setIsTP(true);
        stopLossItem.setIsTP(false);

        presenter = new TriggerInfoRows();
        presenter.bind(this);
    }

    public Map<String, Object> getRequestParams() {
        TakeProfitStopLoss.PriceLeg tpLeg = takeProfitItem.getItemData();
        TakeProfitStopLoss.PriceLeg slLeg = stopLossItem.getItemData();
        String tpTriggerString = OrderPriceTypes.toPriceTypeName(tpLeg.priceType);
        String slTriggerString = OrderPriceTypes.toPriceTypeName(slLeg.priceType);
        Map<String, Object> params = new HashMap<>();
        boolean tpIsChanged = false;
        boolean slIsChanged = false;

        if (orderModel != null) {
            // Prices are compared with exact double equality; a leg counts as changed when its
            // price or its trigger type name differs from the order's.
            if (tpLeg.triggerPrice != orderModel.takeProfitPrice
                    || !tpTriggerString.equals(orderModel.tpTrigger)) {
                tpIsChanged = true;
            }
            if (slLeg.triggerPrice != orderModel.stopLossPrice
                    || !slTriggerString.equals(orderModel.slTrigger)) {
                slIsChanged = true;
            }
            // For an order that is itself a take-profit or stop-loss, both legs write to the same
            // stopPrice and trigger keys, so when both have changed, the stop-loss values, written
            // second, replace the take-profit ones.
            if (orderModel.isTakeProfitOrder() || orderModel.isStopLossOrder()) {
                //标准条件单
                if (tpIsChanged
                        && tpLeg.triggerPrice >= 0) {
                    // A negative trigger price is never sent; for example, -1 leaves the key out
                    // even when it differs from the stored price.
                    params.put("stopPrice", tpLeg.triggerPrice);
                    params.put("trigger", tpTriggerString);
                }
                if (slIsChanged
                        && slLeg.triggerPrice >= 0) {
                    params.put("stopPrice", slLeg.triggerPrice);
                    params.put("trigger", slTriggerString);
                }
            } else {
                //调整止盈止损价格
                if (tpIsChanged
                        && tpLeg.triggerPrice >= 0) {
                    // Orders that are not TP/SL orders get separate takeProfit/tpTrigger and
                    // stopLoss/slTrigger keys, so both legs can be sent together.
                    params.put("takeProfit", tpLeg.triggerPrice);
                    params.put("tpTrigger", tpTriggerString);
                }
                if (slIsChanged
                        && slLeg.triggerPrice >= 0) {
                    params.put("stopLoss", slLeg.triggerPrice);
                    params.put("slTrigger", slTriggerString);
                }
            }
        } else if (config.takeProfitStopLoss != null
                && config.takeProfitStopLoss.takeProfit != null) {
            // Without an order, only the trigger prices are compared; a changed trigger type on
            // its own adds nothing.
            if (tpLeg.triggerPrice != config.takeProfitStopLoss.takeProfit.triggerPrice) {
                tpIsChanged = true;
            }
            if (slLeg.triggerPrice != config.takeProfitStopLoss.stopLoss.triggerPrice) {
                slIsChanged = true;
            }
            if (tpIsChanged
                    && tpLeg.triggerPrice >= 0) {
                // Same shared stopPrice/trigger keys as for TP/SL orders, so a changed stop loss
                // replaces a changed take profit.
                params.put("stopPrice", tpLeg.triggerPrice);
                params.put("trigger", tpTriggerString);
            }
            if (slIsChanged
                    && slLeg.triggerPrice >= 0) {
                params.put("stopPrice", slLeg.triggerPrice);
                params.put("trigger", slTriggerString);
            }
        }


        // Empty when nothing has changed, or when there is no order and the config holds no
        // take-profit leg.
        return params;

    }

    public void reset() {
        takeProfitItem.refreshOrder();
        stopLossItem.refreshOrder();
    }

    public void bind(OrderParams config, String symbol) {
        this.config = config;
        this.symbol = symbol;
        // priceUnit holds the coin display name; setOrderModel later overwrites it, along with
        // symbol, from the order's own symbol.
        this.priceUnit = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);

        takeProfitItem.setItem(config, symbol);
        stopLossItem.setItem(config, symbol);
        updateLabels();
    }

    public void setText(String text) {
        presenter.setSelectedValue(text);
    }

    public final void updateLabels() {
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        ContractListItemModel item = MarketListManager.getInstance().getContractItem(symbol);
        String currentPrice = item == null ? "--" : item.markPriceStr;
        // config.takeProfitStopLoss has to be set before this runs, because its isLong is read for
        // every orderId.
        boolean longSide = config.takeProfitStopLoss.isLong;
        // orderId 1 shows the amount title with config.price on the long side and config.amount
        // otherwise; any other orderId shows config.orderType.
        int buttonLabelOrderType = config.orderId == 1 ? ResourceIds2.amountTitle : ResourceIds2.orderTypeTitle;
        String value = config.orderId == 1 ?
                NumberFormatUtils.formatPlainTrimmed(longSide ? config.price : config.amount) : config.orderType;
        presenter.setTitleIds(Arrays.asList(ResourceIds2.priceTitle, ResourceIds2.markPriceTitle, buttonLabelOrderType));
        presenter.setValues(Arrays.asList(
                StringUtils.formatRoundedWithSeparators(config.stopPrice, pricePrecision),
                currentPrice,
                value
        ));
    }

    public TakeProfitStopLoss getTPSLInputs() {
        TakeProfitStopLoss ret = new TakeProfitStopLoss();
        ret.takeProfit = takeProfitItem.getItemData();
        ret.stopLoss = stopLossItem.getItemData();
        return ret;
    }

    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        takeProfitItem.setIsLong(isLong);
        stopLossItem.setIsLong(isLong);
    }

    public void setOnConfirm(OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Setting an order switches getRequestParams to comparing against this order instead of the
     * config.
     */
    public void setOrderModel(TContractOrderModel orderModel) {
        this.orderModel = orderModel;
        this.symbol = orderModel.symbol;
        this.priceUnit = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);

        takeProfitItem.setOrderModel(orderModel);
        stopLossItem.setOrderModel(orderModel);
    }
}
