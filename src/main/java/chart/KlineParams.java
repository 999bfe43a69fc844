/*
 * Carries a chart type and an integer time for a kline chart, plus a symbol that the constructor
 * leaves null; toString reports only the symbol and the time.
 */
package chart;

import com.dravadex.pro.manager.ws.kline.item.KChartParamsType;

public class KlineParams {
    public KChartParamsType chartType;
    public int time;
    public String symbol;

    public KlineParams(KChartParamsType klineChartParams, int time) {
        this.chartType = klineChartParams;
        this.time = time;
    }

    public String toString() {
        return "symbol=" + this.symbol + ", time=" + this.time;
    }
}
