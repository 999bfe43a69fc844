/*
 * Moves a logged-in account to a new email: codes mailed to the old and new addresses, plus an
 * authenticator code, are submitted together. The stub user then carries the new email, has no
 * open sessions, and LoginActivity is started.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.setting.account.ChangeEmailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.State;

@RunWith(RobolectricTestRunner.class)
public class ChangeEmailTest {

    @Test(timeout = 120000)
    public void codesToBothAddressesAndTheAuthenticatorMoveTheAccount() {
        String oldEmail = Ui.email("oldmail");
        String newEmail = Ui.email("newmail");
        State.User user = Ui.logIn(oldEmail);
        String secret = "JBFHX9CSUMMI2IFV";
        Ui.accounts().profile(user).totpSecret = secret;

        ChangeEmailActivity activity = Robolectric.buildActivity(ChangeEmailActivity.class).setup().get();
        // Both send buttons are clicked before any polling. lastCode returns null for an address
        // and purpose until the stub has sent that code.
        activity.sendOldCodeView.performClick();
        activity.newEmailLayout.setText(newEmail);
        activity.sendNewCodeView.performClick();
        await(() -> Ui.accounts().lastCode(oldEmail, "ChangeEmailCode") != null
                && Ui.accounts().lastCode(newEmail, "ChangeEmailNew") != null);
        activity.oldEmailCodeInput.setText(Ui.accounts().lastCode(oldEmail, "ChangeEmailCode"));
        activity.newEmailCodeInput.setText(Ui.accounts().lastCode(newEmail, "ChangeEmailNew"));
        activity.otpCodeLayout.setText(Ui.totp(secret));
        activity.submitButton.performClick();

        await(() -> newEmail.equals(user.email));
        // Session map values are user ids, so no value equal to this id means every session of the
        // user has ended.
        await(() -> !Ui.state().sessions.containsValue(user.id));
        // Ui.started gives the Intent the activity started last; after the email change that must
        // be the login screen.
        assertEquals(LoginActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }
}
