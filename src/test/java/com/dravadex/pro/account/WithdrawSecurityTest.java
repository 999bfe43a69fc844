/*
 * Tests the address-book switch that SecurityCheckActivity changes after two codes are entered.
 * The helper check opens the activity with the same extras the account screen uses and waits until
 * the stub has recorded a code for the user's email under "WithdrawSecurityAddressBook". It then
 * types that code and the given authenticator code, presses confirm and returns the activity so
 * callers can await its finish. The tests use it to turn the switch on and off, to follow the
 * account tab's toggle, and to see a wrong authenticator code leave the switch off while the
 * stub's error text appears as a toast.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.account.SecurityCheckActivity;
import com.dravadex.pro.ui.setting.account.SettingAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import app.settings.SettingTabFragment;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

/** The address-book switch (SettingAccountFragment opens SecurityCheckActivity with type 5). */
@RunWith(RobolectricTestRunner.class)
public class WithdrawSecurityTest {
    private static final String SECRET = "JBFHX9CSUMMI2IFV";

    /**
     * The value of on becomes KEY_OPERATION, where true asks to turn the switch on and false asks
     * to turn it off. The otp value is typed as the second code, and the first code is always
     * taken from the stub.
     */
    private SecurityCheckActivity check(State.User user, boolean on, String otp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityCheckActivity.class)
                .putExtra(SecurityCheckActivity.KEY_CHOOSE_TYPE, 5).putExtra(SecurityCheckActivity.KEY_CODE_TYPE, 3)
                .putExtra(SecurityCheckActivity.KEY_OPERATION, on);
        SecurityCheckActivity check = Robolectric.buildActivity(SecurityCheckActivity.class, intent).setup().get();
        // The first code only exists once the stub has recorded one for this email and purpose, so
        // waiting keeps the field from being filled with null.
        await(() -> Ui.accounts().lastCode(user.email, "WithdrawSecurityAddressBook") != null);
        ((EditText) check.findViewById(ResourceIds.et_first_code)).setText(Ui.accounts().lastCode(user.email, "WithdrawSecurityAddressBook"));
        ((EditText) check.findViewById(ResourceIds.et_second_code)).setText(otp);
        check.findViewById(ResourceIds.tv_confirm).performClick();
        return check;
    }

    @Test(timeout = 120000)
    public void codesTurnTheAddressBookSwitchOnAndOff() {
        State.User user = Ui.logIn(Ui.email("switch"));
        AccountRoutes.Profile profile = Ui.accounts().profile(user);
        profile.totpSecret = SECRET;
        // Each call builds a fresh activity, and the off request starts only after the on activity
        // has finished.
        SecurityCheckActivity on = check(user, true, Ui.totp(SECRET));
        await(on::isFinishing);
        assertTrue(profile.addressBook);
        SecurityCheckActivity off = check(user, false, Ui.totp(SECRET));
        await(off::isFinishing);
        assertFalse(profile.addressBook);
    }

    /** After a switch the account tab's toggle asks for the opposite of the new state. */
    @Test(timeout = 120000)
    public void accountTabToggleFollowsTheSwitchJustMade() {
        State.User user = Ui.logIn(Ui.email("switchtab"));
        AccountRoutes.Profile profile = Ui.accounts().profile(user);
        profile.totpSecret = SECRET;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The account fragment is reached through the settings activity's first fragment, which is
        // cast to SettingTabFragment.
        SettingAccountFragment account = ((SettingTabFragment) settings.getSupportFragmentManager().getFragments().get(0)).accountFragment;
        // Waiting for totp == 1 and for a click listener on the toggle ensures that the click
        // below meets a loaded user whose authenticator is bound.
        await(() -> account.userInfo != null && account.userInfo.totp == 1
                && shadowOf(account.addressBookToggle).getOnClickListener() != null);

        Ui.click(account.addressBookToggle);
        // With the switch off, the toggle must start the check with KEY_OPERATION true; the
        // default of false makes a missing extra fail.
        assertTrue(Ui.started(settings).getBooleanExtra(SecurityCheckActivity.KEY_OPERATION, false));
        // Robolectric does not launch the started intent, so the check is run through the helper
        // and awaited here.
        await(check(user, true, Ui.totp(SECRET))::isFinishing);
        assertTrue(profile.addressBook);

        Ui.click(account.addressBookToggle);
        // Now that the switch is on, the toggle must ask to turn it off; the default of true makes
        // a missing extra fail.
        assertFalse(Ui.started(settings).getBooleanExtra(SecurityCheckActivity.KEY_OPERATION, true));
    }

    @Test(timeout = 120000)
    public void wrongAuthenticatorCodeLeavesTheSwitch() {
        State.User user = Ui.logIn(Ui.email("switchbad"));
        Ui.accounts().profile(user).totpSecret = SECRET;
        // The code always differs from the current one: when the real code is "000000", "111111"
        // is sent instead.
        check(user, true, Ui.totp(SECRET).equals("000000") ? "111111" : "000000");
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.TOTP_FAILED);
        // The toast must match the stub's error text for TOTP_FAILED exactly.
        await(() -> error.equals(Ui.toast()));
        // The switch stays false after the refused code.
        assertFalse(Ui.accounts().profile(user).addressBook);
    }
}
