/*
 * Tests the path for a user who has lost the authenticator. A password login for an account with a
 * TOTP secret asks for its code, cancelling that prompt opens ResetSecuritySettingActivity, and
 * there a code mailed with type OtpReset unbinds the authenticator. resetScreen drives this shared
 * prefix for both tests and returns with the PinInputDialog up and a code already mailed. The
 * class runs with the ShadowCryptoKeys shadow installed.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dravadex.pro.ui.login_sign.LoginPasswordActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetConfirmActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetSecuritySettingActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.resources.Ids;
import app.resources.ResourceIds;
import stub.ShadowCryptoKeys;
import stub.State;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class LostTwoFactorTest {

    /** The reset screen, reached from a login that asks for the authenticator, with its code dialog up. */
    private static ResetSecuritySettingActivity resetScreen(String email) {
        // The login asks for the authenticator's code; cancelling it offers the reset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class).putExtra("email", email);
        // The email arrives through the intent extra, so only the password is typed.
        LoginPasswordActivity login = Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
        ((TextInputLayout) login.findViewById(ResourceIds.til_password)).setText(Ui.PASSWORD);
        login.findViewById(ResourceIds.tv_login).performClick();
        // The password login waits on a Turnstile check; Ui.passTurnstile waits for that dialog
        // and hands its page bridge a token.
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        // Cancelling the authenticator prompt is what leads on to the reset screen.
        Ui.dialog(PinInputDialog.class).findViewById(Ids.cancelButton).performClick();
        Intent next = Ui.started(login);
        assertEquals(ResetSecuritySettingActivity.class.getName(), next.getComponent().getClassName());

        ResetSecuritySettingActivity reset = Robolectric.buildActivity(ResetSecuritySettingActivity.class, next).setup().get();
        reset.findViewById(ResourceIds.nextButton).performClick();
        // Waits for both the dialog and the mailed code, since callers type the code right after
        // return; lastCode gives null until a code of that type has gone to the address.
        await(() -> Ui.dialog(PinInputDialog.class) != null && Ui.accounts().lastCode(email, "OtpReset") != null);
        return reset;
    }

    @Test(timeout = 120000)
    public void emailedCodeRemovesTheAuthenticator() {
        String email = Ui.email("lost2fa");
        // The account is created straight in the server's state, so there is no prior login.
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        // A secret on the profile is what makes the login ask for the authenticator.
        Ui.accounts().profile(user).totpSecret = "JBFHX9CSUMMI2IFV";
        ResetSecuritySettingActivity reset = resetScreen(email);
        PinInputDialog dialog = Ui.dialog(PinInputDialog.class);
        // The second field gets six zeros and the first the mailed OtpReset code read from the
        // outbox.
        dialog.secondCodeInput.setText("000000");
        dialog.firstCodeInput.setText(Ui.accounts().lastCode(email, "OtpReset"));

        await(() -> !Ui.accounts().profile(user).totpBound());
        // A successful reset moves on to ResetConfirmActivity.
        assertEquals(ResetConfirmActivity.class.getName(), Ui.started(reset).getComponent().getClassName());
    }

    /** Without Play Services' captcha, a resend offers Turnstile at once instead of after 20 s. */
    @Test(timeout = 120000)
    public void resendFallsBackToTurnstileAtOnce() {
        String email = Ui.email("resend2fa");
        Ui.accounts().profile(Ui.state().createUser(email, Ui.PASSWORD)).totpSecret = "JBFHX9CSUMMI2IFV";
        resetScreen(email);
        PinInputDialog dialog = Ui.dialog(PinInputDialog.class);
        // Zeroing the countdown lets the resend button enable without waiting it out.
        dialog.countdownSeconds = 0;
        await(() -> dialog.resendButton.isEnabled());
        // The outbox size before the resend is the baseline that the final await needs to grow.
        int sent = Ui.accounts().outbox.size();
        dialog.resendButton.performClick();
        // The resend also has to pass Turnstile before any mail goes out.
        Ui.passTurnstile();
        await(() -> Ui.accounts().outbox.size() > sent);
    }
}
