package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AccountRoutes;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    /** Network from the address, the amount less the fee, the confirm page, and the code mailed for it. */
    @Test(timeout = 120000)
    public void withdrawWithMailedCode() {
        State.User user = WalletTesting.loginWithBalances("USDT", 500);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("currency", "USDT");
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        assertTrue(WalletTesting.waitFor(() -> page.chainSettingItems != null));

        page.addressInput.setText(ADDRESS);
        page.addressInput.requestFocus();
        page.addressInput.clearFocus();
        assertEquals("ERC20", page.chainNameText.getText().toString());
        page.amountInput.setText("100");
        assertEquals("4", page.feeText.getText().toString());
        assertEquals("96", page.receiveText.getText().toString());

        page.submitButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> page.confirmPage.getVisibility() == View.VISIBLE));
        page.confirmButton.performClick();

        // Confirming checks the withdrawal on the server, which then mails the code for it.
        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw") != null;
            }
        }));
        synchronized (WalletTesting.state()) {
            assertEquals(500, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
        }
    }
}
