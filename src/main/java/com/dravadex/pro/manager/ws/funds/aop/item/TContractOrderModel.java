/*
 * Carries one contract order as public fields on top of BaseContractOrderItem, which supplies
 * symbol, side, posSide and isBuy(), and turns them into display text and order categories.
 * calculate() must run once the raw fields are filled: it derives baseSymbol, the time fields,
 * remaining and filled, copies trigger into tpTrigger or slTrigger, and sets filledPrice, which
 * getPriceStr() later shows. The is...Order predicates compare ordType, ordStatus, execStatus,
 * actionBy, stopDirection and side strings, and getOrderType(), getQtyStr() and isTPSLOrder()
 * combine them. Most comparisons call equals on the field itself, so those fields must be non-null
 * before these methods run.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;

import symbol.SymbolUtils;

import java.text.MessageFormat;

import order.OrderActions;
import order.OrderTypes;
import order.TrailingPegs;

import order.OrderStatuses;

import app.util.DateUtils;
import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

import com.dravadex.pro.manager.ws.funds.FundService;

/**
 * Derivatives/contract order model
 *
 */
@Keep
public class TContractOrderModel extends BaseContractOrderItem {

    public long     actionTimeNs;
    public long     actionTime;             //Milliseconds
    public long     transactTimeNs;
    public long     userID;
    public double   orderQty;
    public String   timeInForce;
    public String   cxlRejReason;           //Contract order cancellation cause
    public double   filledPrice;
    public String   origOrdType;

    public String   baseSymbol;             //Base coin name
    public String   dateStr;
    public String   remainingStr;
    public double   remaining;              //Remaining execution amount
    public double   leavesQty;              //remaining
    public double   cumQty;                 //Accumulated execution amount
    public double   cumValue;
    public double   filled;                 //Order filled
    public int      errorCode;
    public String   execInst;

    public String   currency;               //currency
    public String   filledPriceStr;
    public String   positionName;
    public String   action;
    public String   orderID;
    public String   clOrdID;
    public String   trigger;
    public String   stopDirection = "";     //Direction of trigger price movement: Rising or Falling
    /**
     * These stay empty unless calculate() copies trigger into them for a full take-profit or
     * stop-loss order.
     */
    public String   tpTrigger = "";
    public String   slTrigger = "";
    public String   execStatus;
    public String   ordStatus;              //Untriggered, PartiallyFilled...
    public String   ordType;
    public String   actionBy = "";
    public String   pegPriceType;
    public String   positionID;
    public double   price;
    public double   stopPrice;
    public double   pegOffsetPrice;
    public double   takeProfitPrice;
    public double   stopLossPrice;

    /**
     * Only getTriggerPriceStr calls this, after it has already matched the peg type, so
     * pegPriceType is non-null here; e.g. stopPrice 100 and pegOffsetPrice 5 give 95, formatted at
     * the symbol's price precision.
     */
    private String calcActivationPrice() {
        if (pegPriceType.equals("TrailingTakeProfitPeg")) {
            int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            return NumberFormatUtils.formatFixed(stopPrice - pegOffsetPrice, precision);
        } else {
            return "--";
        }
    }


    /**
     * Example: cumValue 500, cumQty 10 and denominator 1 give an average of 50. A digit of 1 keeps 50, and
     * -1 gives its reciprocal 0.02. Any zero input gives "--".
     */
    private String calcFillPrice(long digit, double denominator, int precision) {
        if (cumValue != 0 && cumQty != 0 && denominator != 0) {
            double average = cumValue / (cumQty * denominator);
            double fillPrice = Math.pow(average, digit);
            return NumberFormatUtils.formatFixed(fillPrice, precision);
        } else {
            return "--";
        }
    }

