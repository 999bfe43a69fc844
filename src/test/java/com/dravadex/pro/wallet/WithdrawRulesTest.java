/*
 * Checks the withdraw form's submit validation in sequence on one screen with a 500 USDT balance.
 * It submits an empty address, then an amount above the balance, then one below the network
 * minimum, and expects a message for each. None of these submits may reach the confirm page.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds2;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRulesTest {
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    /** Submit refuses a missing address, an amount over the balance and one below the network's minimum. */
    @Test(timeout = 120000)
    public void submitChecks() {
        WalletTesting.loginWithBalances("USDT", 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("currency", "USDT");
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        // Nothing is clicked until the networks (chainSettingItems) have loaded.
        assertTrue(WalletTesting.waitFor(() -> page.chainSettingItems != null));

        page.submitButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> WalletTesting.shows(root, page.getString(ResourceIds2.please_enter_address))));

        page.addressInput.setText(ADDRESS);
        // Gaining and then losing focus imitates the user leaving the address field, as
        // openWithAddress in WithdrawTest does.
        page.addressInput.requestFocus();
        page.addressInput.clearFocus();
        // 500.5 is just above the 500 balance.
        page.amountInput.setText("500.5");
        page.submitButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> WalletTesting.shows(root, page.getString(ResourceIds2.wallet_amount_error))));

        page.amountInput.setText("9");
        page.submitButton.performClick();
        // The expected text fills the message's two placeholders with 10 and 1000000, and 9 is
        // under the 10.
        String belowMin = String.format(page.getString(ResourceIds2.wallet_withdraw_min), "10", "1000000");
        assertTrue(WalletTesting.texts(root).toString(), WalletTesting.waitFor(() -> WalletTesting.shows(root, belowMin)));
        assertTrue(page.confirmPage.getVisibility() != View.VISIBLE);
    }
}
