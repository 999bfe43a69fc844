package com.dravadex.view.kline;

import chart.indicator.IndicatorValues;

/**
 * One candle of the chart: its prices and volume as read from the market data, its time, and the
 * indicator values that KLineIndicators computes into it (zero while a window is still warming
 * up).
 */
public class KLineEntity implements IndicatorValues {
    /** The candle's time as shown on the axis. */
    public String Date;
    /** The candle's open time as the server gives it. */
    public long originDate;

    public float Open;
    public float High;
    public float Low;
    public float Close;
    public float Volume;
    /** The mark price at this candle; 0 or below when none is known. */
    public float markPrice;

    public float MA5Price;
    public float MA10Price;
    public float MA20Price;
    public float ema5;
    public float ema10;
    public float ema20;
    public float mb;
    public float up;
    public float dn;

    public float dif;
    public float dea;
    public float macd;

    public float k;
    public float d;
    public float j;

    public float rsi;
    public float rsi20;

    public float r;
    public float wr20;

    public float MA5Volume;
    public float MA10Volume;

    @Override
    public float getOpenPrice() {
        return Open;
    }

    @Override
    public float getClosePrice() {
        return Close;
    }

    @Override
    public float getHighPrice() {
        return High;
    }

    @Override
    public float getLowPrice() {
        return Low;
    }

    @Override
    public float getMA5Price() {
        return MA5Price;
    }

    @Override
    public float getMA10Price() {
        return MA10Price;
    }

    @Override
    public float getMA20Price() {
        return MA20Price;
    }

    @Override
    public float getEMA5() {
        return ema5;
    }

    @Override
    public float getEMA10() {
        return ema10;
    }

    @Override
    public float getEMA20() {
        return ema20;
    }

    @Override
    public float getMb() {
        return mb;
    }

    @Override
    public float getUp() {
        return up;
    }

    @Override
    public float getDn() {
        return dn;
    }

    @Override
    public float getMarkPrice() {
        return markPrice;
    }

    @Override
    public float getDif() {
        return dif;
    }

    @Override
    public float getDea() {
        return dea;
    }

    @Override
    public float getMacd() {
        return macd;
    }

    @Override
    public float getK() {
        return k;
    }

    @Override
    public float getD() {
        return d;
    }

    @Override
    public float getJ() {
        return j;
    }

    @Override
    public float getRsi() {
        return rsi;
    }

    @Override
    public float getRsi20() {
        return rsi20;
    }

    @Override
    public float getR() {
        return r;
    }

    @Override
    public float getWR20() {
        return wr20;
    }

    @Override
    public float getVolume() {
        return Volume;
    }

    @Override
    public float getMA5Volume() {
        return MA5Volume;
    }

    @Override
    public float getMA10Volume() {
        return MA10Volume;
    }
}
