/*
 * Drives the buy-crypto page from start to finish. It waits for the page's channel data, types a
 * fiat amount and lets the page fill in the crypto amount, then confirms in the dialog. It checks
 * both that the payment page opens and that the stub server stored the order.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyConfirmDialog;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class BuyCryptoTest {

    /** Buying USDT for a fiat amount: the channel quotes the crypto side, confirming places the order and opens its payment page. */
    @Test(timeout = 120000)
    public void quoteAndPlaceBuyOrder() {
        State.User user = WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyCryptoActivity.class).putExtra("currency", "USDT");
        BuyCryptoActivity page = Robolectric.buildActivity(BuyCryptoActivity.class, intent).setup().get();
        // Input is typed only after the channel and its configs have loaded.
        assertTrue(WalletTesting.waitFor(() -> page.buyChannel != null && page.channelConfigs != null));
        // About 100 USD in the page's fiat.
        long amount = Math.round(100 * WalletTesting.state().market.fiats.get(page.fiatCode).perUsd);

        // Worked example: with perUsd at 7.2, the amount is round(720.0) = 720, typed into the
        // price field.
        page.cryptoTab.priceInput.setText(String.valueOf(amount));
        // The crypto amount filling in and the button turning on both follow from the page's quote
        // for that amount.
        assertTrue(WalletTesting.waitFor(() -> page.cryptoTab.amountInput.getText().length() > 0 && page.actionButton.isEnabled()));
        page.actionButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyConfirmDialog));
        BuyConfirmDialog dialog = (BuyConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ll_agreement).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();

        // The toast texts are the failure message, so a failed wait shows what the page reported.
        assertTrue(WalletTesting.toasts(), WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        assertEquals(WebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        synchronized (WalletTesting.state()) {
            // Read under the stub state's lock; fiatAmount is stored as a string and compared as a
            // number, within 1e-6.
            JSONObject order = WalletRoutes.Records.of(WalletTesting.state()).user(user).fiatOrders.get(0);
            assertEquals("Buy", order.optString("direction"));
            assertEquals("USDT", order.optString("crypto"));
            assertEquals(page.fiatCode, order.optString("fiat"));
            assertEquals(amount, Double.parseDouble(order.optString("fiatAmount")), 1e-6);
        }
    }
}
