/*
 * Getters for the RSI values returned by getRsi and getRsi20.
 */
package chart.indicator;

/**
 * RSI
 */
public interface RsiValues {

    float getRsi();

    float getRsi20();
}
