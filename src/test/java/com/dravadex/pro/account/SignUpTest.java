/*
 * Tests registration on SignUpActivity. submit starts from a logged-out app, fills email and
 * password, ticks the terms if asked and taps sign up. A valid form passes Turnstile, and the
 * mailed Register code creates the account and logs in. Bad input is stopped by the screen's
 * checks with a snackbar and no mail, and an address that is already taken gets an error instead
 * of a code.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.ShadowCryptoKeys;
import stub.State;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class SignUpTest {

    private SignUpActivity submit(String email, String password, boolean agree) {
        // Each call starts logged out with no snackbar showing, so a snackbar read afterwards
        // comes from this submission.
        Ui.loggedOut();
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextInputLayout) activity.findViewById(R.id.et_email)).setText(email);
        ((TextInputLayout) activity.findViewById(R.id.et_password)).setText(password);
        if (agree) {
            // The terms box starts unticked; one click ticks it.
            activity.findViewById(R.id.iv_agree).performClick();
        }
        activity.findViewById(R.id.b_sign_up).performClick();
        return activity;
    }

    @Test(timeout = 120000)
    public void emailCodeCreatesTheAccountAndLogsIn() {
        String email = Ui.email("signup");
        SignUpActivity activity = submit(email, Ui.PASSWORD, true);
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        Ui.dialog(PinInputDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(email, "Register"));

        // sessionUser maps the app's kept token to a server user, which must be the new address.
        await(() -> Ui.sessionUser() != null && email.equals(Ui.sessionUser().email));
        State.User user = Ui.state().findUserByEmail(email);
        // The account is stored with the password that was submitted.
        assertEquals(Ui.PASSWORD, user.password);
        Intent next = Ui.started(activity);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test(timeout = 120000)
    public void formChecksStopBeforeTheServer() {
        // The mail count before the checks must be unchanged after all three failed submissions.
        int mails = Ui.accounts().outbox.size();
        // The checks run within the click, so each snackbar can be read straight away.
        submit("not-an-email", Ui.PASSWORD, true);
        assertEquals(text(R.string.hint_invalid_email_address), Ui.snackbar());
        // "password1" fails the screen's password check where Ui.PASSWORD passes.
        submit(Ui.email("weak"), "password1", true);
        assertEquals(text(R.string.hint_incorrect_password), Ui.snackbar());
        submit(Ui.email("terms"), Ui.PASSWORD, false);
        assertEquals(text(R.string.hint_agree_terms), Ui.snackbar());
        assertEquals(mails, Ui.accounts().outbox.size());
    }

    @Test(timeout = 120000)
    public void takenEmailIsReported() {
        String email = Ui.email("taken");
        Ui.state().createUser(email, Ui.PASSWORD);
        submit(email, Ui.PASSWORD, true);
        Ui.passTurnstile();
        await(() -> text(R.string.account_exists).equals(Ui.snackbar()));
        // No code was recorded for the taken address.
        assertNull(Ui.accounts().lastCode(email));
    }

    /**
     * Resolves a string resource through the test application so that comparisons use the app's
     * own text.
     */
    private static String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
