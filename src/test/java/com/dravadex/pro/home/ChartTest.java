package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.module.chart.TimeTypePopup;
import com.dravadex.pro.ui.main.spot.fullscreen.FullKLineActivity;
import com.dravadex.view.kline.KLineEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.kline.KlineSocketHandler;
import app.kline2.KLineAdapter;
import app.kline3.OrderPriceView;
import app.popup.ActionPopup;
import app.resources.ResourceIds;
import appconfig.ExtraKeys;
import stub.Market;

/** A perpetual's chart shows candles, and each pushed candle moves its last one; the full-screen chart too. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private static float lastClose(KLineAdapter adapter) {
        return ((KLineEntity) adapter.getItem(adapter.getCount() - 1)).Close;
    }

    /**
     * Waits for candles, then for a push that moves the last one to the server's live price. The
     * price steps each second, so on a loaded machine the chart may show the one of a step or two ago.
     */
    private static void awaitLiveCandles(KLineAdapter adapter, Market.Pair pair) {
        Home.await(() -> adapter.getCount() > 0);
        float shown = lastClose(adapter);
        Home.await(() -> lastClose(adapter) != shown && Math.abs(lastClose(adapter) - pair.last) < pair.last * 2e-3);
    }

    @Test(timeout = 120000)
    public void chartAndFullScreenChartFollowPushedCandles() {
        KChartActivity chart = Home.chart("ETHUSDT");
        Market.Pair pair = Home.state().market.pair("ETHUSDT");
        awaitLiveCandles(chart.contractChartPage.chartController.chartAdapter, pair);

        // The indicator panel's full-screen button.
        Home.click(chart.findViewById(ResourceIds.goFullKline));
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullKLineActivity.class.getName(), full.getComponent().getClassName());
        FullKLineActivity screen = Robolectric.buildActivity(FullKLineActivity.class, full).setup().get();
        awaitLiveCandles(screen.klineAdapter, pair);
    }

    /** The spot chart's buy button opens the main screen's Spot tab on the chart's pair. */
    @Test(timeout = 120000)
    public void spotChartBuyOpensTheSpotTab() {
        Home.market("sETHUSDT");
        ActivityController<KChartActivity> screen = Robolectric.buildActivity(KChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KChartActivity.class).putExtra(ExtraKeys.symbol, "sETHUSDT")).setup();
        KChartActivity chart = screen.get();
        Home.click(chart.spotChartPage.findViewById(ResourceIds.btn_buy));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("sETHUSDT", main.getStringExtra(ExtraKeys.symbol));
        assertEquals(3, main.getIntExtra(ExtraKeys.mainTabIndex, -1));
        assertTrue(chart.isFinishing());
        // The finished chart goes, as on a device; left alive, its page stays subscribed beside the next test's charts.
        screen.pause().stop().destroy();
    }

    /** More opens the grid of the other periods, and the actions button the chart's options. */
    @Test(timeout = 120000)
    public void moreAndActionsOpenTheirPopups() {
        Home.market("ETHUSDT");
        ActivityController<KChartActivity> screen = Robolectric.buildActivity(KChartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KChartActivity.class).putExtra(ExtraKeys.symbol, "ETHUSDT")).setup();
        KChartActivity chart = screen.get();
        Home.click(chart.findViewById(ResourceIds.moreButton));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow periods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(periods instanceof TimeTypePopup && periods.isShowing());
        periods.dismiss();
        Home.click(chart.findViewById(ResourceIds.refreshButton));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(actions instanceof ActionPopup && actions.isShowing());
        actions.dismiss();
        screen.pause().stop().destroy();
    }

    /**
     * With the last-price type, a chart's price line shows its own last price and mark; the mark
     * candles that a second chart (BTC's) subscribes to leave both alone.
     */
    @Test(timeout = 120000)
    public void anotherChartsMarkCandlesLeaveThePriceLineAlone() {
        // Mark candles are taken in while the futures tab was the last main tab picked.
        ConfigManager.getInstance().counter = 2;
        OrderPriceView price = Home.chart("ETHUSDT").contractChartPage.priceView;
        Home.await(() -> price.fiatPriceText.getText().toString().startsWith("Mark "));
        KLineModule btc = Home.chart("BTCUSDT").contractChartPage.chartController;
        Home.await(() -> KlineSocketHandler.getInstance().getKlines(btc.markPriceSymbol, btc.timeType) != null);
        List<KLineEntity> marks = KlineSocketHandler.getInstance().getKlines(btc.markPriceSymbol, btc.timeType);
        float close = marks.get(marks.size() - 1).Close;
        // A pushed BTC mark candle moves the stored one; the same push reaches the ETH chart.
        Home.await(() -> marks.get(marks.size() - 1).Close != close);
        shadowOf(Looper.getMainLooper()).idle();

        String shown = price.lastPriceText.getText().toString();
        double last = Home.state().market.pair("ETHUSDT").last;
        assertTrue(shown, Math.abs(Double.parseDouble(shown.replace(",", "")) - last) < last * 0.01);
        assertTrue(price.fiatPriceText.getText().toString().startsWith("Mark "));
    }
}
