/*
 * Getters for volume, its MA5 and MA10 values, and open and close prices.
 */
package chart.indicator;

/**
 * VOL
 */
public interface VolumeValues {

    float getOpenPrice();

    float getClosePrice();

    float getVolume();

    float getMA5Volume();

    float getMA10Volume();
}
