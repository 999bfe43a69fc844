/*
 * Binds and unbinds a Google Authenticator secret through the stub account. Binding shows a
 * server-issued secret, rejects a wrong code, and then takes the right code plus an emailed
 * OtpBind code. After that the profile holds the secret and LoginActivity is started. Unbinding
 * goes through SecurityCheckActivity with an emailed OtpUnbind code and an authenticator code, and
 * afterwards the profile's secret is null.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.setting.account.GoogleAuthSettingActivity;
import com.dravadex.pro.ui.setting.account.SecurityCheckActivity;
import com.dravadex.pro.view.VerificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthenticatorTest {

    @Test(timeout = 120000)
    public void shownSecretIsBoundWithItsCodeAndTheEmailedCode() {
        State.User user = Ui.logIn(Ui.email("bindga"));
        GoogleAuthSettingActivity activity = Robolectric.buildActivity(GoogleAuthSettingActivity.class).setup().get();
        // The secret arrives from the server after startup; the test waits for it and reuses it to
        // derive codes.
        await(() -> activity.secretText.getText().length() > 0);
        String secret = activity.secretText.getText().toString();

        // A code that cannot be the current one: 000000, unless that is current, in which case
        // 111111.
        activity.codeInput.setText(Ui.totp(secret).equals("000000") ? "111111" : "000000");
        Ui.click(activity.verifyButton);
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.TOTP_FAILED);
        await(() -> error.equals(Ui.snackbar()));

        activity.codeInput.setText(Ui.totp(secret));
        Ui.click(activity.verifyButton);
        // The correct code opens a VerificationDialog that still needs the emailed OtpBind code.
        // Filling that field is what sends it.
        await(() -> Ui.dialog(VerificationDialog.class) != null);
        Ui.dialog(VerificationDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(user.email, "OtpBind"));
        await(() -> Ui.accounts().profile(user).totpBound());
        assertEquals(secret, Ui.accounts().profile(user).totpSecret);
        // A successful bind ends with the login screen being started.
        assertEquals(LoginActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
    }

    @Test(timeout = 120000)
    public void emailedAndAuthenticatorCodesUnbindIt() {
        State.User user = Ui.logIn(Ui.email("unbindga"));
        String secret = "JBFHX9CSUMMI2IFV";
        Ui.accounts().profile(user).totpSecret = secret;
        // The two extras choose what the check screen does. With 7 and 3 it sends an OtpUnbind
        // email code on its own, which the next await waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityCheckActivity.class)
                .putExtra(SecurityCheckActivity.KEY_CHOOSE_TYPE, 7).putExtra(SecurityCheckActivity.KEY_CODE_TYPE, 3);
        SecurityCheckActivity check = Robolectric.buildActivity(SecurityCheckActivity.class, intent).setup().get();
        await(() -> Ui.accounts().lastCode(user.email, "OtpUnbind") != null);
        ((EditText) check.findViewById(ResourceIds.et_first_code)).setText(Ui.accounts().lastCode(user.email, "OtpUnbind"));
        ((EditText) check.findViewById(ResourceIds.et_second_code)).setText(Ui.totp(secret));
        // Both codes are entered before the confirm click.
        check.findViewById(ResourceIds.tv_confirm).performClick();
        await(() -> !Ui.accounts().profile(user).totpBound());
        // Unbinding clears the stored secret, not just a flag.
        assertNull(Ui.accounts().profile(user).totpSecret);
    }
}
