/*
 * Follows a user who has lost access to their email but still holds the authenticator. After a
 * password login the authenticator prompt is cancelled and the second option on
 * ResetSecuritySettingActivity chosen. On ResetEmailActivity the new address is verified with its
 * mailed ResetEmailNew code, then a TOTP made from the same secret is entered. Success shows as
 * the server's user record taking the new address and as ResetConfirmActivity starting.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravadex.pro.ui.login_sign.LoginPasswordActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetConfirmActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetEmailActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetSecuritySettingActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.Ids;
import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class ResetEmailTest {
    /**
     * The same secret seeds the profile and Ui.totp, so the generated code matches the server's.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    @Test(timeout = 120000)
    public void newAddressWithItsCodeAndTheAuthenticatorReplacesTheEmail() {
        String email = Ui.email("lostmail");
        String newEmail = Ui.email("newaddr");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        Ui.accounts().profile(user).totpSecret = SECRET;

        // The login asks for the authenticator's code; cancelling it offers the resets.
        Ui.loggedOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class).putExtra("email", email);
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
        ((TextInputLayout) login.findViewById(ResourceIds.til_password)).setText(Ui.PASSWORD);
        login.findViewById(ResourceIds.tv_login).performClick();
        // The password login has to pass Turnstile before the server is asked.
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        Ui.dialog(PinInputDialog.class).findViewById(Ids.cancelButton).performClick();

        // The second reset moves the account to a new address.
        ResetSecuritySettingActivity reset = Robolectric.buildActivity(ResetSecuritySettingActivity.class,
                Ui.started(login)).setup().get();
        // Picking the second option before Next routes to ResetEmailActivity instead of the
        // authenticator reset.
        reset.findViewById(ResourceIds.optionTwoLayout).performClick();
        reset.findViewById(ResourceIds.nextButton).performClick();
        // This reads the started activity at once, without Ui.started's wait, so the screen must
        // start it within the click.
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(ResetEmailActivity.class.getName(), next.getComponent().getClassName());

        ResetEmailActivity activity = Robolectric.buildActivity(ResetEmailActivity.class, next).setup().get();
        activity.emailInput.setText(newEmail);
        // Asking for the code also goes through Turnstile first.
        activity.sendCodeLayout.performClick();
        Ui.passTurnstile();
        // The code goes to the new address, not the old one.
        await(() -> Ui.accounts().lastCode(newEmail, "ResetEmailNew") != null);
        activity.newEmailCodeInput.setText(Ui.accounts().lastCode(newEmail, "ResetEmailNew"));
        activity.submitButton.performClick();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        // The authenticator code is computed from the current time and typed into the dialog's
        // second field.
        Ui.dialog(PinInputDialog.class).secondCodeInput.setText(Ui.totp(SECRET));

        // Success is read from the server's user record, whose email changes.
        await(() -> newEmail.equals(user.email));
        assertEquals(ResetConfirmActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }
}
