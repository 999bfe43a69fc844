/*
 * Getters for open, close, high and low prices, MA5/MA10/MA20 and EMA5/EMA10/EMA20 values, the Mb,
 * Up and Dn values and the mark price; VolumeValues repeats the open and close signatures.
 */
package chart.indicator;

/**
 * 指标基础模型，用于获取开收高低
 */
public interface PriceValues {

    /**
     * 获取开盘价格
     */
    float getOpenPrice();

    /**
     * 获取收盘价格
     */
    float getClosePrice();

    /**
     * 获取最高价格
     */
    float getHighPrice();

    /**
     * 获取最低价格
     */
    float getLowPrice();

    /**
     * 获取MA5价格
     */
    float getMA5Price();

    /**
     * 获取MA10价格
     */
    float getMA10Price();

    /**
     * 获取MA20价格
     */
    float getMA20Price();

    /**
     * 获取EMA5
     */
    float getEMA5();

    float getEMA10();

    float getEMA20();

    float getMb();

    float getUp();

    float getDn();

    float getMarkPrice();
}
