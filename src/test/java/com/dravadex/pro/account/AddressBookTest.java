/*
 * Exercises the withdrawal-address screens under Robolectric against the stub server's in-memory
 * account state. Each test logs in a fresh user and either seeds an address row or types one in.
 * It then clicks through the list, the editor, the dialogs and the network picker. Success is
 * judged by what the stub profile's addresses list holds, not only by what the screen shows.
 * Ui.await polls a condition until it holds instead of asserting straight after a click. The list
 * screen starts the editor with an Intent, and the editor is built from that captured Intent.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.ui.setting.account.WithdrawalAddressActivity;
import com.dravadex.pro.view.VerificationDialog;
import com.dravadex.pro.view.base.CommonTopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialogs.OptionPickerSheet;
import app.resources.ResourceIds;
import dialog.ConfirmDialog;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test(timeout = 120000)
    public void savedAddressIsListedAndDeleted() {
        State.User user = Ui.logIn(Ui.email("book"));
        // The row ID is offset by the user's id, so each user's seeded row gets its own key: user
        // 5 gets 70005. Both timestamps are the current time.
        Ui.accounts().profile(user).addresses.add(StubServer.obj("ID", 70000 + user.id, "userID", user.id,
                "currency", "USDT", "currencyCode", 1, "chain", "TRC20", "network", "TRC20", "chainDisplayName", "TRON",
                "chainID", 1, "address", "TXk9bQ3mYy1r5n8sVuP2hZ7", "tag", "", "remark", "Cold wallet",
                "verifyTag", false, "binding", true, "isDelete", 0, "networkUnavailable", false,
                "createTime", System.currentTimeMillis(), "updateTime", System.currentTimeMillis()));

        // setup() drives the activity to resumed. Its address list fills only after loading, so
        // await waits for exactly the one seeded row.
        WithdrawalAddressActivity list = Robolectric.buildActivity(WithdrawalAddressActivity.class).setup().get();
        await(() -> list.addresses.size() == 1);
        assertEquals("TXk9bQ3mYy1r5n8sVuP2hZ7", list.addresses.get(0).address);

        RecyclerView rows = list.findViewById(com.dravadex.pro.R.id.rv_list);
        // Ui.row returns the recycler's view at position 0, the only row here.
        View row = Ui.row(rows, 0);
        row.findViewById(ResourceIds.editAction).performClick();
        // getNextStartedActivity returns the Intent the edit click started. The editor below is
        // built from it, so it opens on this row.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());

        // In the editor the top bar's right icon is the delete action. Clicking it asks for
        // confirmation through a ConfirmDialog.
        AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        ((CommonTopBar) editor.findViewById(ResourceIds.top_bar)).getRightImageView().performClick();
        Ui.click(Ui.dialog(ConfirmDialog.class).confirmView);
        // After confirming, the stub's list is polled until empty. The editor is then expected to
        // finish on its own.
        await(() -> Ui.accounts().profile(user).addresses.isEmpty());
        await(editor::isFinishing);
    }

    @Test(timeout = 120000)
    public void newAddressMatchesItsNetworkAndIsSavedWithTheAuthenticatorCode() {
        State.User user = Ui.logIn(Ui.email("bookadd"));
        // With a TOTP secret on the profile, saving an address needs an authenticator code. The
        // chained assignment also keeps the secret locally for Ui.totp.
        String secret = Ui.accounts().profile(user).totpSecret = "JBFHX9CSUMMI2IFV";
        // An address in a format that the test expects only the BTC network to accept, as the
        // await below checks.
        String address = "bc1qar0srrr7xfkvy5l643lydnw9re59gtzzwf5mdq";
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ((EditText) add.findViewById(ResourceIds.et_address)).setText(address);
        // A tap beside the inputs picks the one network whose pattern matches (once they are loaded).
        View root = add.findViewById(ResourceIds.ll_root);
        TextView network = add.findViewById(ResourceIds.tv_chain_name);
        // Each poll sends a fresh ACTION_DOWN at (5, 5) through the root's touch listener and then
        // reads the chain label. Touches sent before the networks load pick nothing, so the loop
        // repeats until the label reads BTC.
        await(() -> {
            long now = SystemClock.uptimeMillis();
            shadowOf(root).getOnTouchListener().onTouch(root, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            return "BTC".equals(network.getText().toString());
        });
        // The checkbox row is clicked before submitting. The submit then opens a
        // VerificationDialog.
        add.findViewById(ResourceIds.ll_check_box).performClick();
        add.findViewById(ResourceIds.tv_submit).performClick();
        // No confirm click follows: filling the second code field is what sends the save.
        Ui.dialog(VerificationDialog.class).secondCodeInput.setText(Ui.totp(secret));
        await(() -> Ui.accounts().profile(user).addresses.size() == 1);
        // The stub keeps addresses as JSON objects, so the saved value is read back with
        // optString.
        assertEquals(address, Ui.accounts().profile(user).addresses.get(0).optString("address"));
        await(add::isFinishing);
    }

    @Test(timeout = 120000)
    public void editedAddressIsSavedOnTheNetworkPickedForIt() {
        State.User user = Ui.logIn(Ui.email("bookedit"));
        // This seeded row uses an ID offset of 71000 plus the user id, so it cannot collide with
        // the other test's 70000-based IDs. It starts on ETH/ERC20.
        Ui.accounts().profile(user).addresses.add(StubServer.obj("ID", 71000 + user.id, "userID", user.id,
                "currency", "USDT", "currencyCode", 1, "chain", "ETH", "network", "ERC20", "chainDisplayName", "Ethereum (ERC20)",
                "chainID", 2, "address", "0x5d7c2a1e9b8f4c3d6e0a1b2c3d4e5f60718293a4", "tag", "", "remark", "Hot wallet",
                "verifyTag", false, "binding", true, "isDelete", 0, "networkUnavailable", false,
                "createTime", System.currentTimeMillis(), "updateTime", System.currentTimeMillis()));

        WithdrawalAddressActivity list = Robolectric.buildActivity(WithdrawalAddressActivity.class).setup().get();
        await(() -> list.addresses.size() == 1);
        Ui.row(list.findViewById(com.dravadex.pro.R.id.rv_list), 0).findViewById(ResourceIds.editAction).performClick();
        AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();

        // The address moves to Tron, and the user picks its network (TRC20) from the sheet.
        ((EditText) editor.findViewById(ResourceIds.et_address)).setText("TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE");
        // Each poll clicks the chain row again and looks for the picker sheet. It stops once the
        // sheet's options have loaded and number three.
        await(() -> {
            editor.findViewById(ResourceIds.layout_chain).performClick();
            OptionPickerSheet sheet = Ui.dialog(OptionPickerSheet.class);
            return sheet != null && sheet.options != null && sheet.options.size() == 3;
        });
        OptionPickerSheet sheet = Ui.dialog(OptionPickerSheet.class);
        // Position 1 in the sheet is the option whose label the next line checks for: TRC20.
        Ui.row(sheet.findViewById(ResourceIds.optionList), 1).performClick();
        assertEquals("TRC20", ((TextView) editor.findViewById(ResourceIds.tv_chain_name)).getText().toString());

        editor.findViewById(ResourceIds.tv_submit).performClick();
        // The saved row's network becomes TRC20 and its chain becomes TRX, replacing the seeded
        // ETH/ERC20 pair.
        await(() -> "TRC20".equals(Ui.accounts().profile(user).addresses.get(0).optString("network")));
        assertEquals("TRX", Ui.accounts().profile(user).addresses.get(0).optString("chain"));
        await(editor::isFinishing);
    }
}
