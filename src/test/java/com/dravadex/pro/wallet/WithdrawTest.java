/*
 * Drives USDT withdrawals through the withdraw screen and checks each step against the account and
 * wallet routes held in WalletTesting.state(). openWithAddress is the shared start: it opens the
 * screen, waits for the networks and enters ADDRESS. The long test follows one withdrawal through
 * confirm, the two-code dialog and the result screen, then saves the address to the book. It then
 * sends a second withdrawal to that saved address. The short test checks amounts typed with a
 * decimal comma.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithDrawSuccessActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.ui.setting.account.WithdrawalAddressActivity;
import com.dravadex.pro.view.VerificationDialog;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialog.AddressSelectDialog;
import app.resources.ResourceIds;
import app.resources.StringRes;
import stub.AccountRoutes;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    /** Opens the USDT withdrawal with ADDRESS entered and the field left, once the networks are loaded. */
    static WithdrawActivity openWithAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("currency", "USDT");
        WithdrawActivity page = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // The address is entered only after the networks have loaded, so the network can be chosen
        // from it.
        assertTrue(WalletTesting.waitFor(() -> page.chainSettingItems != null));

        page.addressInput.setText(ADDRESS);
        // Focusing and then clearing focus imitates leaving the field; after this the screen shows
        // the ERC20 network without any pick.
        page.addressInput.requestFocus();
        page.addressInput.clearFocus();
        return page;
    }

    /**
     * Network from the address, the amount less the fee, the confirm page, the code mailed for it,
     * then the code dialog takes the mailed code and the authenticator's, and the server holds the
     * withdrawal. The result screen's "Add to address book" form then saves the new address into
     * the book, and the withdraw screen lists it among the recent addresses.
     */
    @Test(timeout = 120000)
    public void withdrawWithMailedCode() {
        State.User user = WalletTesting.loginWithBalances("USDT", 500);
        // The profile gets an authenticator secret, from which the dialog's second code is
        // computed below.
        String secret = "JBFHX9CSUMMI2IFV";
        synchronized (WalletTesting.state()) {
            AccountRoutes.of(WalletTesting.state()).profile(user).totpSecret = secret;
        }
        WithdrawActivity page = openWithAddress();
        assertEquals("ERC20", page.chainNameText.getText().toString());
        page.amountInput.setText("100");
        // For an amount of 100, the fee is 4 and the receive amount is 96, so the fee comes out of
        // the amount.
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
        String code;
        synchronized (WalletTesting.state()) {
            // Confirming only mailed the code; the full 500 is still available at this point.
            assertEquals(500, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
            code = AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw");
        }

        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VerificationDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        VerificationDialog dialog = (VerificationDialog) ShadowDialog.getLatestDialog();
        dialog.firstCodeInput.setText(code);
        // AccountRoutes.totp derives the current authenticator code from the secret and the clock.
        dialog.secondCodeInput.setText(AccountRoutes.totp(secret, System.currentTimeMillis()));
        dialog.submitButton.performClick();

        JSONObject withdrawal = WalletTesting.heldWithdrawal(user);
        assertTrue(withdrawal != null);
        assertEquals(ADDRESS, withdrawal.optString("address"));
        // The recorded amount is the 96 that arrives, not the 100 typed.
        assertEquals(96, withdrawal.optDouble("amount"), 1e-9);
        synchronized (WalletTesting.state()) {
            // 500 - 100 = 400: the balance loses the full typed amount, fee included.
            assertEquals(400, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
        }

        assertTrue(WalletTesting.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null));
        WithDrawSuccessActivity result = Robolectric.buildActivity(WithDrawSuccessActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        result.findViewById(ResourceIds.tv_add_address_book).performClick();
        Intent started = shadowOf(result).getNextStartedActivity();
        // The result screen's add-to-book link must open AddAddressActivity.
        assertEquals(AddAddressActivity.class.getName(), started.getComponent().getClassName());
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, started).setup().get();
        // The form is submitted without typing anything, so the saved address and chain ("ETH")
        // must come prefilled from the withdrawal.
        form.findViewById(ResourceIds.tv_submit).performClick();
        // The book list is fetched once and afterwards read only while holding the state's
        // monitor.
        List<JSONObject> book = AccountRoutes.of(WalletTesting.state()).profile(user).addresses;
        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return book.size() == 1;
            }
        }));
        synchronized (WalletTesting.state()) {
            assertEquals(ADDRESS, book.get(0).optString("address"));
            // The book stores the chain as "ETH", though the withdraw screen names the network
            // "ERC20".
            assertEquals("ETH", book.get(0).optString("chain"));
        }
        // Saving closes the form.
        assertTrue(WalletTesting.waitFor(form::isFinishing));

        WithdrawalAddressActivity list = Robolectric.buildActivity(WithdrawalAddressActivity.class).setup().get();
        // The address list screen must come to show exactly the one saved entry.
        assertTrue(WalletTesting.waitFor(() -> list.addresses.size() == 1));
        assertEquals(ADDRESS, list.addresses.get(0).address);

        // A fresh withdraw screen built from the same intent should now list ADDRESS as a recent
        // address.
        WithdrawActivity again = Robolectric.buildActivity(WithdrawActivity.class, page.getIntent()).setup().get();
        assertTrue(WalletTesting.waitFor(() -> again.recentAddressList != null && !again.recentAddressList.isEmpty()));
        AddressData.AddressItem recent = again.recentAddressList.get(0);
        assertEquals(ADDRESS, recent.address);
        synchronized (WalletTesting.state()) {
            // The recent entry's ID is the addressID recorded on the first withdrawal.
            assertEquals(withdrawal.optInt("addressID"), recent.ID);
        }

        // The picker's book tab lists the saved address; its row fills in the address and the
        // network, and the withdrawal to it goes through (a new code is mailed for it).
        assertTrue(WalletTesting.waitFor(() -> again.chainSettingItems != null && again.addressList != null && !again.addressList.isEmpty()));
        again.addressPickIcon.performClick();
        AddressSelectDialog picker = (AddressSelectDialog) ShadowDialog.getLatestDialog();
        // Child 0 of tabLayout holds the tab views. Each tab whose texts include the
        // withdraw-address title is clicked.
        ViewGroup tabs = (ViewGroup) picker.tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (WalletTesting.allTexts(tabs.getChildAt(i)).contains(again.getString(StringRes.tab_withdraw_address))) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The book list counts as shown once its RecyclerView is attached to the window.
        assertTrue(WalletTesting.waitFor(() -> picker.withdrawRecycler.isAttachedToWindow()));
        assertTrue(WalletTesting.rows(picker.withdrawRecycler).toString(), WalletTesting.rows(picker.withdrawRecycler).get(0).contains(ADDRESS));
        picker.withdrawRecycler.getChildAt(0).findViewById(ResourceIds.layout_item).performClick();
        assertTrue(WalletTesting.waitFor(() -> ADDRESS.equals(again.addressInput.getText().toString())));
        // Picking from the book sets the network as well as the address.
        assertEquals("ERC20", again.chainNameText.getText().toString());

        again.amountInput.setText("50");
        again.submitButton.performClick();
        assertTrue(WalletTesting.waitFor(() -> again.confirmPage.getVisibility() == View.VISIBLE));
        again.confirmButton.performClick();
        // The first code is kept in code; a different latest code shows that a new one was mailed
        // for this withdrawal.
        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return !code.equals(AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw"));
            }
        }));
        // The earlier dialog may still be the latest one, so the wait requires a different
        // VerificationDialog that is showing.
        assertTrue(WalletTesting.waitFor(() -> ShadowDialog.getLatestDialog() != dialog
                && ShadowDialog.getLatestDialog() instanceof VerificationDialog && ShadowDialog.getLatestDialog().isShowing()));
        VerificationDialog second = (VerificationDialog) ShadowDialog.getLatestDialog();
        synchronized (WalletTesting.state()) {
            // The second withdrawal needs the newly mailed code, which is read under the state
            // lock.
            second.firstCodeInput.setText(AccountRoutes.of(WalletTesting.state()).lastCode(user.email, "Withdraw"));
        }
        second.secondCodeInput.setText(AccountRoutes.totp(secret, System.currentTimeMillis()));
        second.submitButton.performClick();
        // Like the book, this list is fetched once and read under the lock.
        List<JSONObject> withdrawals = WalletRoutes.Records.of(WalletTesting.state()).user(user).withdrawals;
        assertTrue(WalletTesting.waitFor(() -> {
            synchronized (WalletTesting.state()) {
                return withdrawals.size() == 2;
            }
        }));
        synchronized (WalletTesting.state()) {
            assertEquals(ADDRESS, withdrawals.get(0).optString("address"));
            // The withdrawal at index 0 must carry the book entry's ID as its addressID.
            assertEquals(book.get(0).optInt("ID"), withdrawals.get(0).optInt("addressID"));
            // 400 - 50 = 350 after the second withdrawal.
            assertEquals(350, WalletRoutes.Balances.of(WalletTesting.state()).of(user, "spot", "USDT").available(), 1e-9);
        }

        // The record of the withdrawal to the book address offers no "add to address book".
        assertTrue(WalletTesting.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null));
        WithDrawSuccessActivity done = Robolectric.buildActivity(WithDrawSuccessActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        RecyclerView history = done.findViewById(ResourceIds.rv_history);
        // Opening the "Processing" row of the result screen's history leads to the record details.
        assertTrue(WalletTesting.rows(history).toString(), WalletTesting.waitFor(() -> WalletTesting.clickRow(history, "Processing")));
        FundsDetailedActivity detail = Robolectric.buildActivity(FundsDetailedActivity.class,
                shadowOf(done).getNextStartedActivity()).setup().get();
        assertTrue(WalletTesting.waitFor(() -> detail.findViewById(R.id.pending_button).getVisibility() == View.VISIBLE));
        // Once the details have loaded (pending button visible), the add-address button must be
        // GONE for this book-address withdrawal.
        assertEquals(View.GONE, detail.findViewById(R.id.add_address_button).getVisibility());
    }

    /** An amount typed with a decimal comma is charged the same fee as with a point and reaches the confirm page. */
    @Test(timeout = 120000)
    public void commaAmountGetsFeeAndReceive() {
        WalletTesting.loginWithBalances("USDT", 500);
        WithdrawActivity page = openWithAddress();
        // The comma is read as a decimal point, giving 100.5, so the receive amount is 100.5 - 4 =
        // 96.5 with the same fee of 4.
        page.amountInput.setText("100,5");
        assertEquals("4", page.feeText.getText().toString());
        assertEquals("96.5", page.receiveText.getText().toString());

        page.submitButton.performClick();
        // The comma amount also passes submit validation and opens the confirm page.
        assertTrue(WalletTesting.waitFor(() -> page.confirmPage.getVisibility() == View.VISIBLE));
    }
}
