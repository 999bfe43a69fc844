/*
 * Holds one spot order-history record as it arrives, then turns its raw numbers into display
 * strings. calcExtraMemberValue is the single entry point. It looks up the spot pair product for
 * symbol, and only when one exists does it fill the display symbol, prices, time, amounts, fee and
 * the per-fill strings of spotOrderDetailsVos, calling the two private price helpers along the
 * way. Prices use the symbol's price precision from MarketInfoCache, while quantities use the
 * product's base or quote precision.
 */
package com.dravadex.pro.bean.trade;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.config.item.BaseProduct;

import currency.CurrencyValueFormatter;
import app.config.cache.MarketInfoCache;
import app.util.DateUtils;
import app.util.NumberFormatUtils;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class TSpotOrderHistoryItem implements Serializable {
    /**
     * Creation time in nanoseconds; calcExtraMemberValue divides it by 1,000,000 before
     * formatting.
     */
    public long createTimeNs;
    public String orderID;
    public String side;
    public String symbol;
    public String ordType;
    public String currency;
    public String amount;
    public String filledAmount;
    /**
     * Display fields preset to "--" keep that text when calcExtraMemberValue finds no product for
     * the symbol, so the record still shows placeholders.
     */
    public String orderPrice = "--";
    public String triggerPrice = "--";
    public String execStatus;
    public String stopDirection;
    public String timeInForce;
    public String ordStatus;
    public double avgPrice;
    public String type = "--";
    public String status = "--";
    public double quoteQty;

    public double price;

    public String baseQty;
    public String qtyType;
    public double avgTransactPriceEp;
    public double cumQuoteValue;
    public double cumBaseValue;
    public String displaySymbol = "--";
    public String timeStr = "--";
    public String fillPrice = "--";
    public double stopPrice;

    public double leavesQuoteQty;

    public double leavesBaseQty;

    public String remainingAccount;
    public String cumFee;
    public String feeCurrency;
    public double cumFeeEv;
    public String baseCurrency;
    public String quoteCurrency;

    public ArrayList<TSpotOrderHistoryDetailModel> spotOrderDetailsVos;

    /**
     * The order type is lowercased first, so "Market" and "MARKET" both match; ordType must be
     * non-null or toLowerCase throws.
     */
    private String getOrderPrice(TSpotOrderHistoryItem model) {
        String ordType = model.ordType.toLowerCase();
        // These four types have no fixed limit price, so the literal "Market" is shown instead of
        // a number.
        if(ordType.equals("market") || ordType.equals("marketiftouched") || ordType.equals("stop") || ordType.equals("protectedmarket")){
            return "Market";
        }else {
            // A zero price is checked before the symbol lookup, so it gives "-" even for unknown
            // symbols.
            if(model.price == 0){
                return "-";
            }
            // A symbol missing from the spot symbol set gives an empty string, not "-", because no
            // precision can be looked up for it.
            if(!MarketInfoCache.getInstance().getSpotSymbols().contains(model.symbol)){
                return "";
            }
            // The full price, fraction included, is formatted at the symbol's precision.
            return NumberFormatUtils.formatFixed(
                    model.price,
                    MarketInfoCache.getInstance().getPricePrecision(model.symbol));
        }
    }

    /**
     * Mirrors the limit-price branch of getOrderPrice but reads stopPrice: zero gives "-", an
     * unknown symbol gives "", anything else is formatted at the symbol's price precision.
     */
    private String getTriggerPrice(TSpotOrderHistoryItem model) {
        if(model.stopPrice == 0){
            return "-";
        }
        if(!MarketInfoCache.getInstance().getSpotSymbols().contains(model.symbol)){
            return "";
        }
        return NumberFormatUtils.formatFixed(
                model.stopPrice,
                MarketInfoCache.getInstance().getPricePrecision(model.symbol));
    }

    /**
     * Must run after the raw fields are filled. With a product it needs qtyType, side, feeCurrency
     * and spotOrderDetailsVos to be non-null; without one it changes nothing.
     */
    public void calcExtraMemberValue() {
        BaseProduct derivativeProduct = MarketInfoCache.getInstance()
                .getSpotPairProduct(symbol);
        if (derivativeProduct != null) {
            this.displaySymbol = derivativeProduct.symbol;
            // An average price of exactly 0 means nothing filled yet and shows "-".
            this.fillPrice = avgPrice == 0 ? "-" :
                    NumberFormatUtils.formatFixed(
                            avgPrice,
                            MarketInfoCache.getInstance().getPricePrecision(symbol));
            this.orderPrice = getOrderPrice(this);
            this.triggerPrice = getTriggerPrice(this);
            // Converts nanoseconds to milliseconds, for example 5,000,000,000 ns becomes 5,000 ms,
            // before formatting to second resolution.
            this.timeStr = DateUtils.formatDate(createTimeNs / 1000000L, "yyyy-MM-dd HH:mm:ss");
            this.type = this.ordType;
            this.status = this.ordStatus;
            int quotePrecision = derivativeProduct.quotePrecision;
            int basePrecision = derivativeProduct.basePrecision;
            // Only the exact value "ByBase" selects base values with basePrecision; any other
            // qtyType falls to the quote value with quotePrecision. The same test picks the
            // amount, currency and remaining quantity below.
            this.filledAmount = qtyType.equals("ByBase") ?
                    NumberFormatUtils.formatFixed(cumBaseValue, basePrecision)
                    : NumberFormatUtils.formatFixed(cumQuoteValue, quotePrecision);
            // baseQty arrives as a string and is parsed with 0 as the default before formatting,
            // while quoteQty is already numeric.
            this.amount = qtyType.equals("ByBase") ?
                    NumberFormatUtils.formatFixed(NumberFormatUtils.parseDoubleOrDefault(baseQty, 0), basePrecision)
                    : NumberFormatUtils.formatFixed(quoteQty, quotePrecision);
            this.currency = qtyType.equals("ByBase") ? derivativeProduct.baseCurrency : derivativeProduct.quoteCurrency;
            this.remainingAccount = qtyType.equals("ByBase") ?
                    NumberFormatUtils.formatFixed(leavesBaseQty, basePrecision)
                    : NumberFormatUtils.formatFixed(leavesQuoteQty, quotePrecision);

            // Only the exact value "Buy" counts as a buy; any other side is treated as a sell in
            // the fill loop.
            boolean isBuy = side.equals("Buy");
            // The fee value is formatted for its own fee currency, and that currency's name is
            // appended after a space.
            cumFee = CurrencyValueFormatter.formatValue(feeCurrency, cumFeeEv) + " " + feeCurrency;
            baseCurrency = derivativeProduct.baseCurrency;
            quoteCurrency = derivativeProduct.quoteCurrency;
            // For a buy, received is the base quantity in the base currency and spent is the quote
            // quantity in the quote currency; a sell swaps them. For example, a buy fill of base 2
            // and quote 50 gives received "2… base" and spent "50… quote".
            for (TSpotOrderHistoryDetailModel tSpotOrderHistoryDetailModel : spotOrderDetailsVos) {
                tSpotOrderHistoryDetailModel.orderTime = DateUtils.formatDate(tSpotOrderHistoryDetailModel.transactTime, "yyyy-MM-dd HH:mm:ss");
                tSpotOrderHistoryDetailModel.transactRecive = isBuy ? NumberFormatUtils.formatFixed(tSpotOrderHistoryDetailModel.transactBaseQty,basePrecision) + " " +baseCurrency
                        : NumberFormatUtils.formatFixed(tSpotOrderHistoryDetailModel.transactQuoteQty,quotePrecision)+ " " +quoteCurrency;
                tSpotOrderHistoryDetailModel.transactSpent = isBuy ? NumberFormatUtils.formatFixed(tSpotOrderHistoryDetailModel.transactQuoteQty,quotePrecision) + " " +quoteCurrency
                        : NumberFormatUtils.formatFixed(tSpotOrderHistoryDetailModel.transactBaseQty,basePrecision) + " " +baseCurrency;
            }
        }
    }

    /**
     * One fill of the order: the numeric fields arrive with it, and orderTime, transactRecive and
     * transactSpent are written by calcExtraMemberValue.
     */
    @Keep
    public static class TSpotOrderHistoryDetailModel implements Serializable {
        public long transactTime;
        public double transactBaseQty;
        public double transactQuoteQty;
        public double transactPrice;
        public double tradingFee;
        public String orderTime;
        public String transactRecive;
        public String transactSpent;
    }
}
