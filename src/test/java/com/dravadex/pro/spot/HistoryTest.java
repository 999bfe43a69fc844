/*
 * Opens the spot history from the Spot tab's "view all" link. Two orders are placed on the server
 * first: a buy at 90% of the last price rests open, and a buy at 105% fills. Each activity is
 * built from the intent the previous screen started. The open tab is checked with its detail
 * screen, and the finished tab with its status and copy button. The second test checks that a
 * price with a fraction keeps it in the finished list.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.ui.main.spot.page.SpotOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.spot.ui.SpotOrderListFragment;
import stub.State;

/** The spot history screen ("view all" of the Spot tab): open orders with their detail, and the finished orders. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test(timeout = 120000)
    public void showsOpenAndFinishedOrders() {
        State.User user = Spot.logIn("USDT", 10000);
        double last = Spot.state().market.pair("sBTCUSDT").last;
        // Below the market this buy rests and stays open.
        Spot.placeLimit(user, true, Math.floor(last * 0.9), 100);
        // A buy above the market fills at once.
        Spot.placeLimit(user, true, Math.floor(last * 1.05), 100);

        MainTabActivity tab = Spot.openSpot();
        tab.findViewById(R.id.view_all_tv).performClick();
        // getNextStartedActivity takes the intent the link started, so the history activity is
        // built with the same extras.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpotHistoryActivity.class.getName(), next.getComponent().getClassName());
        SpotHistoryActivity history = Robolectric.buildActivity(SpotHistoryActivity.class, next).setup().get();

        // The first tab: the open order; its row opens the order's detail.
        assertEquals("Open orders", history.orderTabView.pages.get(0).getTitle().toString());
        RecyclerView open = history.orderTabView.findViewById(R.id.recycler_view);
        // Only the resting order is open, so the list must hold exactly one row.
        Spot.await(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1);
        Spot.row(open, 0).performClick();
        // The row's tap starts the detail screen; that intent is used to build it.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SpotOrderDetailActivity screen = Robolectric.buildActivity(SpotOrderDetailActivity.class, detail).setup().get();
        assertEquals("Limit / Buy", ((TextView) screen.findViewById(R.id.typeText)).getText().toString());
        assertEquals("BTC/USDT", ((TextView) screen.findViewById(R.id.symbolText)).getText().toString());

        // The second tab: the filled order, from the server's order history.
        history.orderTabView.viewPager.setCurrentItem(1);
        SpotOrderListFragment done = (SpotOrderListFragment) history.orderTabView.pages.get(1);
        Spot.await(() -> done.recyclerView != null && done.orders.size() == 1);
        TextView status = Spot.row(done.recyclerView, 0).findViewById(R.id.statusView);
        assertEquals("Filled", status.getText().toString());

        // Its copy button copies the whole order id, not the 8 characters shown.
        Spot.row(done.recyclerView, 0).findViewById(R.id.copyButton).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must hold the full orderID, compared against the loaded order itself.
        assertEquals(done.orders.get(0).orderID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test(timeout = 120000)
    public void aFinishedOrderShowsItsPriceWithTheFraction() {
        State.User user = Spot.logIn("USDT", 10000);
        // The floor and + 0.5 give a price with a fraction; for a last price of 60000 this is
        // 63000.5.
        double price = Math.floor(Spot.state().market.pair("sBTCUSDT").last * 1.05) + 0.5;
        Spot.placeLimit(user, true, price, 100);

        MainTabActivity tab = Spot.openSpot();
        tab.findViewById(R.id.view_all_tv).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SpotHistoryActivity history = Robolectric.buildActivity(SpotHistoryActivity.class, next).setup().get();
        history.orderTabView.viewPager.setCurrentItem(1);
        SpotOrderListFragment done = (SpotOrderListFragment) history.orderTabView.pages.get(1);
        Spot.await(() -> done.recyclerView != null && done.orders.size() == 1);
        TextView orderPrice = Spot.row(done.recyclerView, 0).findViewById(R.id.gridRow1).findViewById(R.id.value);
        // The shown text must equal String.valueOf(price), for example "63000.5", with the
        // fraction intact.
        assertEquals(String.valueOf(price), orderPrice.getText().toString());
    }
}
