/*
 * Drives the convert page under Robolectric against the shared server state. Each test logs in a
 * fresh account holding BTC and USDT and types an amount on one side. It waits for the other side
 * to fill from a quote, then opens the confirm dialog and clicks its confirm area. The first two
 * tests then read the server's exchange record and balances, under a lock on the state object, to
 * check that both coins moved. The third points the API base at a dead address while the dialog's
 * countdown runs out, so the automatic refresh fails, and checks that confirm fetches a new quote
 * before a second confirm converts.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.ui.main.wallet.page.convert.ConvertSuccessActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;

import app.config.DomainConfig;
import app.convert.ConvertDialog;
import com.dravadex.pro.bean.wallet.ConvertQuoteModel;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {

    /** A market convert of BTC into USDT at the quoted price: the success page opens and both balances move. */
    @Test(timeout = 120000)
    public void marketConvert() {
        // A fresh account with 0.01 BTC and 10 USDT; loginWithBalances returns only once the app's
        // wallet shows both coins.
        State.User user = WalletTesting.loginWithBalances("BTC", 0.01, "USDT", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertTabActivity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        ConvertTabActivity page = Robolectric.buildActivity(ConvertTabActivity.class, intent).setup().get();
        TextView from = page.findViewById(ResourceIds.et_from_amount);
        TextView to = page.findViewById(ResourceIds.et_to_amount);
        // Waits until the from side shows BTC, so the 0.005 typed below is an amount of BTC.
        assertTrue(WalletTesting.waitFor(() -> "BTC".contentEquals(((TextView) page.findViewById(ResourceIds.tv_from_currency)).getText())));

        from.setText("0.005");
        // Only a non-empty quote is asked for here; the settled amounts are checked on the server
        // below.
        assertTrue(WalletTesting.waitFor(() -> to.getText().length() > 0));
        page.findViewById(ResourceIds.ll_convert).performClick();
        // Waits for the latest dialog to be the convert dialog with its quote set, since the click
        // below acts on whatever dialog is latest.
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertDialog
                && ((ConvertDialog) ShadowDialog.getLatestDialog()).quote != null));
        ShadowDialog.getLatestDialog().findViewById(com.dravadex.pro.R.id.content_relate).performClick();
        // The shown toasts are the failure message, so a refused convert reports its reason.
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));

        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        assertEquals(ConvertSuccessActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        synchronized (WalletTesting.state()) {
            // The account's first exchange record holds what the server settled; toAmount is read
            // from it because the test does not fix the price.
            JSONObject exchange = WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.get(0);
            WalletRoutes.Balances balances = WalletRoutes.Balances.of(WalletTesting.state());
            // 0.01 held minus 0.005 converted leaves 0.005 BTC; the 1e-9 delta absorbs
            // floating-point error.
            assertEquals(0.005, balances.of(user, "spot", "BTC").total, 1e-9);
            // USDT grows from 10 by exactly the record's toAmount; a toAmount of "300" would have
            // to leave 310.
            assertEquals(10 + Double.parseDouble(exchange.optString("toAmount")), balances.of(user, "spot", "USDT").total, 1e-9);
        }
    }

    /**
     * The amount to receive typed instead: 100 USDT costs far less than the 0.01 BTC held, so the
     * convert goes through, checked against the BTC to pay rather than the 100 to receive.
     */
    @Test(timeout = 120000)
    public void marketConvertOfAnAmountToReceive() {
        State.User user = WalletTesting.loginWithBalances("BTC", 0.01, "USDT", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertTabActivity.class);
        ConvertTabActivity page = Robolectric.buildActivity(ConvertTabActivity.class, intent).setup().get();
        TextView from = page.findViewById(ResourceIds.et_from_amount);
        TextView to = page.findViewById(ResourceIds.et_to_amount);
        assertTrue(WalletTesting.waitFor(() -> "BTC".contentEquals(((TextView) page.findViewById(ResourceIds.tv_from_currency)).getText())));

        // Typing 100 on the receive side makes the app work out the BTC to pay.
        to.setText("100");
        // In this direction the quote fills the from field.
        assertTrue(WalletTesting.waitFor(() -> from.getText().length() > 0));
        page.findViewById(ResourceIds.ll_convert).performClick();
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertDialog
                && ((ConvertDialog) ShadowDialog.getLatestDialog()).quote != null));
        ShadowDialog.getLatestDialog().findViewById(com.dravadex.pro.R.id.content_relate).performClick();
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));

        synchronized (WalletTesting.state()) {
            JSONObject exchange = WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.get(0);
            WalletRoutes.Balances balances = WalletRoutes.Balances.of(WalletTesting.state());
            // BTC falls by the record's fromAmount, the side that depends on the price here.
            assertEquals(0.01 - Double.parseDouble(exchange.optString("fromAmount")), balances.of(user, "spot", "BTC").total, 1e-9);
            // USDT is the fixed side this time: 10 held plus the 100 asked for gives 110.
            assertEquals(110, balances.of(user, "spot", "USDT").total, 1e-9);
        }
    }

    /**
     * The automatic refresh of a market quote fails (the network drops as the countdown ends):
     * confirm then fetches a fresh quote instead of sending the held one, and the convert goes
     * through on the next confirm.
     */
    @Test(timeout = 120000)
    public void marketConvertAfterAFailedQuoteRefresh() {
        WalletTesting.loginWithBalances("BTC", 0.01, "USDT", 10);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertTabActivity.class);
        ConvertTabActivity page = Robolectric.buildActivity(ConvertTabActivity.class, intent).setup().get();
        TextView from = page.findViewById(ResourceIds.et_from_amount);
        TextView to = page.findViewById(ResourceIds.et_to_amount);
        assertTrue(WalletTesting.waitFor(() -> "BTC".contentEquals(((TextView) page.findViewById(ResourceIds.tv_from_currency)).getText())));

        from.setText("0.005");
        assertTrue(WalletTesting.waitFor(() -> to.getText().length() > 0));
        page.findViewById(ResourceIds.ll_convert).performClick();
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertDialog
                && ((ConvertDialog) ShadowDialog.getLatestDialog()).quote != null));
        // Held so that the later clicks and checks act on this dialog.
        ConvertDialog dialog = (ConvertDialog) ShadowDialog.getLatestDialog();
        // The quote before the refresh; the wait below compares by identity, so any newly fetched
        // quote object counts as different.
        ConvertQuoteModel held = dialog.quote;

        // Saved so the finally block can restore it, since this is a static field that later code
        // reads.
        String apiBase = DomainConfig.apiBase;
        try {
            // Port 1 on loopback, so requests built from this base fail to connect.
            DomainConfig.apiBase = "http://127.0.0.1:1";
            // The countdown ends, its last tick shows the spinner and its refresh goes to the
            // unreachable server; the failure hides the spinner again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(dialog.countdownMillis + 1000));
            // Still inside the try: the base stays broken until the failed refresh has hidden the
            // spinner.
            assertTrue(WalletTesting.waitFor(() -> dialog.progressBar.getVisibility() == View.GONE));
        } finally {
            // Restored before the confirms, so the fresh quote and the convert below can reach the
            // server.
            DomainConfig.apiBase = apiBase;
        }

        // The first confirm after the failure must fetch a quote rather than convert.
        dialog.findViewById(com.dravadex.pro.R.id.content_relate).performClick();
        // Passes once dialog.quote is a different object from the held one; it keeps failing while
        // the old quote is kept.
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> dialog.quote != held));
        // The second confirm sends the fresh quote.
        dialog.findViewById(com.dravadex.pro.R.id.content_relate).performClick();
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(ConvertSuccessActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
