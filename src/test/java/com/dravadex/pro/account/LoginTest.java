/*
 * Exercises the email-then-password login flow against the stub server. LoginActivity takes the
 * email and opens LoginPasswordActivity. The password is sent once a captcha passes, and
 * Ui.passTurnstile answers the Turnstile check. A PinInputDialog then takes the emailed new-device
 * code and, when the profile has a secret, an authenticator code. Two tests swap the private
 * authManager field by reflection to control whether the Play Services captcha answers. They check
 * that a login or resend still goes out after Turnstile was cancelled or had to stand in.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.LoginPasswordActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.captcha.MRTDDocumentService;
import app.captcha2.TurnstileDialog;
import app.resources.ResourceIds;
import stub.AccountRoutes;
import stub.ShadowCryptoKeys;
import stub.State;
import stub.StubServer;

/**
 * ShadowCryptoKeys is installed as a Robolectric shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class LoginTest {

    /** LoginActivity with the email, then the password screen it opens, with the password sent. */
    private LoginPasswordActivity enter(String email, String password) {
        // After the login click, the Turnstile check must pass before the request is sent.
        LoginPasswordActivity activity = passwordScreen(email);
        ((TextInputLayout) activity.findViewById(ResourceIds.til_password)).setText(password);
        activity.findViewById(ResourceIds.tv_login).performClick();
        Ui.passTurnstile();
        return activity;
    }

    /**
     * Starts logged out. Entering an existing user's email must lead to the password screen, which
     * is then built from the Intent that was started.
     */
    private LoginPasswordActivity passwordScreen(String email) {
        Ui.loggedOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(ResourceIds.emailInput)).setText(email);
        login.findViewById(ResourceIds.actionButton).performClick();
        Intent next = Ui.started(login);
        assertEquals(LoginPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
    }

    @Test(timeout = 120000)
    public void passwordAndEmailedCodeOpenASessionThatTheSocketUses() {
        String email = Ui.email("login");
        // The user is created directly in the stub, not through Ui.logIn, so no session exists
        // before the login.
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        Activity activity = enter(email, Ui.PASSWORD);
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        // Filling the first field with the emailed NewDeviceLoginVerify code is what completes the
        // login.
        Ui.dialog(PinInputDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(email, "NewDeviceLoginVerify"));

        await(() -> Ui.sessionUser() != null);
        assertEquals(user.id, Ui.sessionUser().id);
        Intent main = Ui.started(activity);
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup();
        // After the main tabs start, the stub must record at least one connection for the user.
        await(() -> !StubServer.shared().connsOf(user).isEmpty());
        // The tab activity is taken through pause, stop and destroy in lifecycle order before the
        // test ends.
        tabs.pause().stop().destroy();
    }

    @Test(timeout = 120000)
    public void wrongPasswordShowsTheServersErrorAndTheRightOneThenLogsIn() {
        String email = Ui.email("wrong");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        // A wrong password gets the server's WRONG_PASSWORD text and no session.
        LoginPasswordActivity activity = enter(email, "Other0ne!x");
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.WRONG_PASSWORD);
        await(() -> error.equals(Ui.snackbar()));
        assertNull(Ui.sessionUser());

        // The same screen again, with the right password: the Turnstile check sends this one.
        ((TextInputLayout) activity.findViewById(ResourceIds.til_password)).setText(Ui.PASSWORD);
        activity.findViewById(ResourceIds.tv_login).performClick();
        Ui.passTurnstile();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        Ui.dialog(PinInputDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(email, "NewDeviceLoginVerify"));
        await(() -> Ui.sessionUser() != null);
        assertEquals(user.id, Ui.sessionUser().id);
    }

    @Test(timeout = 120000)
    public void authenticatorCodeIsCheckedToo() {
        String email = Ui.email("totp");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        String secret = "JBFHX9CSUMMI2IFV";
        Ui.accounts().profile(user).totpSecret = secret;
        enter(email, Ui.PASSWORD);
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        PinInputDialog dialog = Ui.dialog(PinInputDialog.class);
        dialog.firstCodeInput.setText(Ui.accounts().lastCode(email, "NewDeviceLoginVerify"));
        // The emailed code is right but the authenticator code is not.
        dialog.secondCodeInput.setText(Ui.totp(secret).equals("000000") ? "111111" : "000000");
        // A refused authenticator code (100004) empties only that code's field.
        await(() -> dialog.code2.isEmpty());
        // The emailed code keeps all 6 digits, so only the authenticator code has to be typed
        // again.
        assertEquals(6, dialog.code1.length());
        assertNull(Ui.sessionUser());

        // Setting the right authenticator code sends the login again, together with the emailed
        // code that was kept.
        dialog.secondCodeInput.setText(Ui.totp(secret));
        await(() -> Ui.sessionUser() != null);
        assertEquals(user.id, Ui.sessionUser().id);
    }

    /** Turnstile closed unsolved, then a login whose Play Services captcha passes: that login is sent. */
    @Test(timeout = 120000)
    public void aLoginAfterTurnstileWasClosedIsSent() throws Exception {
        String email = Ui.email("closed");
        Ui.state().createUser(email, Ui.PASSWORD);
        LoginPasswordActivity activity = passwordScreen(email);
        ((TextInputLayout) activity.findViewById(ResourceIds.til_password)).setText(Ui.PASSWORD);
        activity.findViewById(ResourceIds.tv_login).performClick();
        await(() -> Ui.dialog(TurnstileDialog.class) != null);
        // Cancelling leaves the Turnstile check unsolved.
        Ui.dialog(TurnstileDialog.class).cancel();

        // Play Services' captcha answering this time (its stand-in here has no Play Services).
        Field captcha = LoginPasswordActivity.class.getDeclaredField("authManager");
        captcha.setAccessible(true);
        captcha.set(activity, new MRTDDocumentService(activity) {
            @Override
            public void verify(String action, ResultCallback callback) {
                // Reports success with a token, so the next login click gets past the captcha
                // step.
                callback.onSuccess(0, "recaptcha-token");
            }
        });
        // The PIN dialog appearing shows that this second login reached the server.
        activity.findViewById(ResourceIds.tv_login).performClick();
        await(() -> Ui.dialog(PinInputDialog.class) != null);
    }

    /** After a login through Turnstile, a resend whose captcha times out goes through Turnstile too and restarts the code's countdown. */
    @Test(timeout = 120000)
    public void aResendThroughTurnstileAfterATurnstileLoginRestartsTheCountdown() throws Exception {
        String email = Ui.email("resend");
        Ui.state().createUser(email, Ui.PASSWORD);
        LoginPasswordActivity activity = enter(email, Ui.PASSWORD);
        await(() -> Ui.dialog(PinInputDialog.class) != null);
        PinInputDialog dialog = Ui.dialog(PinInputDialog.class);

        // Play Services' captcha not answering this time, so the resend falls back to Turnstile after 20 s.
        Field captcha = LoginPasswordActivity.class.getDeclaredField("authManager");
        captcha.setAccessible(true);
        // This verify never calls back, so the resend has to fall back to Turnstile.
        captcha.set(activity, new MRTDDocumentService(activity) {
            @Override
            public void verify(String action, ResultCallback callback) {
            }
        });
        // Zeroing the countdown lets the resend button enable without waiting the real interval.
        dialog.countdownSeconds = 0;
        await(() -> dialog.resendButton.isEnabled());
        // Records the outbox size before the resend, so the new mail is the entry at index sent.
        int sent = Ui.accounts().outbox.size();
        dialog.resendButton.performClick();
        // Advances the main looper by 21 s, one second past the fallback delay, before Turnstile
        // is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Ui.passTurnstile();
        // The outbox must grow and the resend button must be disabled again, which shows the
        // countdown restarted.
        await(() -> Ui.accounts().outbox.size() > sent && !dialog.resendButton.isEnabled());
        // The resent code went to the same email.
        assertEquals(email, Ui.accounts().outbox.get(sent).email);
    }
}
