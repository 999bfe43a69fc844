/*
 * Builds a display-ready spot order from a WSSpotOrderModel. The constructor looks up the pair's
 * base, quote and price precisions in MarketInfoCache, copies the raw order fields, and
 * pre-formats the price, fill price, stop price, quantity, value and filled strings, adding
 * thousands separators. Which strings get filled, and from which amounts, depends on whether the
 * quantity is given in base or quote currency and whether the order is a market type. The getters
 * then read these stored strings and swap zero or market values for placeholders. A second
 * constructor copies a subset of fields from another instance.
 */
package com.dravadex.pro.manager.trade.model;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.wo.item.WSSpotOrderModel;

import currency.CurrencyValueFormatter;

import order.OrderActions;
import order.OrderTypes;

import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

import order.OrderStatuses;

@Keep
public class TSpotOrderModel extends BaseSpotOrderModel {
    public String baseCurrency = "";
    public String buyCurrency = "";
    public String quoteCurrency = "";
    public String orderID = "";
    public String state = "";
    public String timeShow = "";
    public String filledStr = "";
    public String qtyStr = "";
    public String valueStr = "";
    public String fillPriceStr = "0.00";
    public String stopPriceStr = "0.00";
    /**
     * Holds createdTimeNs unchanged, in nanoseconds; only timeShow is converted.
     */
    public long time = 0;

    public String toSymbol = "";
    public String priceStr = "";
    public String triggerDirection = "";
    public String execFee = "0";
    public String clOrdID;
    public String action;
    public double cumBaseQty;
    public double cumQuoteQty;
    public double cumFee;
    public String feeCurrency;
    public String timeInForce;

    public TSpotOrderModel(WSSpotOrderModel order) {
        boolean isMarketType = OrderTypes.isMarketType(order.ordType);
        this.symbol = order.symbol;
        // With no cached product there are no precisions, so only symbol is set and every other
        // field keeps its initial value, e.g. priceStr stays empty and fillPriceStr stays "0.00".
        BaseProduct baseProduct = MarketInfoCache.getInstance().getSpotPairProduct(order.symbol);
        if (baseProduct == null) {
            return;
        }
        int basePrecision = baseProduct.basePrecision;
        int quotePrecision = baseProduct.quotePrecision;
        int pricePrecision = baseProduct.pricePrecision;

        this.price = order.price;
        this.stopPrice = order.stopPrice;
        this.trigger = order.trigger;
        this.ordStatus = order.ordStatus;
        this.action = order.action;
        this.side = order.side;
        this.quoteCurrency = baseProduct.quoteCurrency;
        this.baseCurrency = baseProduct.baseCurrency;
        this.state = order.ordStatus;
        this.cumBaseQty = order.cumBaseQty;
        this.cumQuoteQty = order.cumQuoteQty;
        this.ordType = order.ordType;
        this.orderID = order.orderID;
        this.qtyType = order.qtyType;
        // qtyType must already be assigned, because isByBase reads it to choose between baseQty
        // and quoteQty.
        this.remainQty = isByBase() ? order.baseQty : order.quoteQty;

        this.priceStr = NumberFormatUtils.formatFixed(order.price, pricePrecision);
        this.fillPriceStr = NumberFormatUtils.formatFixed(order.avgPrice, pricePrecision);
        this.stopPriceStr = NumberFormatUtils.formatFixed(order.stopPrice, pricePrecision);
        // "Rising" gives the ≥ sign and "Falling" the ≤ sign; any other value gives an empty
        // prefix. getTriggerPriceStr puts this in front of the stop price.
        triggerDirection = order.stopDirection.equals("Rising") ? "\u2265" : (order.stopDirection.equals("Falling") ? "\u2264" : "");
        // Base-quantity orders: the value is baseQty times the limit price at quote precision,
        // e.g. 0.5 at 30000 gives 15000. Market orders have no limit price, so their valueStr
        // stays empty.
        if (order.qtyType.equals("ByBase")) {
            qtyStr = NumberFormatUtils.formatFixed(order.baseQty, basePrecision);
            if (!isMarketType) {
                if (order.side.equals("Buy")) valueStr = order.price == 0 ? "0" : NumberFormatUtils.formatFixed(order.baseQty * order.price, quotePrecision);
                else valueStr = order.price == 0 ? "0" : NumberFormatUtils.formatFixed(order.baseQty * order.price, quotePrecision);
            }
            buyCurrency = baseCurrency;
            filledStr = NumberFormatUtils.formatFixed(order.cumBaseQty, basePrecision);
        } else {
            // Quote-quantity orders: quoteQty already is the value, rounded half-up to quote
            // precision.
            valueStr = NumberFormatUtils.formatFixedHalfUp(order.quoteQty, quotePrecision);
            // A market order sized in quote has no price to convert with, so quantity and filled
            // are shown as zero.
            if (isMarketType) {
                qtyStr = NumberFormatUtils.formatFixed(0, basePrecision);
                filledStr = NumberFormatUtils.formatFixed(0, quotePrecision);
            } else {
                double tTotalQty = order.cumQuoteQty;
                if (order.side.equals("Buy")) {
                    // The base quantity is derived as quoteQty divided by the limit price, e.g.
                    // 100 / 25 gives 4. A zero price yields "0" instead of dividing by zero.
                    qtyStr = order.price == 0 ? "0" : NumberFormatUtils.formatFixedHalfUp(order.quoteQty / order.price, basePrecision);
                } else {
                    qtyStr = order.price == 0 ? "0" : NumberFormatUtils.formatFixedHalfUp(order.quoteQty / order.price, basePrecision);
                }
                // In this branch, filled shows cumQuoteQty, the filled amount in quote currency,
                // not base.
                filledStr = order.price == 0 ? "0" : NumberFormatUtils.formatFixedHalfUp(tTotalQty, quotePrecision);
            }
            buyCurrency = quoteCurrency;
        }
        // Separators are added after every branch, so all three strings get them whichever path
        // set them.
        filledStr = StringUtils.addThousandsSeparators(filledStr);
        valueStr = StringUtils.addThousandsSeparators(valueStr);
        qtyStr = StringUtils.addThousandsSeparators(qtyStr);

        this.cumFee = order.cumFee;
        this.feeCurrency = order.feeCurrency;
        this.clOrdID = order.clOrdID;
        this.timeInForce = order.pegPriceType;

        // creation time comes in nanoseconds; shown in milliseconds
        this.time = order.createdTimeNs;
        // Dividing by 1,000,000 turns nanoseconds into milliseconds, e.g.
        // 1,700,000,000,000,000,000 becomes 1,700,000,000,000.
        this.timeShow = DateUtils.formatDate((time / 1000000), "yyyy-MM-dd HH:mm:ss");
    }

