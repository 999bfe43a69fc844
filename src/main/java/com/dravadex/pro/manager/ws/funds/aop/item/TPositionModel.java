/*
 * Holds one contract position as public fields. calculate() derives the mode and margin flags,
 * leverage text, entry price, margin, roe and position value, choosing inverse or linear formulas
 * from MarketInfoCache. TPositionModelWrapper reads entryPrice, margin and roe, which calculate()
 * sets. getUPNLByPrice() updates unrealizedPnL in place, and isLong() may consult FundService for
 * the side of an empty position.
 */
package com.dravadex.pro.manager.ws.funds.aop.item;

import androidx.annotation.Keep;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.manager.ws.funds.FundService;

import app.futures.RiskMath;

import java.io.Serializable;

import app.util.NumberFormatUtils;

import app.config.cache.MarketInfoCache;

/**
 * Derivatives/contract position model
 *
 */
@Keep
public class TPositionModel implements Serializable{

    /**
     * Common fields
     */
    public String   currency;
    public String   symbol;
    public String   term;
    public int      activityID;
    public double   size = 0.0;
    public String   sizeStr;
    public double   initMarginRate = 0.0;
    public double   maintMarginRate = 0.0;
    public double   markPrice;
    public double   avgEntryPrice = 0.0;
    public double   posCost = 0.0;
    public double   posMargin = 0.0;
    public double   posBalance = 0.0;
    public double   adjustedPosBalance = 0.0;
    public double   liquidationPrice;
    public double   bankruptPrice = 0.0;
    public double   orderCost = 0.0;
    public double   value = 0.0;              //positionValue
    public double   realizedPnL = 0.0;
    public double   unrealizedPnL = 0.0;
    public boolean  isCrossLeverage;
    /**
     * Anything other than "Cross", including this default, makes calculate() use posBalance as
     * margin.
     */
    public String   marginMode = "Isolated";
    public long     updatedTimeNs = 0L;

    /**
     * Context
     */
    public double   entryPrice; //opening price
    public String   posSide = "Long";
    /**
     * Unless overwritten, this default makes isTwoWayMode true after calculate().
     */
    public String   posMode = "Hedged";
    public long     lastUpdateTime = 0L;
    public String   positionID;
    public boolean  isTwoWayMode;
    public String   positionName = "default-name";

    /**
     * Private fields
     */
    public long     userID = 0L;
    public String   side = "";
    public double   leverage = 0.0;
    public String   leverageStr = "";
    public double   displayLeverage = 0.0;
    public double   margin;
    public long     riskLimit = 0L;
    public long     transactTimeNs = 0L;
    public long     createdTimeNs = 0L;

    public double   takePrice;
    public double   freeQty = 0.0;
    public double   takeProfit = 0.0;
    public String   takeProfitStr = "--";
    public String   tpOrderType = "";
    public String   tpPriceType = "";
    public String   tpTrigger;

    public double   stopLossPrice;
    public double   stopLoss = 0.0;
    public String   stopLossStr = "--";
    public String   slOrderType = "";
    public String   slPriceType = "";
    public String   slTrigger;

    public String   stopLossOrderId;
    public String   stopLossClOrdId;
    public String   takeProfitOrderId;
    public String   takeProfitClOrdId;
    public String   trailingStopOrderId;
    public String   trailingStopClOrdId;
    public String   trailingStopStr = "--/--";

    public String   pegPriceType;

    public double   pegOffsetValue;
    public double   trailingTriggerPrice;
    public String   trailingTriggerPriceStr;
    public String   pegOffsetValueStr = "-";

    public boolean  isFromSocket;

    /**
     * Local calculate
     */
    public void calculate() {

        // isInverse follows isInversePerpetual and decides both the value formula below and the
        // precisions used by TPositionModelWrapper.
        this.isInverse = MarketInfoCache.getInstance().isInversePerpetual(this.symbol);

        isTwoWayMode = ("Hedged").equals(this.posMode);
        sizeStr = NumberFormatUtils.formatPlainTrimmed(size);
        isCrossLeverage = "Cross".equals(this.marginMode);
        leverageStr = NumberFormatUtils.formatFixed(this.leverage,2);
        //Opening average price
        entryPrice = this.avgEntryPrice;
        // Cross margin uses posCost and isolated uses posBalance; roe is realizedPnL as a
        // percentage of that margin, e.g. 5 over 50 gives 10.
        margin = isCrossLeverage ? this.posCost : this.posBalance;
        roe = NumberFormatUtils.divide2( this.realizedPnL * 100.0,margin);

        // These overwrite any incoming trigger values with fixed last-price and mark-price
        // triggers.
        tpTrigger = "ByLastPrice";
        slTrigger = "ByMarkPrice";

        // Inverse value is size divided by entry price, e.g. 1000 at 50,000 gives 0.02; linear
        // value is size times entry price.
        value = isInverse?NumberFormatUtils.divide2(this.size,this.entryPrice):NumberFormatUtils.multiply2(this.size,this.entryPrice);
    }

    public boolean  isInverse;
    public double   roe;

    public double   buyValueCostRate = 0.0;
    public double   sellValueCostRate = 0.0;

    /**
     * Recalculates the unrealized PnL at the given price; keeps the last value if the price is not positive.
     * @param markPrice
     * @return
     */
    public double getUPNLByPrice(double markPrice) {

        if (markPrice > 0.0) {
            // Passes the settle sign from MarketInfoCache as the precision argument and stores the
            // result in the field, so the wrapper and later callers see the new value.
            int precision = MarketInfoCache.getInstance().getSettleSign(this.symbol);
            unrealizedPnL = RiskMath.calcUnrealizedPnl(this.side, precision,this.size,markPrice,this.entryPrice);
        }
        return unrealizedPnL;
    }

    public boolean isLong() {
        String sideVal = side;
        // With no size, the side comes from FundService's contract order with the same positionID
        // when one exists; otherwise the position's own side is used.
        if (size <= 0.0) {
            final BaseContractOrderItem pos = FundService.getInstance().getContractOrderById(positionID);
            if (pos != null) {
                sideVal = pos.side;
            }
        }
        return sideVal.equals("Buy");
    }

    public boolean isDelete() {
        // Case-insensitive, and a null posStatus gives false.
        return "Deleted".equalsIgnoreCase(this.posStatus);
    }

    public String   posStatus;
}
