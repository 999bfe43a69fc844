/*
 * Plain field holder for an order-cancel response, covering identifiers, order settings, trailing
 * and stop parameters, and cumulative and remaining quantities. It has no logic; @Keep stops the
 * build's shrinker from removing or renaming these fields.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

@Keep
public class TCancelOrderResp {
    public String orderID;
    public String clOrdID;

    public String symbol;
    public String side;
    public String execInst;
    public String ordStatus;
    public String ordType;
    public String timeInForce;

    public String qtyType;
    public double priceEp;
    public double quoteQtyEv;
    public double baseQtyEv;
    public double stopPxEp;

    //追踪委托
    public double pegOffsetValueEp;
    public String pegPriceType;

    //止盈/止损
    public String stopDirection;
    public String trigger;//触发方式

    public double avgPriceEp;
    public double bizError;
    public double cumBaseQtyEv;
    public double leavesBaseQtyEv;
    public double leavesQuoteQtyEv;
    public double cumFeeEv;
    public double cumBaseAmountEv;
    public double cumQuoteAmountEv;
    public double cumQuoteQtyEv;

    public String action;
}
