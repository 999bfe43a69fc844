/*
 * Each test funds a new user with 10000 USDT, rests one or two limit buys below the market through
 * the app's API, opens the Spot tab and waits until its open-orders list shows them. It then edits
 * or cancels from the UI and checks the orders as the server holds them. The shared fields carry
 * the user and base price from openWithOrders to the assertions, so that method must run first in
 * each test.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.SpotRoutes;
import stub.State;

/** The Spot tab's open orders: each row's edit and cancel, and cancel-all, as the server then holds them. */
@RunWith(RobolectricTestRunner.class)
public class OpenOrdersTest {

    private State.User user;
    private double price;

    /**
     * The activity comes back through the one-element array because the method already returns the
     * list. With a last price of 50000, price is 45000 and two orders rest at 45000 and 44999,
     * each for 100 USDT, so they show as separate rows.
     */
    private RecyclerView openWithOrders(int count, Activity[] activity) {
        user = Spot.logIn("USDT", 10000);
        price = Math.floor(Spot.state().market.pair("sBTCUSDT").last * 0.9);
        for (int i = 0; i < count; i++) {
            Spot.placeLimit(user, true, price - i, 100);
        }
        activity[0] = Spot.openSpot();
        RecyclerView list = Spot.openOrders(activity[0]);
        Spot.await(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test(timeout = 120000)
    public void editChangesThePrice() {
        Activity[] activity = new Activity[1];
        RecyclerView list = openWithOrders(1, activity);
        Spot.row(list, 0).findViewById(R.id.orderShare).performClick();
        EditText priceInput = ShadowDialog.getLatestDialog().findViewById(R.id.price_input).findViewById(R.id.trade_edit_text);
        Spot.type(priceInput, String.valueOf((long) (price - 100)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        SpotRoutes.Order order = Spot.account(user).orders.get(0);
        // Waits on the order object the server holds until it turns to a replace, and only then
        // checks its new price and status.
        Spot.await(() -> "Replace".equals(order.action));
        assertEquals(price - 100, order.price, 0);
        assertEquals("New", order.ordStatus);
    }

    @Test(timeout = 120000)
    public void cancelRemovesTheOrder() {
        Activity[] activity = new Activity[1];
        RecyclerView list = openWithOrders(1, activity);
        Spot.row(list, 0).findViewById(R.id.orderCancel).performClick();
        Spot.confirm();

        Spot.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("Canceled", Spot.account(user).orders.get(0).ordStatus);
        // Cancelling must release the whole 100 USDT the order held back.
        assertEquals(0, Spot.account(user).balance("USDT").lockedTrading, 0);
    }

    @Test(timeout = 120000)
    public void cancelAllRemovesEveryOrder() {
        Activity[] activity = new Activity[1];
        RecyclerView list = openWithOrders(2, activity);
        activity[0].findViewById(R.id.cancel_order_button).performClick();
        Spot.confirm();

        Spot.await(() -> list.getAdapter().getItemCount() == 0);
        for (SpotRoutes.Order order : Spot.account(user).orders) {
            assertEquals("Canceled", order.ordStatus);
        }
    }
}
