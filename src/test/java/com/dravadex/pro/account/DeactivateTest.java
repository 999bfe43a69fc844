/*
 * Covers both ends of DeactivateActivity: deactivation keeps the user but disables it, while
 * deletion removes it. Each path starts with a reason row that tap finds by its visible text,
 * followed by an emailed DeleteAccount code entered in a VerificationDialog. Deletion is first
 * refused with BALANCE_NOT_ZERO while the wallet holds funds. It succeeds once every SPOT and PERP
 * balance has been brought to zero.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.setting.account.DeactivateActivity;
import com.dravadex.pro.view.VerificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stub.AccountRoutes;
import stub.State;
import stub.StubServer;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class DeactivateTest {

    /**
     * Waits for the dialog to appear, then fills its first field with the newest DeleteAccount
     * code. Filling the field alone sends the request.
     */
    private static void confirmWithEmailCode(State.User user) {
        await(() -> Ui.dialog(VerificationDialog.class) != null);
        Ui.dialog(VerificationDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(user.email, "DeleteAccount"));
    }

    /** Taps the row that shows the words, as a user would: the first clickable view holding them. */
    private static void tap(Activity activity, int words) {
        // findViewsWithText collects every view in the window whose text matches the string
        // resource. The first match is taken, and found.get(0) throws if the text is not on
        // screen.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(words), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // A text view inside a row usually has no listener of its own, so the walk climbs through
        // parents to the first one that has one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test(timeout = 120000)
    public void deactivationDisablesTheAccountAndEndsItsSessions() {
        State.User user = Ui.logIn(Ui.email("deactivate"));
        DeactivateActivity activity = Robolectric.buildActivity(DeactivateActivity.class).setup().get();
        // Reason one leads to the deactivate button.
        tap(activity, R.string.deactivate_reason_one);
        activity.findViewById(R.id.deactivate_button).performClick();
        confirmWithEmailCode(user);
        // Deactivation only sets a flag on the profile, and the sessions must be gone afterwards.
        await(() -> Ui.accounts().profile(user).deactivated);
        assertFalse(Ui.state().sessions.containsValue(user.id));
    }

    @Test(timeout = 120000)
    public void deletionNeedsAnEmptyWallet() {
        State.User user = Ui.logIn(Ui.email("delete"));
        // Balances are edited while holding the State's monitor. Adding 25 USDT to SPOT makes the
        // wallet non-empty.
        WalletRoutes.Balances balances = WalletRoutes.Balances.of(Ui.state());
        synchronized (Ui.state()) {
            balances.add(user, WalletRoutes.Balances.SPOT, "USDT", 25, null);
        }
        DeactivateActivity activity = Robolectric.buildActivity(DeactivateActivity.class).setup().get();
        // Reason two leads to the mail-code button instead of the deactivate button.
        tap(activity, R.string.deactivate_reason_two);
        activity.findViewById(R.id.send_mail_code_text).performClick();
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.BALANCE_NOT_ZERO);
        await(() -> error.equals(Ui.snackbar()));
        // The refused request must leave the user in the users map.
        assertTrue(Ui.state().users.containsKey(user.id));

        synchronized (Ui.state()) {
            // Every SPOT and PERP balance is zeroed by adding the negative of its total: 25 USDT
            // gets -25.
            for (String account : new String[]{WalletRoutes.Balances.SPOT, WalletRoutes.Balances.PERP}) {
                for (WalletRoutes.Balances.Balance balance : balances.account(user, account).values()) {
                    balances.add(user, account, balance.currency, -balance.total, null);
                }
            }
        }
        activity.findViewById(R.id.send_mail_code_text).performClick();
        confirmWithEmailCode(user);
        // Deletion removes the user from the users map entirely, unlike deactivation.
        await(() -> !Ui.state().users.containsKey(user.id));
    }
}
