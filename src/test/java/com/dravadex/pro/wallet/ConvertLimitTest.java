/*
 * Tests the limit page of the convert screen. A helper opens the screen on that page and waits for
 * its quote. The tests then check price validation against the quoted market price, whether the
 * confirm button is on, and that a placed order is stored on the stub server with its BTC held.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertLimitFragment;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.convert.ConvertDialog;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class ConvertLimitTest {

    /** Opens the convert screen on its limit page and waits for the page's quote and price. */
    static ConvertLimitFragment openLimitPage() {
        // Type 1 opens the screen whose view tree holds price_warning inside the limit page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertTabActivity.class).putExtra("type", 1);
        ConvertTabActivity activity = Robolectric.buildActivity(ConvertTabActivity.class, intent).setup().get();
        View view = activity.findViewById(R.id.price_warning);
        // Walks up the parents of price_warning's view to the first one that is a
        // ConvertLimitFragment, which here is itself a View.
        while (!(view instanceof ConvertLimitFragment)) {
            view = (View) view.getParent();
        }
        ConvertLimitFragment page = (ConvertLimitFragment) view;
        // Waits for both the quote and a non-empty price field, so tests can read conversionPrice
        // straight away.
        assertTrue(WalletTesting.waitFor(() -> page.quoteModel != null && page.priceInput.getText().length() > 0));
        return page;
    }

    /** Selling BTC below the market price is refused on the page; above it, the limit order is placed and its BTC locked. */
    @Test(timeout = 120000)
    public void placesLimitConvertAboveMarket() {
        State.User user = WalletTesting.loginWithBalances("BTC", 0.01, "USDT", 10);
        ConvertLimitFragment page = openLimitPage();
        assertEquals("BTC", page.fromCoinName.getText().toString());
        // The quoted price sets the test prices: at a market of 60000, 30000 must be refused and
        // 120000 accepted.
        double market = Double.parseDouble(page.quoteModel.conversionPrice);

        page.fromInput.setText("0.002");
        page.priceInput.setText(String.valueOf(Math.round(market / 2)));
        // Checked right after setText with no wait, so the warning and the button follow the text
        // change at once.
        assertEquals(View.VISIBLE, page.priceWarningText.getVisibility());
        assertFalse(page.confirmButton.isEnabled());
        String price = String.valueOf(Math.round(market * 2));
        page.priceInput.setText(price);
        assertTrue(page.confirmButton.isEnabled());
        page.confirmButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.content_relate).performClick();

        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return !WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.isEmpty();
            }
        }));
        synchronized (WalletTesting.state()) {
            JSONObject order = WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.get(0);
            assertEquals("Limit", order.optString("type"));
            assertEquals("Matching", order.optString("status"));
            assertEquals(price, order.optString("planConversionPrice"));
            // 0.01 BTC less the 0.002 sold leaves 0.008 available, the rest being held by the open
            // order.
            assertEquals(0.008, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "BTC").available(), 1e-9);
        }
    }

    /** Clearing the limit price after a valid one turns confirm off again. */
    @Test(timeout = 120000)
    public void clearedPriceDisablesConfirm() {
        WalletTesting.loginWithBalances("BTC", 0.01, "USDT", 10);
        ConvertLimitFragment page = openLimitPage();
        double market = Double.parseDouble(page.quoteModel.conversionPrice);

        page.fromInput.setText("0.002");
        // Double the market price first gives a valid state, so the later disable comes from the
        // empty price alone.
        page.priceInput.setText(String.valueOf(Math.round(market * 2)));
        assertTrue(page.confirmButton.isEnabled());
        page.priceInput.setText("");
        assertFalse(page.confirmButton.isEnabled());
    }
}
