/*
 * The test fills a limit buy through the app's API, opens the spot history screen on its trades
 * page and checks that the one row matches the server's fill: side, short id, price, base amount
 * and taker role.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.spot.order.SpotOrderPage;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.SpotRoutes;
import stub.State;

/** The spot history screen's trades tab lists a filled order's fill, from the server's fills. */
@RunWith(RobolectricTestRunner.class)
public class TradeFillsTest {

    @Test(timeout = 120000)
    public void filledOrderShowsItsFill() {
        State.User user = Spot.logIn("USDT", 10000);
        // A buy above the market fills at once, as taker.
        double price = Math.floor(Spot.state().market.pair("sBTCUSDT").last * 1.05);
        // 100 is the USDT to spend, since placeLimit sizes a buy in quote; at a last price of
        // 50000 the limit is 52500.
        SpotRoutes.Order order = Spot.placeLimit(user, true, price, 100);
        Spot.await(() -> order.fills.size() == 1);
        SpotRoutes.Fill fill = order.fills.get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotHistoryActivity.class);
        SpotHistoryActivity history = Robolectric.buildActivity(SpotHistoryActivity.class, intent).setup().get();
        history.orderTabView.viewPager.setCurrentItem(2);
        SpotOrderPage trades = history.orderTabView.pages.get(2);
        // The page's view exists only once the pager has created it, so both the view and its
        // single row are awaited.
        Spot.await(() -> trades.getView() != null
                && ((RecyclerView) trades.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 1);

        View row = Spot.row(trades.getView().findViewById(R.id.recyclerView), 0);
        assertEquals("Limit Buy", ((TextView) row.findViewById(R.id.sideText)).getText().toString());
        // The row shows just the first eight characters of the fill's id.
        assertEquals(fill.execID.substring(0, 8), ((TextView) row.findViewById(R.id.idText)).getText().toString());
        assertEquals(fill.execPrice, Spot.number(row.findViewById(R.id.firstRow).findViewById(R.id.labelValue)), 1e-6);
        TextView base = row.findViewById(R.id.secondRow).findViewById(R.id.labelValue);
        // The base amount reads with a " BTC" suffix, which is stripped before parsing.
        assertEquals(fill.execBaseQty, Double.parseDouble(base.getText().toString().replace(" BTC", "")), 1e-9);
        assertEquals("Taker", ((TextView) row.findViewById(R.id.fifthRow).findViewById(R.id.labelValue)).getText().toString());
    }
}
