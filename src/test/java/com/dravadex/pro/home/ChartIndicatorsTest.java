/*
 * Opens the BTCUSDT chart and picks EMA, KDJ and RSI on the indicator panel. This must leave EMA
 * as the main status and sub indicators [1, 2], so KDJ is 1 and RSI is 2. Tapping KDJ again leaves
 * [2]. The full-screen chart, built from the intent the chart button started, must open with the
 * same main status and sub list.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.spot.fullscreen.FullKLineActivity;
import com.dravadex.view.kline.draw.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.resources.ResourceIds;

/** Indicators picked on the chart's indicator panel are drawn there, and the full-screen chart opens with them. */
@RunWith(RobolectricTestRunner.class)
public class ChartIndicatorsTest {

    @Test(timeout = 120000)
    public void pickedIndicatorsShowOnChartAndFullScreenChart() {
        KChartActivity chart = Home.chart("BTCUSDT");
        KLineModule module = chart.contractChartPage.chartController;
        Home.await(() -> module.chartAdapter.getCount() > 0);

        Home.click(module.indicatorPanel.emaRow);
        Home.click(module.indicatorPanel.kdjRow);
        Home.click(module.indicatorPanel.rsiRow);
        assertEquals(Status.EMA, module.chartView.mainStatus);
        assertEquals(Arrays.asList(1, 2), module.chartView.showChildList);
        // Picking a sub indicator again takes it off.
        Home.click(module.indicatorPanel.kdjRow);
        assertEquals(Arrays.asList(2), module.chartView.showChildList);

        Home.click(chart.findViewById(ResourceIds.goFullKline));
        // The launch is read from the application's shadow, where Robolectric records the started
        // intent.
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FullKLineActivity screen = Robolectric.buildActivity(FullKLineActivity.class, full).setup().get();
        // The full-screen chart must carry the picked indicators, not its defaults.
        assertEquals(Status.EMA, screen.chartView.mainStatus);
        assertEquals(Arrays.asList(2), screen.chartView.showChildList);
    }
}
