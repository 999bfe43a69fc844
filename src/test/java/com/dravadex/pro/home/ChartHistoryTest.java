package com.dravadex.pro.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.view.kline.KLineEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;

/** Scrolling the chart to its left edge loads candles older than the first batch (1-hour candles: all of the kept week). */
@RunWith(RobolectricTestRunner.class)
public class ChartHistoryTest {

    @Test(timeout = 120000)
    public void reachingTheLeftEdgeLoadsOlderCandles() {
        Home.market("BTCUSDT");
        KChartActivity chart = Robolectric.buildActivity(KChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KChartActivity.class).putExtra(ExtraKeys.symbol, "BTCUSDT"))
                .setup().get();
        KLineModule module = chart.contractChartPage.chartController;
        Home.await(() -> module.chartAdapter.getCount() > 0);
        int count = module.chartAdapter.getCount();
        long oldest = ((KLineEntity) module.chartAdapter.getItem(0)).originDate;

        module.chartView.scrollChartTo(module.chartView.getMaxScrollX());
        Home.await(() -> ((KLineEntity) module.chartAdapter.getItem(0)).originDate < oldest);
        assertTrue(module.chartAdapter.getCount() > count);
    }
}
