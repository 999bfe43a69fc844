/*
 * Withdraws 100 USDT from an account whose server profile has a passkey added directly. The
 * framework credential service is marked unavailable, so the credentials library takes the Play
 * Services route. The test fills in the address and amount, submits, and confirms on the confirm
 * page. It then checks that the server holds a withdrawal to that address with an amount of 96,
 * and that no Withdraw code was recorded for the user's email.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import stub.AccountRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class WithdrawPasskeyTest {
    /**
     * The address typed into the form, and compared with the one in the held record.
     */
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";
    /** The credential id of the passkey that the credential stand-in answers with. */
    private static final String STAND_IN_PASSKEY_ID = "c3RhbmQtaW4tcGFzc2tleQ";

    /** A user with a passkey confirms the withdrawal with it instead of a mailed code. */
    @Test(timeout = 120000)
    public void withdrawConfirmedByPasskey() {
        // No framework credential provider under Robolectric: androidx.credentials uses Play Services'.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // 500 USDT in spot, enough for the 100 withdrawn.
        State.User user = WalletTesting.loginWithBalances("USDT", 500);
        AccountRoutes.Passkey key = new AccountRoutes.Passkey();
        synchronized (WalletTesting.state()) {
            // Adding the user id to 9000 keeps passkey ids distinct between accounts created in
            // one run.
            key.id = 9000 + user.id;
            key.credentialId = STAND_IN_PASSKEY_ID;
            key.displayName = "Phone";
            // Added under the state lock to the user's profile, where the server keeps the
            // account's passkeys.
            AccountRoutes.of(WalletTesting.state()).profile(user).passkeys.add(key);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("currency", "USDT");
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // A non-null chainSettingItems is the sign that the page has loaded its networks.
        assertTrue(WalletTesting.waitFor(() -> page.chainSettingItems != null));

        page.addressInput.setText(ADDRESS);
        // Focus is given and then removed, so anything the page runs when the address field loses
        // focus runs as after real typing.
        page.addressInput.requestFocus();
        page.addressInput.clearFocus();
        page.amountInput.setText("100");
        page.submitButton.performClick();
        // The confirm button is clicked only once the confirm page shows.
        assertTrue(WalletTesting.waitFor(() -> page.confirmPage.getVisibility() == View.VISIBLE));
        page.confirmButton.performClick();

        // Waits for the first withdrawal the server holds for the user; null if none arrives
        // within the wait.
        JSONObject withdrawal = WalletTesting.heldWithdrawal(user);
        assertTrue(withdrawal != null);
        assertEquals(ADDRESS, withdrawal.optString("address"));
        // 100 was typed, but the held record must carry 96, 4 less.
        assertEquals(96, withdrawal.optDouble("amount"), 1e-9);
        synchronized (WalletTesting.state()) {
            // No Withdraw code was recorded for the email, so the passkey alone confirmed the
            // withdrawal.
            assertEquals(null, AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw"));
        }
    }
}