    private String calcStopPx(String ordType, double stopPx, int precision, String pegPriceType, double pegOffsetPx) {
        if (ordType.equals("StopMarket") || ordType.equals("StopLimit") || ordType.equals("LimitIfTouched")
                || ordType.equals("MarketIfTouched")) {
            if (pegPriceType != null && pegPriceType.equals("TrailingTakeProfitPeg")) {
                return NumberFormatUtils.formatFixed(stopPx - pegOffsetPx, precision);
            } else {
                return NumberFormatUtils.formatFixed(stopPx, precision);
            }
        } else {
            return "--";
        }
    }

    /**
     * Maps a trigger name to a short code by substring, checked in the order Last, Index, Mark, so
     * "ByMarkPrice" gives "MP"; anything unmatched falls back to "LP", and triggerType must be
     * non-null.
     */
    private String getTriggerBy(String triggerType) {
        if (triggerType.contains("Last")) {
            return "LP";
        } else if (triggerType.contains("Index")) {
            return "IP";
        } else if (triggerType.contains("Mark")) {
            return "MP";
        }
        return "LP";
    }

    /**
     * For TrailingTakeProfitPeg orders the symbols returned for Rising and Falling are swapped
     * relative to all other orders; a stopDirection that is neither gives an empty string.
     */
    private String getDirection() {
        if (this.pegPriceType != null && this.pegPriceType.equals("TrailingTakeProfitPeg")) {
            if (this.stopDirection.equals("Rising")) {
                return "\u2264";
            } else if (this.stopDirection.equals("Falling")) {
                return "\u2265";
            }
        }
        if (this.stopDirection.equals("Rising")) {
            return "\u2265";
        } else if (this.stopDirection.equals("Falling")) {
            return "\u2264";
        }
        return "";
    }

    /**
     * Copies only the listed fields, so cumQty, cumValue, leavesQty, execInst, currency and the
     * time fields stay at zero or null; declaring this constructor also removes the implicit
     * no-argument one.
     */
    public TContractOrderModel(TContractOrderModel other) {
        this.symbol = other.symbol;
        this.price = other.price;
        this.stopPrice = other.stopPrice;
        this.orderQty = other.orderQty;
        this.side = other.side;
        this.posSide = other.posSide;
        this.positionID = other.positionID;
        this.pegOffsetPrice = other.pegOffsetPrice;
        this.orderID = other.orderID;
        this.clOrdID = other.clOrdID;
        this.trigger = other.trigger;
        this.action = other.action;
        this.actionBy = other.actionBy;
        this.ordType = other.ordType;
        this.ordStatus = other.ordStatus;
        this.execStatus = other.execStatus;
        this.pegPriceType = other.pegPriceType;
        this.stopDirection = other.stopDirection;
        this.tpTrigger = other.tpTrigger;
        this.slTrigger = other.slTrigger;
        this.stopLossPrice = other.stopLossPrice;
        this.takeProfitPrice = other.takeProfitPrice;
        this.filledPrice = other.filledPrice;
        this.filledPriceStr = other.filledPriceStr;
    }


