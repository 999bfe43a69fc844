/*
 * Checks the processing tab of the convert history page. A limit convert created directly through
 * the stub API is listed there. Cancelling it from its row through the confirm dialog marks it
 * cancelled on the server, returns its locked funds and removes the row.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class ConvertHistoryTest {

    /** An open limit convert is listed under processing; cancelling it there releases the locked USDT on the server. */
    @Test(timeout = 120000)
    public void listsAndCancelsOpenLimitConvert() {
        State.User user = WalletTesting.login("USDT", 100);
        // Locks 20 of the user's 100 USDT in a one-day limit convert to BTC, at a plan price of
        // 1000.
        WalletTesting.post("/service-spot/exchanges/create-limit-exchange", "{\"fromCurrency\":\"USDT\",\"toCurrency\":\"BTC\","
                + "\"entryCurrency\":\"BTC\",\"fromAmount\":\"20\",\"planConversionPrice\":\"1000\",\"timeLeftType\":\"OneDay\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertOrderActivity.class).putExtra("type", 0);
        ConvertOrderActivity page = Robolectric.buildActivity(ConvertOrderActivity.class, intent).setup().get();
        RecyclerView list = page.pendingPages.recyclerView;

        // The row text "20 USDT" identifies the order; it is the first child, which the cancel
        // click below uses.
        assertTrue(WalletTesting.rows(list).toString(), WalletTesting.waitFor(() -> WalletTesting.rows(list).toString().contains("20 USDT")));
        list.getChildAt(0).findViewById(R.id.tv_cancel).performClick();
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof dialog.ConfirmDialog));
        Host.pass(400); // past the dialog buttons' click debounce
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return "Cancelled".equals(WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.get(0).optString("status"));
            }
        }));
        synchronized (WalletTesting.state()) {
            // Available USDT back at 100 means the 20 held by the order were released: 100 - 20 +
            // 20.
            assertEquals(100, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
        }
        // The list must also drop the row once the cancel has gone through.
        assertTrue(WalletTesting.rows(list).toString(), WalletTesting.waitFor(() -> !WalletTesting.rows(list).toString().contains("20 USDT")));
    }
}
