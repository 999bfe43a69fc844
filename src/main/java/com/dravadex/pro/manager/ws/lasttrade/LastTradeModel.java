/*
 * Holds one executed trade and turns its raw price, size, side and timestamp into display strings,
 * using precisions looked up in MarketInfoCache for the symbol.
 */
package com.dravadex.pro.manager.ws.lasttrade;

import androidx.annotation.Keep;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.config.cache.MarketInfoCache;

import app.util.DateUtils;

@Keep
public class LastTradeModel {
    public long id;
    public String side;
    public boolean isBuy = true;
    public String priceStr = "--";
    public String sizeStr = "--";
    public String timeStr = "--";

    public double price = 0;
    public double size = 0;

    public String displaySizeStr = "--";

    public long timestamp;

    public LastTradeModel() {
    }

    /**
     * Must run after side, price, size and timestamp are set; side must be non-null or the equals
     * check throws.
     */
    public void calculate(String symbol) {
        MarketInfoCache.getInstance().isSpotProduct(symbol);
        int priceCount = MarketInfoCache.getInstance().getPricePrecision(symbol);
        int sizeCount = MarketInfoCache.getInstance().getBasePrecision(symbol);
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);

        isBuy = side.equals("Buy");
        //价格
        priceStr = StringUtils.formatTruncatedWithSeparators(price, priceCount);
        //数量
        sizeStr = NumberFormatUtils.formatFixed(size, isInverse? 0 : sizeCount);
        // Inverse perpetual symbols show sizes with zero decimals; other symbols use the base
        // precision.
        displaySizeStr = NumberFormatUtils.formatAbbreviated(size, isInverse? 0 : sizeCount);

        //时间
        long sub = this.timestamp / 1000 / 1000;

        // The timestamp is divided by one million before formatting, so 1,700,000,000,000,000
        // becomes 1,700,000,000.
        timeStr = DateUtils.formatDate(sub, DateUtils.TIME_FORMAT);
    }
}
