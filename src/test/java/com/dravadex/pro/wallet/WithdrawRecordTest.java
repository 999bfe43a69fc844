/*
 * Creates a withdrawal directly through WalletTesting's request helper, shows it on the result
 * screen and cancels it from the record details. The steps run in a fixed order: request the
 * mailed code, read it from the account routes, create the withdrawal with it, open the result
 * screen from the create response, follow its history row to the details, then confirm the cancel
 * dialog. Every read of WalletTesting.state() here holds that object's monitor.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithDrawSuccessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import stub.AccountRoutes;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class WithdrawRecordTest {
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    /** The result screen shows the withdrawal and lists it; its record details cancel it on the server. */
    @Test(timeout = 120000)
    public void resultDetailsAndCancel() {
        State.User user = WalletTesting.loginWithBalances("USDT", 300);
        // The create call below needs an email code, so the "Withdraw" code is requested first. An
        // amount of 46 plus a fee of 4 gives the 50 shown later.
        WalletTesting.post("/service-spot/withdraws/send-withdraw-email",
                "{\"currencyCode\":6,\"withdrawAddress\":\"" + ADDRESS + "\",\"amount\":\"46\",\"fee\":\"4\"}");
        String code;
        synchronized (WalletTesting.state()) {
            // lastCode gives the mailed "Withdraw" code, which the create request sends back as
            // emailCode.
            code = AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw");
        }
        JSONObject created = WalletTesting.post("/service-spot/withdraws/v2/create-withdraw", "{\"currencyCode\":6,\"chainID\":2,"
                + "\"amount\":\"46\",\"fee\":\"4\",\"verifyTag\":false,\"emailCode\":\"" + code + "\",\"otpCode\":\"123456\"}");

        // The result screen reads the create response, as a JSON string, from the
        // "WithdrawSuccessData" extra; "isBook" is passed as false.
        Intent result = new Intent(RuntimeEnvironment.getApplication(), WithDrawSuccessActivity.class)
                .putExtra("WithdrawSuccessData", created.toString()).putExtra("isBook", false);
        WithDrawSuccessActivity page = Robolectric.buildActivity(WithDrawSuccessActivity.class, result).setup().get();
        // Expects 50: the 46 sent plus the 4 fee.
        assertEquals("50", ((TextView) page.findViewById(ResourceIds.tv_amount)).getText().toString());
        assertEquals(ADDRESS, ((TextView) page.findViewById(ResourceIds.tv_address)).getText().toString());
        RecyclerView history = page.findViewById(ResourceIds.rv_history);
        // waitFor keeps trying to click the history row marked "Processing" until the list has
        // loaded; the rows go into the failure message.
        assertTrue(WalletTesting.rows(history).toString(), WalletTesting.waitFor(() -> WalletTesting.clickRow(history, "Processing")));

        // Clicking the row started the record details, whose intent builds that activity here.
        Intent details = shadowOf(page).getNextStartedActivity();
        FundsDetailedActivity detail = Robolectric.buildActivity(FundsDetailedActivity.class, details).setup().get();
        View cancel = detail.findViewById(R.id.pending_button);
        // The test waits until the cancel button is visible before clicking it.
        assertTrue(WalletTesting.waitFor(() -> cancel.getVisibility() == View.VISIBLE));
        cancel.performClick();
        WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Host.pass(400); // past the dialog buttons' click debounce
        // Host.button finds the "Confirm" button in the dialog's views; if it is missing, the
        // assertion below reports all the dialog's texts.
        View confirm = Host.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm");
        assertTrue(WalletTesting.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(), confirm != null);
        confirm.performClick();

        // Polls until the user's first recorded withdrawal has status "Cancelled".
        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return "Cancelled".equals(WalletRoutes.Records.of(WalletTesting.state()).user(user).withdrawals.get(0).optString("status"));
            }
        }));
        synchronized (WalletTesting.state()) {
            // After cancelling, the whole 300 is available again, fee included.
            assertEquals(300, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
        }
    }
}
