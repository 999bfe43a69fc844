/*
 * Checks that an account holding a passkey can log in with it. The email typed on LoginActivity
 * leads to PasskeyLoginAuthActivity, which signs in without a password and then starts
 * MainTabActivity. The passkey is put straight into the server's profile under the credential id
 * that the credential provider answers with. The test also checks that the server records the
 * key's use. Before the test the framework credential service is switched off, so
 * androidx.credentials turns to the provider named in the manifest.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.PasskeyLoginAuthActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.input.TextInputLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.AccountRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PasskeyLoginTest {
    /** The credential id of the passkey that the credential stand-in answers with. */
    private static final String STAND_IN_PASSKEY_ID = "c3RhbmQtaW4tcGFzc2tleQ";

    @Before
    public void noFrameworkCredentialService() {
        Ui.withoutFrameworkCredentialService();
    }

    @Test(timeout = 120000)
    public void accountWithAPasskeyLogsInWithIt() {
        String email = Ui.email("passkey");
        State.User user = Ui.state().createUser(email, Ui.PASSWORD);
        AccountRoutes.Passkey key = new AccountRoutes.Passkey();
        // Offsetting by the user's id keeps ids apart between users: user 12 gets 9012.
        key.id = 9000 + user.id;
        // This must match the id the credential provider answers with for the server to find this
        // key on the profile.
        key.credentialId = STAND_IN_PASSKEY_ID;
        key.displayName = "Phone";
        Ui.accounts().profile(user).passkeys.add(key);

        // Drops any token an earlier test left, so the login screen starts with no session.
        Ui.loggedOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(ResourceIds.emailInput)).setText(email);
        login.findViewById(ResourceIds.actionButton).performClick();
        Intent next = Ui.started(login);
        assertEquals(PasskeyLoginAuthActivity.class.getName(), next.getComponent().getClassName());

        PasskeyLoginAuthActivity passkey = Robolectric.buildActivity(PasskeyLoginAuthActivity.class, next).setup().get();
        // Without Play Services' captcha the login goes on 1.2 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> Ui.sessionUser() != null);
        assertEquals(user.id, Ui.sessionUser().id);
        // A lastUsedTime above zero shows the server recorded this key's use, not only that a
        // session exists.
        assertTrue(key.lastUsedTime > 0);
        assertEquals(MainTabActivity.class.getName(), Ui.started(passkey).getComponent().getClassName());
    }
}
