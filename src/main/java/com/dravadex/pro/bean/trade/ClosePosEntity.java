/*
 * Turns one closed-position record into display strings. calExtra reads symbol metadata from
 * MarketInfoCache, reformats prices, PnL and ROI, and fills the parsed double fields;
 * calCloseValue then derives the closed value from those doubles. calCloseValue reads
 * closePriceDouble, closeSizeDouble, quoteCurrency and isTwoWaySymbol, so it only has real inputs
 * once calExtra has run.
 */
package com.dravadex.pro.bean.trade;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.trade.calc.PositionSizer;
import app.config.cache.MarketInfoCache;
import symbol.SymbolUtils;
import time.TimeFormatUtils;
import app.util.NumberFormatUtils;

@Keep
public class ClosePosEntity {
    public double closePriceDouble;
    public double closeSizeDouble;
    public long id;
    public String unit = "";
    public String quoteCurrency;
    public String currency;
    public String symbol;
    public String timeStr = "";
    public String openPrice;
    public String closePrice;
    public String roi;
    public String closedSizeRq;
    public String closedPnl;//已实现盈亏
    public String closedPnlRv;
    public String realizedPnlRv;//已实现盈亏
    public long openedTimeNs;//开仓时间
    public long updatedTimeNs;//平仓时间
    public long term;
    public int side;
    public String exchangeFeeRv;//交易手续费
    public String fundingFeeRv;//资金费用
    public double closePnlValue;
    public double roiValue;
    public int finished;
    public String closeValueStr;
    public String closeTime;
    public boolean isTwoWaySymbol;
    public long userId;
    public boolean showShare;

    /**
     * sideModel 1 sizes with calcMinQty at the base currency's scale, 2 uses calcMaxQty at the
     * quote currency's scale, and any other value shows the raw closed size. Because calExtra sets
     * isTwoWaySymbol to true, mode 1 after calExtra also returns closedSizeRq.
     */
    public void calCloseValue(int sideModel) {
        if (sideModel == 1) {
            if (isTwoWaySymbol) {
                closeValueStr = closedSizeRq;
                return;
            }
            closeValueStr = NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatFixed(PositionSizer.calcMinQty(symbol, closePriceDouble, closeSizeDouble), MarketInfoCache.getInstance().getCurrencyValueScale(SymbolUtils.getBaseCurrency(symbol))));

        } else if (sideModel == 2) {
            closeValueStr = NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatFixed(PositionSizer.calcMaxQty(symbol, closePriceDouble, closeSizeDouble), MarketInfoCache.getInstance().getCurrencyValueScale(quoteCurrency)));
        } else {
            closeValueStr = closedSizeRq;
        }
    }

    public void calExtra() {
        if (!TextUtils.isEmpty(symbol)) {
            unit = MarketInfoCache.getInstance().getSettleCoin(symbol);
        }
        // Looked up even when symbol is empty, unlike the settle-coin lookup above, which leaves
        // unit as "" for an empty symbol.
        quoteCurrency = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        isTwoWaySymbol = true;
        timeStr = TimeFormatUtils.formatTime(openedTimeNs, TimeFormatUtils.defaultPattern);

        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        int amountPrecision = MarketInfoCache.getInstance().getCurrencyValueScale(quoteCurrency);
        closedPnlRv = NumberFormatUtils.trimTrailingZeros(closedPnlRv);
        closePnlValue = NumberFormatUtils.parseDoubleOrDefault(closedPnlRv, 0);
        // A plus sign is prefixed only for values of zero or more, since negative values already
        // carry a minus; so 0 shows with "+" and -3 with no prefix.
        closedPnl = (closePnlValue >= 0 ? "+" : "") + NumberFormatUtils.trimTrailingZeros(NumberFormatUtils.formatFixed(closePnlValue, amountPrecision));
        closeTime = TimeFormatUtils.formatTime(updatedTimeNs, TimeFormatUtils.defaultPattern);
        closePriceDouble = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(closePrice);
        // closePrice is overwritten with its formatted text, and the zero test below parses that
        // text, so the test sees the value after formatting rather than the raw input.
        closePrice = NumberFormatUtils.formatFixed(closePriceDouble, pricePrecision);
        double openPriceValue = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(openPrice);
        openPrice = NumberFormatUtils.formatFixed(openPriceValue, pricePrecision);
        closeSizeDouble = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(closedSizeRq);
        double parseDouble = NumberFormatUtils.parseDoubleOrDefault(closePrice, 0);
        // A zero or unparseable close price shows "--" for ROI and price and hides sharing.
        // Otherwise roi is read as a fraction and scaled by 100, so "0.0512" becomes 5.12 and then
        // "+5.12".
        if (parseDouble == 0) {
            roi = "--";
            closePrice = "--";
            showShare = false;
        } else {
            roiValue = NumberFormatUtils.parseDoubleOrDefault(roi, 0) * 100;
            roi = (roiValue >= 0 ? "+" : "") + NumberFormatUtils.formatFixed(roiValue, 2);
            showShare = true;
        }
    }
}
