/*
 * Checks that a coin's detail page lists its funds-flow rows from the stub server's balance
 * records, with the later transfer above the earlier deposit.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ResourceIds;

import java.util.List;

import com.dravadex.pro.ui.main.wallet.page.spot.AssetDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class AssetDetailTest {

    /** A coin's page lists its funds flow: the deposit in, the transfer to derivatives out. */
    @Test(timeout = 120000)
    public void showsFundsFlow() {
        // The 500 USDT login balance is what appears as the "+500" deposit row.
        State.User user = WalletTesting.loginWithBalances("USDT", 500);
        State state = WalletTesting.state();
        // Balance records are changed under the stub state's lock, which the server side also
        // takes.
        synchronized (state) {
            WalletRoutes.Balances balances = WalletRoutes.Balances.of(state);
            balances.add(user, WalletRoutes.Balances.SPOT, "USDT", -120, "WalletToMarginDecrease");
            // Both adds are made, but only two rows are expected: the deposit and the spot-side
            // -120; the matching perp credit is not a row of its own on this page.
            balances.add(user, WalletRoutes.Balances.PERP, "USDT", 120, "WalletToMarginDecrease");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssetDetailActivity.class).putExtra("currency", "USDT");
        Activity activity = Robolectric.buildActivity(AssetDetailActivity.class, intent).setup().get();
        RecyclerView records = activity.findViewById(ResourceIds.recordList);

        // Waits until exactly two rows show before reading their texts.
        assertTrue(WalletTesting.waitFor(() -> WalletTesting.rows(records).size() == 2));
        List<String> rows = WalletTesting.rows(records);
        assertTrue(rows.toString(), rows.get(0).contains("USDT  Transfer") && rows.get(0).contains("-120"));
        assertTrue(rows.toString(), rows.get(1).contains("USDT  Deposit") && rows.get(1).contains("+500"));
    }
}
