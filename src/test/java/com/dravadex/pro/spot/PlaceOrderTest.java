/*
 * Each test logs in a new user with one funded currency, fills the Spot tab's order form and
 * submits it through Spot.submit, which confirms any dialog. It then checks the order or fill the
 * server records, and that the form's available balance follows. Order types are chosen by the
 * picker row: 0 market, 1 limit, 2 conditional.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.SpotRoutes;
import stub.State;

/** Placing spot orders from the Spot tab's form: the server rests, fills or holds them, and the wallet follows. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    @Test(timeout = 120000)
    public void limitBuyBelowTheMarketRests() {
        State.User user = Spot.logIn("USDT", 10000);
        SpotCreateOrderView form = Spot.form(Spot.openSpot());
        // The form's balance reaching 10000 shows the wallet has loaded before any field is
        // filled.
        Spot.await(() -> form.balance == 10000);
        Spot.orderType(form, 1);
        // Five percent under the market keeps the buy from matching: at 50000 the price is 47500,
        // and 0.01 BTC holds about 475 USDT, leaving 9525 on the form.
        double price = Math.floor(form.marketPrice * 0.95);
        Spot.type(form.limitPriceEdit, String.valueOf((long) price));
        Spot.type(form.quantityEdit, "0.01");
        Spot.submit(form);

        SpotRoutes.Account account = Spot.account(user);
        Spot.await(() -> account.orders.size() == 1);
        SpotRoutes.Order order = account.orders.get(0);
        assertEquals("New", order.ordStatus);
        assertEquals("Buy", order.side);
        assertEquals(price, order.price, 0);
        assertEquals(price * 0.01, order.quoteQty, 0.01);
        // The amount is held back, and the form shows what is left.
        Spot.await(() -> Math.abs(form.balance - (10000 - order.quoteQty)) < 1e-6);
    }

    @Test(timeout = 120000)
    public void marketBuyFillsAtTheLastPrice() {
        State.User user = Spot.logIn("USDT", 10000);
        SpotCreateOrderView form = Spot.form(Spot.openSpot());
        Spot.await(() -> form.balance == 10000);
        Spot.orderType(form, 0);
        Spot.type(form.quantityEdit, "0.02");
        Spot.submit(form);

        SpotRoutes.Account account = Spot.account(user);
        Spot.await(() -> account.fills.size() == 1);
        SpotRoutes.Fill fill = account.fills.get(0);
        assertEquals("Filled", account.orders.get(0).ordStatus);
        // The quote spent is base times price within a cent, e.g. 0.02 at 50000 is 1000 USDT.
        assertEquals(fill.execQuoteQty, fill.execBaseQty * fill.execPrice, 0.01);
        double usdt = account.balance("USDT").balance;
        assertEquals(10000 - fill.execQuoteQty, usdt, 1e-6);
        // The fee comes out of the BTC received, so the wallet holds the filled base less the fee.
        assertEquals(fill.execBaseQty - fill.execFee, account.balance("BTC").balance, 1e-8);
        Spot.await(() -> Math.abs(form.balance - usdt) < 1e-6);
    }

    @Test(timeout = 120000)
    public void conditionalSellWaitsForItsTrigger() {
        State.User user = Spot.logIn("BTC", 1);
        SpotCreateOrderView form = Spot.form(Spot.openSpot());
        form.findViewById(com.dravadex.pro.R.id.sell_tab).performClick();
        Spot.await(() -> form.balance == 1);
        Spot.orderType(form, 2);
        // Ten percent under the market, e.g. 45000 at 50000, so the stop is not triggered when
        // placed.
        double trigger = Math.floor(form.marketPrice * 0.9);
        Spot.type(form.triggerPriceEdit, String.valueOf((long) trigger));
        Spot.type(form.quantityEdit, "0.5");
        Spot.submit(form);

        SpotRoutes.Account account = Spot.account(user);
        Spot.await(() -> account.orders.size() == 1);
        SpotRoutes.Order order = account.orders.get(0);
        // A sell whose trigger is below the market is a stop: it waits for the price to fall.
        assertEquals("StopMarket", order.ordType);
        assertEquals("Untriggered", order.ordStatus);
        assertEquals("Falling", order.stopDirection);
        assertEquals(trigger, order.stopPrice, 0);
        assertEquals(0.5, order.baseQty, 0);
    }
}
