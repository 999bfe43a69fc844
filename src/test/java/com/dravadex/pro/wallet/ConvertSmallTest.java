/*
 * Checks the small-balance convert screen. After a login with 10 USDT and 30 DOGE, only DOGE is
 * offered. Ticking it and confirming through the result dialog converts all 30 DOGE on the stub
 * server and credits the USDT it yields.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertResultDialog;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertSmallActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class ConvertSmallTest {

    /** A small DOGE balance is listed (USDT is not); selecting and confirming it converts it all into USDT. */
    @Test(timeout = 120000)
    public void convertsSelectedSmallBalance() {
        State.User user = WalletTesting.loginWithBalances("USDT", 10, "DOGE", 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvertSmallActivity.class);
        ConvertSmallActivity page = Robolectric.buildActivity(ConvertSmallActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);

        // Waits until a DOGE row is bound before scanning the children.
        assertTrue(WalletTesting.rows(list).toString(), WalletTesting.waitFor(() -> WalletTesting.rows(list).toString().contains("DOGE")));
        View footer = null;
        // One pass over the visible children checks that no row mentions USDT, ticks the DOGE
        // row's checkbox, and finds the confirm view, which sits in a list row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(WalletTesting.rows(list).toString(), !WalletTesting.texts(row).contains("USDT"));
            if (WalletTesting.texts(row).contains("DOGE")) {
                row.findViewById(R.id.cb_item).performClick();
            }
            if (row.findViewById(R.id.tv_confirm) != null) {
                footer = row.findViewById(R.id.tv_confirm);
            }
        }
        footer.performClick();
        // The dialog must be both the latest and showing before its button is clicked.
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConvertResultDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                // A DOGE total of zero marks the conversion as done on the server.
                return WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "DOGE").total == 0;
            }
        }));
        synchronized (WalletTesting.state()) {
            JSONObject exchange = WalletRoutes.Records.of(WalletTesting.state()).user(user).exchanges.get(0);
            assertEquals("30", exchange.optString("fromAmount"));
            // USDT total equals its 10 plus the order's toAmount, for example 10 + 0.45 = 10.45,
            // so no other USDT change took place.
            assertEquals(10 + Double.parseDouble(exchange.optString("toAmount")),
                    WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").total, 1e-9);
        }
    }
}
