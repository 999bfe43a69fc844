/*
 * Drives the withdrawal-limit screen under Robolectric against the stub account routes. The first
 * test enters new daily and monthly limits, answers the verification dialog with an authenticator
 * code and reads the saved values back from the stub profile. The second enters a daily limit
 * above the monthly one and checks that the screen refuses it with a snackbar while the stored
 * daily limit stays at the stub's default. Each test logs in before it builds the activity.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.setting.account.ChangeLimitActivity;
import com.dravadex.pro.view.VerificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.StringIds;
import stub.AccountRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class WithdrawLimitsTest {
    /**
     * The profile is given this secret and the same value feeds Ui.totp, so the typed code comes
     * from the secret the profile holds.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    @Test(timeout = 120000)
    public void newLimitsAreSavedWithTheAuthenticatorCode() {
        State.User user = Ui.logIn(Ui.email("limits"));
        AccountRoutes.Profile profile = Ui.accounts().profile(user);
        profile.totpSecret = SECRET;
        // Seeding 250 as used gives the await below something to wait for: the daily-used text
        // only contains "250.0/" once the screen has shown this profile.
        profile.dailyUsedAmount = 250;
        ChangeLimitActivity activity = Robolectric.buildActivity(ChangeLimitActivity.class).setup().get();
        await(() -> activity.dailyUsedText.getText().toString().contains("250.0/"));

        activity.dailyLimitInput.setText("5000");
        activity.monthlyLimitInput.setText("60000");
        activity.confirmButton.performClick();
        // Only the second, authenticator, code input of the dialog is filled here.
        Ui.dialog(VerificationDialog.class).secondCodeInput.setText(Ui.totp(SECRET));
        // The activity finishing marks the end of the save, so the stub profile is read only after
        // it.
        await(activity::isFinishing);
        assertEquals(5000, profile.dailyWithdrawAmount, 0);
        assertEquals(60000, profile.monthlyWithdrawAmount, 0);
    }

    @Test(timeout = 120000)
    public void dailyAboveMonthlyIsRefusedOnTheScreen() {
        State.User user = Ui.logIn(Ui.email("limitsbad"));
        ChangeLimitActivity activity = Robolectric.buildActivity(ChangeLimitActivity.class).setup().get();
        activity.dailyLimitInput.setText("7000");
        // With 7000 daily against 6000 monthly, the daily limit is above the monthly one.
        activity.monthlyLimitInput.setText("6000");
        activity.confirmButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(StringIds.w6), Ui.snackbar());
        // The stored daily limit still equals DAILY_MAX, so the refused limits did not reach the
        // profile.
        assertEquals(AccountRoutes.DAILY_MAX, Ui.accounts().profile(user).dailyWithdrawAmount, 0);
    }
}
