/*
 * Getters for the K, D and J values of the KDJ indicator.
 */
package chart.indicator;

/**
 * KDJ指标
 */
public interface KdjValues {

    float getK();

    float getD();

    float getJ();
}
