package com.dravadex.pro.manager.trade.model;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Fields shared by the spot order models: what the order is (symbol, side, type, how its size is
 * given) and its prices, status and the size still open.
 */
@Keep
public class BaseSpotOrderModel implements Serializable {
    public String symbol = "";
    public String side = "";
    public String ordType = "";
    public String ordStatus = "";
    public String qtyType = "";
    public String trigger = "";
    public double price;
    public double stopPrice;
    /**
     * Size still open, in base units for "ByBase" orders and in quote units otherwise.
     */
    public double remainQty;
}
