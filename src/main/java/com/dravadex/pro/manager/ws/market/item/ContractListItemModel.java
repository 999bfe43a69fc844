/*
 * Extends the shared product row for perpetual contracts with mark price, funding and open
 * interest fields. calculate derives the change rate and every display string from the raw prices,
 * then sets price, priceStr and sortValue for list display and sorting.
 */
package com.dravadex.pro.manager.ws.market.item;

import androidx.annotation.Keep;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

@Keep
public class ContractListItemModel extends ProductItemModel {
    public ContractListItemModel() {
        this.isSpot = false;
    }
    public double markPrice;
    public double fundingRate;
    public double predictFundingRate;
    public double lastFundingRate;

    public double openInterest;

    public String markPriceStr;

    public void calculate() {
        this.isSpot = false;
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(this.symbol);
        int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(this.symbol);
        int basePrecision = MarketInfoCache.getInstance().getBasePrecision(this.symbol);
        // Change is relative to openPrice: last 105 and open 100 give 0.05, so changeRateStr is
        // 5.00 and isRise is true; last 95 gives the same 5.00 with isRise false, because
        // getChangeRateStr adds the sign later.
        double change = (lastPrice - openPrice) / openPrice;
        isRise = change >= 0.0;
        changeRate = change;
        // When both prices are zero, 0/0 is NaN; isRise is then false because NaN >= 0 fails, and
        // the rate shows 0.00.
        if (Double.valueOf(change).isNaN()) {
            changeRate = 0;
            changeRateStr = "0.00";
        } else {
            changeRate = change;
            changeRateStr = NumberFormatUtils.formatFixed(Math.abs(change) * 100, 2);
        }

        closeStr = StringUtils.formatRoundedWithSeparators(lastPrice, pricePrecision);
        openStr = StringUtils.formatRoundedWithSeparators(openPrice, pricePrecision);
        highStr = StringUtils.formatRoundedWithSeparators(highPrice, pricePrecision);
        lowStr = StringUtils.formatRoundedWithSeparators(lowPrice, pricePrecision);

        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);

        // Inverse contracts format turnover with the base precision and volume with no decimals;
        // other contracts use the quote precision and the base precision.
        turnoverStr = NumberFormatUtils.formatAbbreviated(turnover, isInverse ? basePrecision : quotePrecision);
        volumeStr = NumberFormatUtils.formatAbbreviated(volume, isInverse ? 0 : basePrecision);
        markPriceStr = StringUtils.formatRoundedWithSeparators(markPrice, pricePrecision);
        indexPriceStr = StringUtils.formatRoundedWithSeparators(indexPrice, pricePrecision);

        price = lastPrice;
        priceStr = closeStr;

        // Inverse contracts sort by volume and the others by turnover.
        sortValue = isInverse ? volume : turnover;
    }
}
