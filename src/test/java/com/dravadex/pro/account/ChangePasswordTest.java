/*
 * Changes the password through ChangePasswordActivity with an emailed code. A correct old password
 * stores the new one in the stub user, ends the user's sessions and starts LoginActivity. A wrong
 * old password shows the server's error text and leaves the stored password unchanged.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.setting.account.ChangePasswordActivity;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.AccountRoutes;
import stub.ShadowCryptoKeys;
import stub.State;
import stub.StubServer;

/**
 * ShadowCryptoKeys is installed as a Robolectric shadow for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCryptoKeys.class)
public class ChangePasswordTest {
    /**
     * Differs from Ui.PASSWORD, so a stored password still equal to Ui.PASSWORD shows the change
     * did not happen.
     */
    private static final String NEW_PASSWORD = "An0ther-Pass";

    /**
     * The code is requested first and awaited, because the code field is filled from the stub
     * outbox. The old, new and confirmation passwords and the code are then entered and confirm is
     * clicked. The caller awaits the result.
     */
    private ChangePasswordActivity submit(State.User user, String oldPassword) {
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        activity.findViewById(R.id.send_code_view).performClick();
        await(() -> Ui.accounts().lastCode(user.email, "ChangePassword") != null);
        ((TextInputLayout) activity.findViewById(R.id.account_layout)).setText(oldPassword);
        ((TextInputLayout) activity.findViewById(R.id.password_layout)).setText(NEW_PASSWORD);
        ((TextInputLayout) activity.findViewById(R.id.confirm_password_layout)).setText(NEW_PASSWORD);
        ((EditText) activity.findViewById(R.id.edt_code)).setText(Ui.accounts().lastCode(user.email, "ChangePassword"));
        activity.findViewById(R.id.confirm_view).performClick();
        return activity;
    }

    @Test(timeout = 120000)
    public void emailedCodeChangesThePasswordAndEndsTheSessions() {
        State.User user = Ui.logIn(Ui.email("chpw"));
        ChangePasswordActivity activity = submit(user, Ui.PASSWORD);
        // The stub user record is changed in place, so polling user.password sees the update.
        await(() -> NEW_PASSWORD.equals(user.password));
        await(() -> !Ui.state().sessions.containsValue(user.id));
        assertEquals(LoginActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }

    @Test(timeout = 120000)
    public void wrongOldPasswordShowsTheServersError() {
        State.User user = Ui.logIn(Ui.email("chpwold"));
        submit(user, "Wr0ng-Passwd");
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.OLD_PASSWORD_WRONG);
        await(() -> error.equals(Ui.snackbar()));
        // After the refusal the stored password is still the one the user logged in with.
        assertEquals(Ui.PASSWORD, user.password);
    }
}
