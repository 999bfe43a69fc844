package com.dravadex.pro.manager.trade.model;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.config.item.BaseProduct;

import java.io.Serializable;

import app.config.cache.MarketInfoCache;
import app.util.DateUtils;
import app.util.NumberFormatUtils;

/**
 * One spot fill as sent by the server, with the display strings that calcExtraValue derives from
 * it at the symbol's precisions.
 */
@Keep
public class BraviBexListItem implements Serializable {
    public String symbol;
    public String side;
    public String ordType;
    public String orderID;
    public String execID;
    public double execPrice;
    public double execBaseQty;
    public double execQuoteQty;
    public double execFee;
    public String feeCurrency;
    /** "Maker" or "Taker". */
    public String role;
    public long transactTimeNs;

    public String timeStr = "--";
    public String fillPriceStr = "--";
    public String baseQtyStr = "--";
    public String quoteQtyStr = "--";
    public String feeStr = "--";
    public String roleStr = "--";

    /**
     * Without a cached product for the symbol the strings keep their "--" defaults.
     */
    public void calcExtraValue() {
        BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
        if (product == null) {
            return;
        }
        // The server sends times in nanoseconds.
        timeStr = DateUtils.formatDate(transactTimeNs / 1000000L, "yyyy-MM-dd HH:mm:ss");
        fillPriceStr = NumberFormatUtils.formatFixed(execPrice, product.pricePrecision);
        baseQtyStr = NumberFormatUtils.formatFixed(execBaseQty, product.basePrecision) + " " + product.baseCurrency;
        quoteQtyStr = NumberFormatUtils.formatFixed(execQuoteQty, product.quotePrecision) + " " + product.quoteCurrency;
        String feeCoin = feeCurrency == null ? "" : feeCurrency;
        int feePrecision = feeCoin.equals(product.baseCurrency) ? product.basePrecision : product.quotePrecision;
        feeStr = NumberFormatUtils.formatFixed(execFee, feePrecision) + " " + feeCoin;
        if (role != null && !role.isEmpty()) {
            roleStr = role;
        }
    }
}
