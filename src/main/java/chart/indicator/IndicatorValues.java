/*
 * Merges six indicator getter interfaces into one type; shared open/close getters need one
 * implementation.
 */
package chart.indicator;

public interface IndicatorValues extends PriceValues, MacdValues, KdjValues, RsiValues, VolumeValues, WilliamsValues {

}
