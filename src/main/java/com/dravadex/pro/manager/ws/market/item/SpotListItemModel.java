/*
 * Spot-pair row model that fills the shared product fields from raw prices, using the pair's price
 * precision from MarketInfoCache.
 */
package com.dravadex.pro.manager.ws.market.item;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.config.item.BaseProduct;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

@Keep
public class SpotListItemModel extends ProductItemModel {
    public SpotListItemModel() {
        this.isSpot = true;
    }

    public void calculate() {
        this.isSpot = true;
        // If the pair is not in the cache, nothing is recomputed and every string keeps its
        // previous value.
        BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(this.symbol);
        if (product != null) {
            int pricePrecision = product.pricePrecision;
            // openPrice 0 with lastPrice 0 gives NaN, which shows 0.00 with isRise false; last 110
            // and open 100 give 10.00, rising.
            double change = (lastPrice - openPrice) / openPrice;
            isRise = change >= 0.0;
            changeRate = change;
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
            indexPriceStr = StringUtils.formatRoundedWithSeparators(indexPrice, pricePrecision);

            // Unlike contract rows, turnover and volume are abbreviated with the price precision.
            turnoverStr = NumberFormatUtils.formatAbbreviated(turnover, pricePrecision);
            volumeStr = NumberFormatUtils.formatAbbreviated(volume, pricePrecision);

            price = lastPrice;
            priceStr = closeStr;

            // Spot rows always sort by turnover.
            sortValue = turnover;
        }
    }
}
