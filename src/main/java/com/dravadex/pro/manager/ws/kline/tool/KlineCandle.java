/*
 * Holds one candlestick bar of market data in public price, volume and time fields, plus a date
 * label formatted from the timestamp.
 */
package com.dravadex.pro.manager.ws.kline.tool;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.ws.kline.item.KChartParamsType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;

import kline.KlineDateFormat;
import kline.TimeConfig;

@Keep
public class KlineCandle {

    public String symbol;
    public double high;
    public double low;
    public double lastClose;
    public double open;
    public double close;
    public double volume;
    public double turnover;
    public int interval;
    public long timestamp;

    public String dateString;

    /**
     * Copies every data field from o but takes the new timestamp, then rebuilds dateString from it
     * with the given chart type, so the copy's label matches its own time.
     */
    public KlineCandle(KlineCandle o, long timestamp, KChartParamsType type) {
        symbol = o.symbol;
        high = o.high;
        low = o.low;
        lastClose = o.lastClose;
        open = o.open;
        close = o.close;
        volume = o.volume;
        turnover = o.turnover;
        interval = o.interval;

        this.timestamp = timestamp;
        dateString = KlineDateFormat.formatTime(this.timestamp, type);
    }

    public void calculate(String symbol, TimeType timeType) {
        this.symbol = symbol;
        // A positive lastClose replaces open, so a bar with lastClose 101 and open 100 ends with
        // open 101; zero or negative leaves open unchanged.
        if (lastClose > 0) {
            open = lastClose;
        }
        dateString = KlineDateFormat.formatTime(this.timestamp, TimeConfig.getInstance().getChartParamsType(timeType));

    }
}
