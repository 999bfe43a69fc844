/*
 * Opens the BTCUSDT chart and records the candle count and the oldest candle's time. It then
 * scrolls to the maximum scroll position and waits until the first candle is older than before. A
 * larger count then shows the older candles were added in front rather than replacing the first
 * batch.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertTrue;

import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.view.kline.KLineEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scrolling the chart to its left edge loads candles older than the first batch (1-hour candles: all of the kept week). */
@RunWith(RobolectricTestRunner.class)
public class ChartHistoryTest {

    @Test(timeout = 120000)
    public void reachingTheLeftEdgeLoadsOlderCandles() {
        KChartActivity chart = Home.chart("BTCUSDT");
        KLineModule module = chart.contractChartPage.chartController;
        Home.await(() -> module.chartAdapter.getCount() > 0);
        int count = module.chartAdapter.getCount();
        long oldest = ((KLineEntity) module.chartAdapter.getItem(0)).originDate;

        // The maximum scroll X is the chart's left edge, where older candles are requested.
        module.chartView.scrollChartTo(module.chartView.getMaxScrollX());
        Home.await(() -> ((KLineEntity) module.chartAdapter.getItem(0)).originDate < oldest);
        assertTrue(module.chartAdapter.getCount() > count);
    }
}
