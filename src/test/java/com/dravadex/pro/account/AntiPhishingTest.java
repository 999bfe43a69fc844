/*
 * Sets the anti-phishing code through AntiPhisingActivity, guarded by an authenticator code, and
 * checks the stub profile's fishCode. A valid code stores the new value, and a freshly built
 * screen then shows it. A wrong code leaves fishCode empty and shows the server's error text in a
 * snackbar.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.setting.account.AntiPhisingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AntiPhishingTest {

    /**
     * Builds a resumed screen, fills the anti-phishing and authenticator fields, and submits. The
     * result is not awaited here; each caller waits for the outcome it expects.
     */
    private AntiPhisingActivity submit(String code, String otp) {
        AntiPhisingActivity activity = Robolectric.buildActivity(AntiPhisingActivity.class).setup().get();
        activity.antiCodeInput.setText(code);
        activity.otpCodeInput.setText(otp);
        activity.submitButton.performClick();
        return activity;
    }

    @Test(timeout = 120000)
    public void codeIsSetWithTheAuthenticatorAndShownAfterwards() {
        State.User user = Ui.logIn(Ui.email("fish"));
        String secret = "JBFHX9CSUMMI2IFV";
        Ui.accounts().profile(user).totpSecret = secret;

        AntiPhisingActivity activity = submit("Blue-Heron", Ui.totp(secret));
        await(activity::isFinishing);
        assertEquals("Blue-Heron", Ui.accounts().profile(user).fishCode);

        // A second instance, built after the first finished, must load the stored code into
        // antiCodeView.
        AntiPhisingActivity again = Robolectric.buildActivity(AntiPhisingActivity.class).setup().get();
        assertEquals("Blue-Heron", again.antiCodeView.getText().toString());
    }

    @Test(timeout = 120000)
    public void wrongAuthenticatorCodeIsRefused() {
        State.User user = Ui.logIn(Ui.email("fishbad"));
        String secret = "JBFHX9CSUMMI2IFV";
        Ui.accounts().profile(user).totpSecret = secret;
        // Chooses a code that cannot be the current one: 000000, unless that happens to be the
        // current code, in which case 111111.
        submit("Blue-Heron", Ui.totp(secret).equals("000000") ? "111111" : "000000");
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.TOTP_FAILED);
        await(() -> error.equals(Ui.snackbar()));
        // The profile's fishCode is an empty string before any code is set, and the refused
        // request leaves it that way.
        assertEquals("", Ui.accounts().profile(user).fishCode);
    }
}
