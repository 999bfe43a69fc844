/*
 * Fields shared by spot order rows and spot fill rows; the string fields start as "" so an unset
 * field reads as empty rather than null.
 */
package com.dravadex.pro.manager.ws.funds.wo.item;

import androidx.annotation.Keep;

/**
 * 现货订单
 */
@Keep
public class WSSpotBaseOrderItem {

    // common fields
    public String userID = "";
    public String symbol = "";
    public String orderID = "";
    public String clOrdID = "";
    public long transactTimeNs;

    // order basic fields
    public String side = "";
    public String ordType = "";
    public double price;
    public double avgPrice;
    public String qtyType = "";
    public double baseQty;
    public double quoteQty;

    public String feeCurrency = "";
}
