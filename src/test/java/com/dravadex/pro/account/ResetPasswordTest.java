/*
 * Tests the password reset by email: the address is submitted, a Turnstile check is passed, the
 * mailed MailResetPasswordCode goes into the PinInputDialog, and once the screen's codeVerified
 * flag is set the new and repeated passwords are entered. codeDialog, verified and submit are
 * these steps in order, and each test stops the path at a different point: a full reset,
 * mismatched passwords, a corrected address and a resend. Idling the main looper 21 s passes the
 * 20 s wait after which the screen turns to Turnstile.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.dravadex.pro.ui.login_sign.reset.ResetPasswordActivity;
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
import resources.StringIds;
import stub.ShadowCryptoKeys;
import stub.State;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class ResetPasswordTest {

    /** The code dialog that asking for a code for the address opens. */
    private PinInputDialog codeDialog(ResetPasswordActivity activity, String email) {
        ((TextInputLayout) activity.findViewById(ResourceIds.email_input)).setText(email);
        // The same submit button sends the address here and the new password later.
        activity.findViewById(ResourceIds.submit_button).performClick();
        // Without Play Services' captcha the screen falls back to Turnstile after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        // The 21 s of idle just before clears the 20 s fallback with a second to spare; with less,
        // the Turnstile dialog would not yet be shown.
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        return Ui.dialog(PinInputDialog.class);
    }

    /** The reset screen after the emailed code was accepted: it asks for the new password. */
    private ResetPasswordActivity verified(String email) {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        codeDialog(activity, email).firstCodeInput.setText(Ui.accounts().lastCode(email, "MailResetPasswordCode"));
        // codeVerified is set once the server accepts the code; only then is the password layout
        // shown, as the next line checks.
        await(() -> activity.codeVerified);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.password_layout).getVisibility());
        return activity;
    }

    private void submit(ResetPasswordActivity activity, String password, String again) {
        ((TextInputLayout) activity.findViewById(ResourceIds.new_password_input)).setText(password);
        ((TextInputLayout) activity.findViewById(ResourceIds.confirm_password_input)).setText(again);
        // The screen checks the form first: mismatched passwords are shown as a snackbar and the
        // stored password stays as it was.
        activity.findViewById(ResourceIds.submit_button).performClick();
    }

    @Test(timeout = 120000)
    public void emailedCodeLetsTheUserSetANewPassword() {
        String email = Ui.email("reset");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        ResetPasswordActivity activity = verified(email);
        submit(activity, "N3w-Passw0rd", "N3w-Passw0rd");
        // The server's stored password changes first, then the screen finishes.
        await(() -> "N3w-Passw0rd".equals(user.password));
        await(activity::isFinishing);
    }

    @Test(timeout = 120000)
    public void differingPasswordsAreNotSent() {
        String email = Ui.email("differ");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        ResetPasswordActivity activity = verified(email);
        submit(activity, "N3w-Passw0rd", "N3w-Passw0rd2");
        // The snackbar is read right after the click, with no wait, so the mismatch must be caught
        // within the click.
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.passwords_not_match), Ui.snackbar());
        assertEquals(Ui.PASSWORD, user.password);
    }

    /** The user closes the code dialog, corrects the address and asks again: that address gets the code. */
    @Test(timeout = 120000)
    public void correctedAddressGetsTheCode() {
        String typo = Ui.email("typo");
        String email = Ui.email("corrected");
        // Both addresses have accounts, so each would be mailed a code.
        Ui.state().createUser(typo, Ui.PASSWORD);
        Ui.state().createUser(email, Ui.PASSWORD);
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Closing the first dialog returns to the form, where the address can be typed again.
        codeDialog(activity, typo).findViewById(Ids.closeButton).performClick();
        PinInputDialog dialog = codeDialog(activity, email);
        // The code is read for the corrected address only, since the typo address was also mailed
        // one.
        await(() -> Ui.accounts().lastCode(email, "MailResetPasswordCode") != null);
        dialog.firstCodeInput.setText(Ui.accounts().lastCode(email, "MailResetPasswordCode"));
        await(() -> activity.codeVerified);
    }

    /** A resend that falls back to Turnstile mails a new code and starts the countdown again. */
    @Test(timeout = 120000)
    public void resendThroughTurnstileRestartsTheCountdown() {
        String email = Ui.email("resend");
        Ui.state().createUser(email, Ui.PASSWORD);
        PinInputDialog dialog = codeDialog(Robolectric.buildActivity(ResetPasswordActivity.class).setup().get(), email);
        // A zero countdown lets the resend enable without waiting.
        dialog.countdownSeconds = 0;
        await(() -> dialog.resendButton.isEnabled());
        int sent = Ui.accounts().outbox.size();
        dialog.resendButton.performClick();
        // The resend also waits out the 20 s fallback before Turnstile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Ui.passTurnstile();
        // The resend button turning disabled again shows the countdown has restarted.
        await(() -> Ui.accounts().outbox.size() > sent && !dialog.resendButton.isEnabled());
        // The first mail past the baseline must go to the same address.
        assertEquals(email, Ui.accounts().outbox.get(sent).email);
    }
}
