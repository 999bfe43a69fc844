/*
 * Drives the spot order form from typed fields to the submit button, then checks both the error
 * the form shows and the server's order list. limitForm() opens the spot tab and waits for the
 * balance and the market price. It then switches the form to order type 1. Each test types a price
 * relative to that market price, so the test does not depend on where the market stands.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.SpotRoutes;
import stub.State;

/** The order form's rules: an empty amount is refused, a buy over the balance is cut to it, a server refusal is shown. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    private SpotCreateOrderView limitForm(double usdt) {
        SpotCreateOrderView form = Spot.form(Spot.openSpot());
        // marketPrice must be positive, because the tests compute their limit prices from it.
        Spot.await(() -> form.balance == usdt && form.marketPrice > 0);
        Spot.orderType(form, 1);
        return form;
    }

    @Test(timeout = 120000)
    public void emptyAmountIsRefused() {
        State.User user = Spot.logIn("USDT", 1000);
        SpotCreateOrderView form = limitForm(1000);
        // 95% of the market price, truncated to a whole number; for example 60000 gives 57000.
        Spot.type(form.limitPriceEdit, String.valueOf((long) (form.marketPrice * 0.95)));
        Spot.submit(form);

        Spot.await(() -> !Spot.shownError().isEmpty());
        assertEquals("Quantity is empty", Spot.shownError());
        assertTrue(Spot.account(user).orders.isEmpty());
    }

    @Test(timeout = 120000)
    public void buyOverTheBalanceIsCutToIt() {
        State.User user = Spot.logIn("USDT", 1000);
        SpotCreateOrderView form = limitForm(1000);
        Spot.type(form.limitPriceEdit, String.valueOf((long) (form.marketPrice * 0.95)));
        // 1 BTC at that price costs far more than the 1000 USDT balance.
        Spot.type(form.quantityEdit, "1");
        Spot.submit(form);

        SpotRoutes.Account account = Spot.account(user);
        Spot.await(() -> account.orders.size() == 1);
        // The order placed is for the whole balance, 1000 USDT, instead of being refused.
        assertEquals(1000, account.orders.get(0).quoteQty, 1e-6);
        assertEquals("New", account.orders.get(0).ordStatus);
    }

    @Test(timeout = 120000)
    public void priceFarAboveTheMarketIsRefusedByTheServer() {
        State.User user = Spot.logIn("USDT", 10000);
        SpotCreateOrderView form = limitForm(10000);
        // 130% of the market price is too far above it for the server to accept.
        Spot.type(form.limitPriceEdit, String.valueOf((long) (form.marketPrice * 1.3)));
        Spot.type(form.quantityEdit, "0.01");
        Spot.submit(form);

        Spot.await(() -> !Spot.shownError().isEmpty());
        // The app's own text for the code (2054).
        assertEquals("Invalid order price.", Spot.shownError());
        // The refused order leaves no order on the server.
        assertTrue(Spot.account(user).orders.isEmpty());
    }
}
