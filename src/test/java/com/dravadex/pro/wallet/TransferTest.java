/*
 * Exercises the transfer page opened for USDT from spot to perp. A transfer of 250 out of 800 must
 * show in the history and move both balances on the server. The switch button flips the direction
 * and must bring up the recall notice. A transfer of 25 out of 20 must produce the server's
 * refusal text as a toast.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.wallet.page.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** Moving USDT from spot to derivatives: the balances move on the server and the record is listed. */
    @Test(timeout = 120000)
    public void spotToDerivatives() {
        // 800 USDT in spot for this account.
        State.User user = WalletTesting.loginWithBalances("USDT", 800);
        double perpBefore;
        synchronized (WalletTesting.state()) {
            // Read before the transfer so the check below tests only the change of 250, not an
            // absolute perp balance.
            perpBefore = WalletRoutes.Balances.of(WalletTesting.state()).of(user, "perp", "USDT").total;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("currency", "USDT").putExtra("transferType", "OP_SPOT_TO_PERP");
        TransferActivity page = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
        RecyclerView history = page.findViewById(ResourceIds.rv_transfer_history);

        ((EditText) page.findViewById(ResourceIds.et_amount)).setText("250");
        // Submits the 250 typed into the amount field.
        page.findViewById(ResourceIds.btn_confirm).performClick();

        // The balances are checked only after the history row shows 250.
        assertTrue(WalletTesting.waitFor(() -> WalletTesting.rows(history).toString().contains("250")));
        synchronized (WalletTesting.state()) {
            WalletRoutes.Balances balances = WalletRoutes.Balances.of(WalletTesting.state());
            // 800 minus 250 leaves 550 in spot.
            assertEquals(550, balances.of(user, "spot", "USDT").total, 1e-9);
            // Perp must hold exactly its earlier total plus the 250 moved.
            assertEquals(perpBefore + 250, balances.of(user, "perp", "USDT").total, 1e-9);
        }
    }

    /** Out of the derivatives account the bonus config's recall applies: the recall notice shows. */
    @Test(timeout = 120000)
    public void derivativesToSpotShowsTheRecallNotice() {
        WalletTesting.loginWithBalances("USDT", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("currency", "USDT").putExtra("transferType", "OP_SPOT_TO_PERP");
        TransferActivity page = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();

        // iv_switch flips the direction, so funds would come out of the derivatives account.
        page.findViewById(ResourceIds.iv_switch).performClick();
        assertTrue(WalletTesting.waitFor(() -> page.recallLayout.getVisibility() == View.VISIBLE));
    }

    /** More than the account holds is refused by the server, and the app shows the code's text. */
    @Test(timeout = 120000)
    public void overBalanceShowsServerError() {
        // Only 20 USDT, so the 25 below is over the balance by 5.
        WalletTesting.loginWithBalances("USDT", 20);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("currency", "USDT").putExtra("transferType", "OP_SPOT_TO_PERP");
        TransferActivity page = Robolectric.buildActivity(TransferActivity.class, intent).setup().get();

        ((EditText) page.findViewById(ResourceIds.et_amount)).setText("25");
        page.findViewById(ResourceIds.btn_confirm).performClick();

        // Waits on the toast text itself; the shown toasts are the failure message.
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> WalletTesting.toasts().contains("Insufficient available balance")));
    }
}
