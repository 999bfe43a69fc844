package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.SpotRoutes;
import stub.State;

/** The spotUser stream: a resting order that the market reaches fills; the open orders and the wallet follow. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {

    @Test(timeout = 120000)
    public void restingOrderFillsWhenTheMarketReachesIt() {
        State.User user = Spot.logIn("USDT", 10000);
        MainTabActivity activity = Spot.openSpot();
        SpotCreateOrderView form = Spot.form(activity);
        Spot.await(() -> form.balance == 10000);
        double price = Math.floor(Spot.state().market.pair("sBTCUSDT").last * 0.98);
        SpotRoutes.Order order = Spot.placeLimit(user, true, price, 500);
        RecyclerView list = Spot.openOrders(activity);
        Spot.await(() -> list.getAdapter().getItemCount() == 1 && form.balance == 9500);

        // The market falls through the order's price; the server fills it there, as maker.
        synchronized (Spot.state()) {
            Spot.state().market.currencies.get("BTC").usd = price * 0.99;
        }
        Spot.await(() -> "Filled".equals(order.ordStatus) && list.getAdapter().getItemCount() == 0);
        SpotRoutes.Fill fill = order.fills.get(0);
        assertEquals("Maker", fill.role);
        assertEquals(price, fill.execPrice, 0);
        // The lock is released and only what the fill took is gone.
        Spot.await(() -> Math.abs(form.balance - (10000 - fill.execQuoteQty)) < 1e-6);
    }
}
