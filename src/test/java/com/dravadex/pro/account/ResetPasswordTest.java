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

import app.resources.ResourceIds;
import resources.StringIds;
import stub.ShadowCryptoKeys;
import stub.State;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class ResetPasswordTest {

    /** The reset screen after the emailed code was accepted: it asks for the new password. */
    private ResetPasswordActivity verified(String email) {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((TextInputLayout) activity.findViewById(ResourceIds.email_input)).setText(email);
        activity.findViewById(ResourceIds.submit_button).performClick();
        // Without Play Services' captcha the screen falls back to Turnstile after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        Ui.dialog(PinInputDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(email, "MailResetPasswordCode"));
        await(() -> activity.codeVerified);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.password_layout).getVisibility());
        return activity;
    }

    private void submit(ResetPasswordActivity activity, String password, String again) {
        ((TextInputLayout) activity.findViewById(ResourceIds.new_password_input)).setText(password);
        ((TextInputLayout) activity.findViewById(ResourceIds.confirm_password_input)).setText(again);
        activity.findViewById(ResourceIds.submit_button).performClick();
    }

    @Test(timeout = 120000)
    public void emailedCodeLetsTheUserSetANewPassword() {
        String email = Ui.email("reset");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        ResetPasswordActivity activity = verified(email);
        submit(activity, "N3w-Passw0rd", "N3w-Passw0rd");
        await(() -> "N3w-Passw0rd".equals(user.password));
        await(activity::isFinishing);
    }

    @Test(timeout = 120000)
    public void differingPasswordsAreNotSent() {
        String email = Ui.email("differ");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        ResetPasswordActivity activity = verified(email);
        submit(activity, "N3w-Passw0rd", "N3w-Passw0rd2");
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.passwords_not_match), Ui.snackbar());
        assertEquals(Ui.PASSWORD, user.password);
    }
}