    public boolean isLimitOrder() {
        return this.ordType.equals("Limit");
    }

    public boolean isByBase() {
        return this.qtyType.equals("ByBase");
    }

    /**
     * Checks run in order: market and ProtectedMarket types give "Market", a zero price gives "-",
     * a symbol missing from the cached spot symbols gives "", and otherwise the formatted price is
     * returned.
     */
    public String getOrderPriceStr() {
        if (OrderTypes.isMarketType(this.ordType) || "ProtectedMarket".equalsIgnoreCase(this.ordType)) {
            return "Market";
        }
        if (NumberFormatUtils.parseBigDecimal(this.priceStr) == 0) {
            return "-";
        }
        if (!MarketInfoCache.getInstance().getSpotSymbols().contains(this.symbol)) {
            return "";
        }
        return this.priceStr;
    }

    public String getFillPriceStr() {
        if (NumberFormatUtils.parseBigDecimal(this.fillPriceStr) == 0) {
            return "-";
        }
        return this.fillPriceStr;
    }

    public boolean hasFill() {
        return NumberFormatUtils.parseBigDecimal(filledStr) > 0;
    }

    /**
     * True only when three things hold: the action passes isModifyingAction, the status is active
     * or open/partially filled, and the type is Limit or LimitIfTouched.
     */
    public boolean isUnDealLimitOrder() {
        if (!OrderActions.isModifyingAction(this.action)) return false;
        return (OrderStatuses.isActive(this.ordStatus) || OrderStatuses.isOpenOrPartiallyFilled(this.ordStatus))
                && ("Limit".equals(this.ordType) || "LimitIfTouched".equals(this.ordType));
    }

    /**
     * Joins the fee, formatted for its currency, with the coin name from the cache, separated by a
     * space.
     */
    public String getCumFeeStr() {
        return CurrencyValueFormatter.formatValue(feeCurrency, cumFee) + " " + MarketInfoCache.getInstance().getCoinName(feeCurrency);
    }

    public boolean isBuy() {
        return "Buy".equalsIgnoreCase(this.side);
    }

    /**
     * A zero stop price gives "--". Otherwise the direction sign comes before the separated price,
     * e.g. "≥" followed by the formatted stop price.
     */
    public String getTriggerPriceStr() {
        if (NumberFormatUtils.parseBigDecimal(stopPriceStr) == 0) return "--";
        return triggerDirection + StringUtils.addThousandsSeparators(stopPriceStr);
    }

    /**
     * Copies identity, side, type, status, trigger and the formatted price, quantity and value
     * strings. Fill, fee, time and currency fields keep their declared initial values.
     */
    public TSpotOrderModel (TSpotOrderModel order) {
        this.symbol = order.symbol;
        this.price = order.price;
        this.stopPrice = order.stopPrice;
        this.remainQty = order.remainQty;
        this.orderID = order.orderID;
        this.clOrdID = order.clOrdID;
        this.side = order.side;
        this.ordType = order.ordType;
        this.qtyType = order.qtyType;
        this.state = order.state;
        this.action = order.action;
        this.ordStatus = order.ordStatus;
        this.triggerDirection = order.triggerDirection;
        this.priceStr = order.priceStr;
        this.stopPriceStr = order.stopPriceStr;
        this.qtyStr = order.qtyStr;
        this.valueStr = order.valueStr;
    }
    /**
     * state is set from ordStatus by the main constructor, so this checks the raw status text.
     */
    public boolean isUntriggered() {
        return "Untriggered".equals(state);
    }
}
