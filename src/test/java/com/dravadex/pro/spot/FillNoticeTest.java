/*
 * Checks the notices for filled orders. The first test places a buy above the market on the server
 * and waits until the order is Filled and a new holder is queued on SnackBarManager. It then
 * checks the title and that the message ends in the order's average price. The second test builds
 * a partly filled triggered order by hand and checks the text that OrderNotices builds for it.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.manager.ws.funds.notice.SnackBarHolder;
import com.dravadex.pro.manager.ws.funds.notice.SnackBarManager;
import com.dravadex.pro.manager.ws.funds.notice.TSnackBarLayout;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import com.dravadex.pro.manager.ws.funds.wo.item.WSSpotOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import order.notice.OrderNotices;
import stub.SpotRoutes;
import stub.State;

/** An order that fills raises a notice on the screen, its text from the bundled message templates. */
@RunWith(RobolectricTestRunner.class)
public class FillNoticeTest {

    @Test(timeout = 120000)
    public void filledOrderShowsNotice() {
        State.User user = Spot.logIn("USDT", 10000);
        MainTabActivity activity = Spot.openSpot();
        SpotCreateOrderView form = Spot.form(activity);
        Spot.await(() -> form.balance == 10000);
        // The queue size is noted first, so only a notice added after the order counts.
        int before = SnackBarManager.queue.size();

        // A buy above the market fills at once; the spotUser push carries the filled order.
        double price = Math.floor(Spot.state().market.pair("sBTCUSDT").last * 1.05);
        SpotRoutes.Order order = Spot.placeLimit(user, true, price, 100);
        Spot.await(() -> "Filled".equals(order.ordStatus) && SnackBarManager.queue.size() > before);

        // The newest notice is the last one in the queue.
        SnackBarHolder holder = SnackBarManager.queue.get(SnackBarManager.queue.size() - 1);
        TSnackBarLayout notice = holder.getLayout();
        assertEquals("Order Filled", notice.titleView.getText().toString());
        String message = notice.messageView.getText().toString();
        String prefix = "Buy BTC with 100 USDT at ";
        assertTrue(message, message.startsWith(prefix));
        // Thousands separators are removed before parsing; for example "63,000.5" becomes 63000.5.
        assertEquals(order.avgPrice, Double.parseDouble(message.substring(prefix.length()).replace(",", "")), 1e-6);
    }

    /** A triggered order that fills in part tells the amount filled and its price. */
    @Test(timeout = 120000)
    public void partlyFilledConditionalOrderNotice() {
        // The product list is loaded before the notice text is built from the order.
        Spot.awaitProducts();
        WSSpotOrderModel order = new WSSpotOrderModel();
        order.symbol = "sBTCUSDT";
        order.side = "Buy";
        order.ordType = "StopLimit";
        order.qtyType = "ByBase";
        order.ordStatus = "PartiallyFilled";
        order.price = 50000;
        order.baseQty = 2;
        order.cumBaseQty = 0.5;
        order.leavesBaseQty = 1.5;
        // 0.5 of the 2 BTC is filled and 1.5 is left; the price 50000 is shown with grouping.
        assertEquals("Buy 0.5 BTC filled at 50,000, 1.5 BTC left", OrderNotices.buildSpotConditionalContent(order));
    }
}
