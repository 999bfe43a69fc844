/*
 * Getters for the WR indicator values returned by getR and getWR20.
 */
package chart.indicator;

/**
 * WR
 */
public interface WilliamsValues {

    float getR();

    float getWR20();
}
