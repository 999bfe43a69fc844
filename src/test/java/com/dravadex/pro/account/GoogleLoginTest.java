/*
 * Drives Google login from LoginActivity's Google button. An unknown email gets a new account that
 * is linked and logged in, and MainTabActivity opens. An email that already has an unlinked
 * account goes to BindVerificationActivity, where its password links it and logs that same user
 * in.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.pro.ui.login_sign.BindVerificationActivity;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.State;

/** Google login through the sign-in stand-in, whose account is google.user@example.com. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
    /**
     * Both tests find or create the stub user with this email, so each test first puts that user
     * into the state it needs.
     */
    private static final String GOOGLE_EMAIL = "google.user@example.com";

    /**
     * Runs before each test, so neither depends on the framework credential service.
     */
    @Before
    public void noFrameworkCredentialService() {
        Ui.withoutFrameworkCredentialService();
    }

    /**
     * Logs out, taps the Google button, and returns the Intent that the tap started. That is
     * MainTabActivity for a new account and BindVerificationActivity for an existing unlinked one.
     */
    private Intent googleLogin() {
        Ui.loggedOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ResourceIds.googleLogin).performClick();
        return Ui.started(login);
    }

    @Test(timeout = 120000)
    public void newGoogleAccountIsCreatedAndLoggedIn() {
        // A user left from the other test would send this login down the bind path, so it is
        // removed first.
        State.User old = Ui.state().findUserByEmail(GOOGLE_EMAIL);
        if (old != null) {
            Ui.state().users.remove(old.id);
        }
        Intent next = googleLogin();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        await(() -> Ui.sessionUser() != null);
        State.User user = Ui.sessionUser();
        assertEquals(GOOGLE_EMAIL, user.email);
        assertTrue(Ui.accounts().profile(user).googleLinked);
    }

    @Test(timeout = 120000)
    public void existingAccountIsBoundWithItsPassword() {
        // Makes sure the user exists with the known password, is not yet linked and has no
        // authenticator. Binding then needs only the password.
        State.User user = Ui.state().findUserByEmail(GOOGLE_EMAIL);
        if (user == null) {
            user = Ui.state().createUser(GOOGLE_EMAIL, Ui.PASSWORD);
        }
        user.password = Ui.PASSWORD;
        Ui.accounts().profile(user).googleLinked = false;
        Ui.accounts().profile(user).totpSecret = null;

        Intent next = googleLogin();
        assertEquals(BindVerificationActivity.class.getName(), next.getComponent().getClassName());
        BindVerificationActivity bind = Robolectric.buildActivity(BindVerificationActivity.class, next).setup().get();
        ((TextInputLayout) bind.findViewById(ResourceIds.inputLayout)).setText(Ui.PASSWORD);
        bind.findViewById(ResourceIds.submitButton).performClick();

        await(() -> Ui.sessionUser() != null);
        // The session must belong to the existing user, not a newly created one.
        assertEquals(user.id, Ui.sessionUser().id);
        assertTrue(Ui.accounts().profile(user).googleLinked);
        assertEquals(MainTabActivity.class.getName(), Ui.started(bind).getComponent().getClassName());
    }
}
