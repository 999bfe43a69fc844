/*
 * Opens the deposit page for USDT with a fresh account and waits for an address to appear. It
 * checks that the address equals the first deposit address the server state holds for that user
 * and that the chain shows as ERC20.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /** The deposit page shows the account's default address of the first network, as the server holds it. */
    @Test(timeout = 120000)
    public void showsDefaultDepositAddress() {
        State.User user = WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DepositActivity.class).putExtra("currency", "USDT");
        DepositActivity activity = Robolectric.buildActivity(DepositActivity.class, intent).setup().get();
        TextView address = activity.findViewById(R.id.tv_address);
        TextView chain = activity.findViewById(R.id.tv_chain_name);

        // More than 20 characters is taken as a loaded address.
        assertTrue(WalletTesting.waitFor(() -> address.getText().toString().length() > 20));
        JSONObject held;
        synchronized (WalletTesting.state()) {
            // Read under the state lock; only the first record is compared, so the page must show
            // the first network's address.
            held = WalletRoutes.Records.of(WalletTesting.state()).user(user).depositAddresses.get(0);
        }
        assertEquals(held.optString("address"), address.getText().toString());
        // The chain name is compared as the page renders it.
        assertEquals("ERC20", chain.getText().toString());
    }
}
