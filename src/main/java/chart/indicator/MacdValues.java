/*
 * Getters for the DIF, DEA and MACD values of the MACD indicator.
 */
package chart.indicator;

/**
 * MACD
 */
public interface MacdValues {

    float getDif();

    float getDea();

    float getMacd();
}
