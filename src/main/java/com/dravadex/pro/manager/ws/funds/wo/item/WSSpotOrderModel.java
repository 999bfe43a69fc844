/*
 * One spot order row with its status, remaining and cumulative quantities, trigger, peg and stop
 * settings, and rejection details, filled from a JSON array by position. isConditionalOrder
 * classifies the order by its ordType through OrderTypes.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

import org.json.JSONArray;

import order.OrderTypes;

/**
 * 现货订单字段
 */
@Keep
public class WSSpotOrderModel extends WSSpotBaseOrderItem {

    public String action;
    public String ordStatus;
    public String origOrdType;
    public String execInst;
    public double leavesBaseQty;
    public double leavesQuoteQty;
    public double cumBaseQty;
    public double cumQuoteQty;
    public double cumFee;

    public String trigger;
    public long triggerTimeNs;
    public String pegPriceType;
    public double pegOffsetPrice;
    public String stopDirection;
    public double stopPrice;

    // 异常信息
    public String cxlRejReason;
    public long errorCode;



    public long createdTimeNs;

    /**
     * The result depends only on ordType, so it means something only after ordType has been set.
     */
    public boolean isConditionalOrder() {
        return OrderTypes.isConditionalType(this.ordType);
    }


    /**
     * Expects 31 positions, 0 to 30, in this order. This layout differs from the fill row: here
     * action and ordStatus come before orderID. Unlike the fill model there is no catch, so a null
     * array throws. Missing entries read as "" or 0.
     */
    public void parse(JSONArray array) {
        int index = 0;
        this.userID = array.optString(index++);
        this.symbol = array.optString(index++);
        this.side = array.optString(index++);
        this.action = array.optString(index++);
        this.ordStatus = array.optString(index++);
        this.ordType = array.optString(index++);
        this.origOrdType = array.optString(index++);
        this.execInst = array.optString(index++);
        this.orderID = array.optString(index++);
        this.clOrdID = array.optString(index++);

        this.price = array.optDouble(index++, 0);
        this.avgPrice = array.optDouble(index++, 0);
        this.qtyType = array.optString(index++);
        this.baseQty = array.optDouble(index++, 0);
        this.quoteQty = array.optDouble(index++, 0);
        this.leavesBaseQty = array.optDouble(index++, 0);
        this.leavesQuoteQty = array.optDouble(index++, 0);
        this.cumBaseQty = array.optDouble(index++, 0);
        this.cumQuoteQty = array.optDouble(index++, 0);
        this.cumFee = array.optDouble(index++, 0);

        this.feeCurrency = array.optString(index++);
        this.trigger = array.optString(index++);
        this.triggerTimeNs = array.optLong(index++, 0);
        this.pegPriceType = array.optString(index++);
        this.pegOffsetPrice = array.optDouble(index++, 0);

        this.stopDirection = array.optString(index++);
        this.stopPrice = array.optDouble(index++, 0);

        this.cxlRejReason = array.optString(index++);
        this.errorCode = array.optLong(index++, 0);

        // The two times are the last positions, 29 and 30, and read as 0 when the row is shorter.
        this.createdTimeNs = array.optLong(index++, 0);
        this.transactTimeNs = array.optLong(index++, 0);

    }
}
