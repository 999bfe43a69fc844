/*
 * Opens the deposit chooser through the URL router over the wallet page. It checks that a fresh
 * account sees the bonus banner naming 100 USDT and that the chooser's deposit entry starts the
 * coin picker. It then records a deposit directly in the server state, routes again, and checks
 * that the newly opened chooser hides the banner.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.DepositDialog;
import app.navigation.UrlRouter;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class DepositDialogTest {

    /** The deposit chooser shows the new-user bonus until the first deposit; its deposit entry opens the coin picker. */
    @Test(timeout = 120000)
    public void chooserShowsBonusAndOpensCoinPicker() {
        // login() leaves the account with no deposits, the case in which the banner is expected.
        State.User user = WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 0);
        Activity host = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();

        // The "deposit_with_dialog" path, routed on the host activity, is what opens the chooser.
        UrlRouter.routePath(host, "deposit_with_dialog", "", null);
        // Waits until the bonus text contains 100 USDT, not only until the dialog exists.
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DepositDialog
                && ((DepositDialog) ShadowDialog.getLatestDialog()).bonusText.getText().toString().contains("100 USDT")));
        DepositDialog dialog = (DepositDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.bonusContainer.getVisibility());
        dialog.depositContainer.performClick();
        // The click's intent is recorded by the host's shadow rather than started.
        assertEquals(SearchCoinActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Once the account has deposited, the offer is over and the banner stays hidden.
        synchronized (WalletTesting.state()) {
            // The deposit goes straight into the server state, under its lock, not through the
            // app.
            WalletRoutes.Balances.of(WalletTesting.state()).deposit(user, "USDT", 50);
        }
        UrlRouter.routePath(host, "deposit_with_dialog", "", null);
        // A different dialog object is required, so the earlier chooser with its visible banner
        // cannot satisfy the check.
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog() instanceof DepositDialog && ((DepositDialog) ShadowDialog.getLatestDialog()).bonusContainer.getVisibility() == View.GONE));
    }
}
