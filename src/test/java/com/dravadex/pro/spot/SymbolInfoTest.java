/*
 * Both tests open the chart screen for sBTCUSDT, switch every order-book view to its Info page and
 * wait until a SpotInfoView exists. The first reaches the screen from the Spot tab and compares
 * the shown description and release date with the server's CURRENCY_INFO row for BTC. The second
 * keeps the activity controller so it can close the screen and see the info's refresh task stop.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.spot.chart.OrderBookTradeView;
import com.dravadex.pro.ui.main.spot.trade.SpotInfoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import appconfig.ExtraKeys;

/** The chart screen that the Spot tab's header opens shows the coin's info row of the server's content. */
@RunWith(RobolectricTestRunner.class)
public class SymbolInfoTest {

    @Test(timeout = 120000)
    public void chartScreenShowsCoinInfo() throws Exception {
        Spot.awaitProducts();
        MainTabActivity tab = Spot.openSpot();
        tab.findViewById(R.id.modify_pref_btn).performClick();
        Intent chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KChartActivity.class.getName(), chart.getComponent().getClassName());
        KChartActivity activity = Robolectric.buildActivity(KChartActivity.class, chart).setup().get();
        // The book's third tab, Info.
        for (OrderBookTradeView book : Spot.find(activity.getWindow().getDecorView(), OrderBookTradeView.class)) {
            ((ViewPager) book.findViewById(R.id.viewPager)).setCurrentItem(2);
        }
        // The info view is awaited rather than looked up at once, since it may not exist right
        // after the page switch.
        Spot.await(() -> !Spot.find(activity.getWindow().getDecorView(), SpotInfoView.class).isEmpty());
        SpotInfoView info = Spot.find(activity.getWindow().getDecorView(), SpotInfoView.class).get(0);

        JSONObject btc = null;
        // Reading the server's content under its lock, the same one Spot.await holds while
        // checking conditions, keeps the read from overlapping the server's own updates.
        synchronized (Spot.state()) {
            JSONArray rows = Spot.state().content.get("CURRENCY_INFO").get();
            // Scans every row and keeps the last one whose currency is BTC.
            for (int i = 0; i < rows.length(); i++) {
                if ("BTC".equals(rows.getJSONObject(i).getString("currency"))) {
                    btc = rows.getJSONObject(i);
                }
            }
        }
        String desc = btc.getString("desc");
        TextView descView = info.findViewById(R.id.tv_desc);
        // The description arrives after a request, so it is awaited; the release date comes from
        // the same row and is checked once the description is in.
        Spot.await(() -> desc.equals(descView.getText().toString()));
        assertEquals(btc.getString("releaseDate"), ((TextView) info.findViewById(R.id.tv_release_date)).getText().toString());
    }

    /** Closing the chart screen stops its coin info's periodic refresh. */
    @Test(timeout = 120000)
    public void closedChartScreenStopsInfoRefresh() {
        Spot.awaitProducts();
        // Opens the chart directly with the symbol extra instead of through the Spot tab, keeping
        // the controller to drive the lifecycle.
        Intent chart = new Intent(RuntimeEnvironment.getApplication(), KChartActivity.class).putExtra(ExtraKeys.symbol, "sBTCUSDT");
        ActivityController<KChartActivity> controller = Robolectric.buildActivity(KChartActivity.class, chart).setup();
        for (OrderBookTradeView book : Spot.find(controller.get().getWindow().getDecorView(), OrderBookTradeView.class)) {
            ((ViewPager) book.findViewById(R.id.viewPager)).setCurrentItem(2);
        }
        Spot.await(() -> !Spot.find(controller.get().getWindow().getDecorView(), SpotInfoView.class).isEmpty());
        SpotInfoView info = Spot.find(controller.get().getWindow().getDecorView(), SpotInfoView.class).get(0);
        assertTrue(info.refreshTask.running);

        // Pausing, stopping and destroying in that order, as the system does, must leave the task
        // not running.
        controller.pause().stop().destroy();
        assertFalse(info.refreshTask.running);
    }
}