    //local calculate
    public void calculate() {
        baseSymbol = SymbolUtils.getBaseSymbol(this.symbol);
        // Nanoseconds to milliseconds, e.g. 2,500,000,000 ns becomes 2500 ms, which DateUtils then
        // formats.
        actionTime = actionTimeNs / 1000000L;
        dateStr = DateUtils.formatDate(actionTime, "yyyy-MM-dd HH:mm:ss");
        filled = cumQty;
        remaining = leavesQty;
        int basePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        remainingStr = StringUtils.formatRoundedWithSeparators(remaining,basePrecision);

        // Only full take-profit or stop-loss orders take over trigger, and an empty trigger keeps
        // the "" defaults; trigger must be non-null once the predicate passes.
        if (isTakeProfitOrder() && !this.trigger.isEmpty()) {
            this.tpTrigger = this.trigger;
        }
        if (isStopLossOrder() && !this.trigger.isEmpty()) {
            this.slTrigger = this.trigger;
        }

        // Defaults to the order price; only filled or partially filled orders replace it with the
        // average fill price below.
        filledPrice = this.price;

        if (this.ordStatus.equals("PartiallyFilled") || this.ordStatus.equals("Filled")) {

            double dividend,divisor;
            // Inverse contracts divide quantity by value, e.g. cumQty 100 over cumValue 0.002
            // gives 50,000; linear ones divide value by quantity, e.g. 500 over 10 gives 50.
            if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
                dividend = cumQty;
                divisor = cumValue;
            }else{
                dividend = cumValue;
                divisor = cumQty;
            }
            filledPrice = NumberFormatUtils.divide2(dividend,divisor);
        }
    }

    /**
     * Same average as calculate() derives, but recomputed from cumQty and cumValue and returned as
     * text; if either is zero it shows "--" instead of dividing.
     */
    public String getFillPriceStr() {
        MarketInfoCache.getInstance().getSettleCoin(symbol);
        int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        if (cumQty != 0 && cumValue != 0) {
            if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
                return NumberFormatUtils.formatFixed(NumberFormatUtils.divide2(this.cumQty ,this.cumValue), precision);
            } else {
                return NumberFormatUtils.formatFixed(NumberFormatUtils.divide2(this.cumValue,this.cumQty), precision);
            }
        }else{
            return "--";
        }
    }

    /**
     * Partial take-profit and stop-loss orders are not excluded here, only trailing stops and the
     * full variants.
     */
    public boolean isConditionalOrder() {
        return isContractConditionalOrder() && !isTrailingStopOrder() && !isStopLossOrder() && !isTakeProfitOrder();
    }

    public boolean isLimitOrder() {
        return this.ordType.equals("Limit");
    }

    public boolean isConditionLimitOrder() {
        return this.ordType.equals("StopLimit") || this.ordType.equals("LimitIfTouched");
    }

    public boolean isConditionMarketOrder() {
        return this.ordType.equals("StopMarket") || this.ordType.equals("MarketIfTouched");
    }

    /**
     * 是否是合约条件类订单
     */
    public boolean isContractConditionalOrder() {
        // Needs a modifying action whose modification was not rejected, a conditional order type
        // and a status that is not closed; failing any of these gives false.
        if (OrderActions.isModifyingAction(this.action) && !OrderStatuses.isRejectedModification(this.execStatus)) {
            if (!OrderTypes.isConditionalType(this.ordType)) {
                return false;
            }
            if (!OrderStatuses.isNotClosed(this.ordStatus)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isTrailingStopOrder() {
        // A trailing stop needs, in turn, a stop-type ordType attached FromPosition, a trailing
        // peg type, and a status of Inactive or Untriggered.
        if(!((this.ordType.equals("StopMarket") || this.ordType.equals("StopLimit") || this.ordType.equals("StopAsLimit"))&& this.actionBy.equals("FromPosition"))) {
            return false;
        }
        if (!TrailingPegs.isTrailingPegType(this.pegPriceType)) {
            return false;
        }
        if (this.ordStatus.equals("Inactive") || this.ordStatus.equals("Untriggered")) {
            return true;
        }
        return false;
    }

    public String getRetraceStr() {
        return StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(Math.abs(pegOffsetPrice)));
    }

    public String getTriggerPriceStr() {
        // Non-conditional orders show "--"; otherwise the text is trigger code, direction symbol
        // and price separated by spaces, e.g. trigger "ByLastPrice" starts it with "LP".
        if (!isContractConditionalOrder()) {
            return "--";
        }

        String end;
        // Only a not-yet-triggered TrailingTakeProfitPeg order shows its activation price; every
        // other case shows stopPrice with thousands separators.
        if ("Untriggered".equals(this.ordStatus) || "Inactive".equals(this.ordStatus)) {
            if ("TrailingTakeProfitPeg".equals(this.pegPriceType)) {
                end = calcActivationPrice();
            } else {
                end = StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(stopPrice));
            }
        } else {
            end = StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(stopPrice));
        }

        return MessageFormat.format("{0} {1} {2}", getTriggerBy(trigger), getDirection(), end);
    }

    /**
     * 不包括市价未成交的订单(Inactive, Untriggered)
     */
    public boolean isActiveOrder() {
        // Same action and execStatus gate as isContractConditionalOrder, but basic types pass as
        // well as conditional ones.
        if (OrderActions.isModifyingAction(action) && !OrderStatuses.isRejectedModification(execStatus)) {
            boolean basicType = OrderTypes.isBasicType(ordType);
            boolean conditionalType = OrderTypes.isConditionalType(ordType);
            if ((basicType || conditionalType) && OrderStatuses.isOpenOrPartiallyFilled(ordStatus)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean isUnDealLimitOrder() {
        if (OrderActions.isModifyingAction(action) && !OrderStatuses.isRejectedModification(execStatus)) {
            // Only Limit and LimitIfTouched orders can pass, so StopLimit and market types always
            // give false.
            return (OrderStatuses.isActive(ordStatus) || OrderStatuses.isOpenOrPartiallyFilled(ordStatus)) && ("Limit".equals(ordType) || "LimitIfTouched".equals(ordType));
        } else {
            return false;
        }
    }

    public boolean isClose() {
        // One-way mode never reports a close order.
        if (FundService.getInstance().isOneWayMode(this.symbol)) {
            return false;
        }
        if(FundService.getInstance().isMultiMode(this.symbol)) {
            //多仓模式对应的单子有执行指令则为平仓单
            String execInst = this.execInst;
            // A null or "none" execInst, in any case, counts as no instruction.
            if (execInst == null || execInst.equalsIgnoreCase("none")) {
                execInst = "";
            }
            return !execInst.isEmpty();
        }
        boolean isBuy = this.isBuy();
        boolean isLong = "Long".equalsIgnoreCase(this.posSide);
        // Otherwise a basic-type order closes when its side opposes posSide, e.g. posSide Long
        // with a sell, or posSide Short with a buy.
        boolean end = OrderTypes.isBasicType(ordType)&&(isLong && !isBuy || !isLong && isBuy);
        return end;
    }

    /**
     * Checks run in this order, so an order matching a take-profit or stop-loss test gets that
     * label even when it is also a contract conditional order; full and partial variants never
     * both match, as one needs orderQty 0 and the other orderQty above 0. Conditional orders still
     * waiting to register show "Conditional".
     */
    public String getOrderType() {
        if (isTrailingStopOrder()) {
            return "Trailing Stop";
        } else if (isStopLossOrder()) {
            return "Stop Loss";
        } else if (isTakeProfitOrder()) {
            return "Take Profit";
        } else if (isPartStopLossOrder()) {
            return "Stop Loss";
        } else if (isPartTakeProfitOrder()) {
            return "Take Profit";
        } else if (isContractConditionalOrder() && isWaitToRegister()) {
            return "Conditional";
        }else if(isContractConditionalOrder() && !isWaitToRegister()){
            return "Limit";//已触发 显示类型为限价单
        }
        return this.ordType;
    }

    /**
     * 判断Qty类型
     * @return
     */
    public String getQtyStr() {
        String qtyStr;
        // Full take-profit and stop-loss orders always have orderQty 0, so they show a
        // position-size label instead of a number; trailing stops get the same label.
        if (isTrailingStopOrder() || isStopLossOrder() || isTakeProfitOrder()) {
            qtyStr = "Pos.Size";
        } else {
            qtyStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(orderQty));
        }
        return qtyStr;
    }

    /**
     * Realized PnL is not available on the order; always formats zero.
     * @return
     */
    public String getRealizedPnlStr() {
        MarketInfoCache.getInstance().getSettleCoin(symbol);
        // Inverse contracts format with 8 decimals, others with 2.
        int realizedPnlPrecision = MarketInfoCache.getInstance().isInversePerpetual(symbol) ? 8 : 2;
        double realizedPnl = 0.0;
        return NumberFormatUtils.formatFixed(realizedPnl, realizedPnlPrecision);
    }

    public String getPriceStr() {

        // StopMarket and MarketIfTouched orders show "Market"; others show filledPrice, so
        // calculate() must run first or whatever value filledPrice already held is shown.
        if (isConditionMarketOrder()) {
            return "Market";
        } else {
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(this.symbol);
            return StringUtils.formatRoundedWithSeparators(this.filledPrice,pricePrecision);
        }
    }

    /**
     * Full take-profit means no own quantity, attached FromPosition, not yet triggered, not
     * trailing, and either a Buy on Falling or a Sell on Rising.
     */
    public boolean isTakeProfitOrder() {
        if (orderQty != 0) {
            return false;
        }
        if (!actionBy.equals("FromPosition")) {
            return false;
        }
        if (!(ordStatus.equals("Untriggered") || ordStatus.equals("Deactivated"))) {
            return false;
        }
        if (isTrailingStopOrder()) {
            return false;
        }
        boolean flag = (stopDirection.equals("Falling") && side.equals("Buy")) ||
                (stopDirection.equals("Rising") && side.equals("Sell"));
        if (flag) {
            return true;
        }
        return false;
    }


    /**
     * Mirrors the take-profit test with the directions reversed: Buy on Rising or Sell on Falling.
     */
    public boolean isStopLossOrder() {
        if (orderQty != 0) {
            return false;
        }
        if (!actionBy.equals("FromPosition")) {
            return false;
        }
        if (!(ordStatus.equals("Untriggered") || ordStatus.equals("Deactivated"))) {
            return false;
        }
        if (isTrailingStopOrder()) {
            return false;
        }
        boolean flag = (stopDirection.equals("Rising") && side.equals("Buy")) ||
                (stopDirection.equals("Falling") && side.equals("Sell"));
        if (flag) {
            return true;
        }
        return false;
    }

    /**
     * 部分止损单
     * @return
     */
    public boolean isPartStopLossOrder() {
        // Needs a positive orderQty and stopPrice, then the same position, status, trailing and
        // direction checks as isStopLossOrder.
        if (orderQty <= 0) {
            return false;
        }
        if (stopPrice <= 0) {
            return false;
        }
        if (!actionBy.equals("FromPosition")) {
            return false;
        }
        if (!(ordStatus.equals("Untriggered") || ordStatus.equals("Deactivated"))) {
            return false;
        }
        if (isTrailingStopOrder()) {
            return false;
        }

        boolean flag = (stopDirection.equals("Rising") && side.equals("Buy")) ||
                (stopDirection.equals("Falling") && side.equals("Sell"));

        if (flag) {
            return true;
        }
        return false;
    }

    /**
     * 部分止盈单
     * @return
     */
    public boolean isPartTakeProfitOrder() {
        // Positive quantity and stop price plus the take-profit direction rule.
        if (orderQty <= 0) {
            return false;
        }
        if (stopPrice <= 0) {
            return false;
        }
        if (!actionBy.equals("FromPosition")) {
            return false;
        }
        if (!(ordStatus.equals("Untriggered") || ordStatus.equals("Deactivated"))) {
            return false;
        }
        if (isTrailingStopOrder()) {
            return false;
        }

        boolean flag = (stopDirection.equals("Falling") && side.equals("Buy")) ||
                (stopDirection.equals("Rising") && side.equals("Sell"));

        if (flag) {
            return true;
        }
        return false;
    }

    public boolean isWaitToRegister() {
        return "WaitToRegister".equals(this.execStatus);
    }

    /**
     * True for any full or partial take-profit or stop-loss order; each of the four tests already
     * excludes trailing stops.
     */
    public boolean isTPSLOrder() {
        return isTakeProfitOrder() || isStopLossOrder() || isPartTakeProfitOrder() || isPartStopLossOrder();
    }

}
