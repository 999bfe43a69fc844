/*
 * Tests the passkey settings screens against the server's state: adding a passkey after an emailed
 * PasskeyBind code, and renaming and removing keys listed by PasskeyList. Passkeys are put
 * straight onto the profile by key(), and the assertions read those same objects, which the server
 * changes in place on a rename. Before each test the framework credential service is turned off,
 * so registration uses the provider named in the manifest.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.setting.passkey.PasskeyActivity;
import com.dravadex.pro.ui.setting.passkey.PasskeyCreateActivity;
import com.dravadex.pro.ui.setting.passkey.PasskeyList;
import com.dravadex.pro.view.VerificationDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import app.resources.ViewIds;
import stub.AccountRoutes;
import stub.State;
import ui.dialog.EditTextDialog;
import ui.dialog.TextInfoDialog;

@RunWith(RobolectricTestRunner.class)
public class PasskeysTest {
    /** The credential id of the passkey that the credential stand-in answers with. */
    private static final String STAND_IN_PASSKEY_ID = "c3RhbmQtaW4tcGFzc2tleQ";

    @Before
    public void noFrameworkCredentialService() {
        Ui.withoutFrameworkCredentialService();
    }

    /**
     * Appends a passkey to the user's profile and returns that same object. The id is 5000 +
     * current key count + user.id * 10: for user 3 the first key gets 5030 and the second 5031.
     */
    private static AccountRoutes.Passkey key(State.User user, String name, String credentialId) {
        AccountRoutes.Passkey key = new AccountRoutes.Passkey();
        key.id = 5000 + Ui.accounts().profile(user).passkeys.size() + user.id * 10;
        key.credentialId = credentialId;
        key.displayName = name;
        Ui.accounts().profile(user).passkeys.add(key);
        return key;
    }

    @Test(timeout = 120000)
    public void emailedCodeLetsTheUserAddAPasskey() {
        State.User user = Ui.logIn(Ui.email("addkey"));
        PasskeyCreateActivity create = Robolectric.buildActivity(PasskeyCreateActivity.class).setup().get();
        // Waits for the screen's tip layout to show before choosing email verification.
        await(() -> create.tipLayout.getVisibility() == View.VISIBLE);
        create.findViewById(ResourceIds.emailItem).performClick();
        await(() -> Ui.dialog(VerificationDialog.class) != null);
        // The PasskeyBind code mailed to the user's address is typed into the verification dialog.
        Ui.dialog(VerificationDialog.class).firstCodeInput.setText(Ui.accounts().lastCode(user.email, "PasskeyBind"));
        // The action is pressed only once the screen keeps the accepted code.
        await(() -> create.emailCode != null);
        create.findViewById(ResourceIds.actionLayout).performClick();

        Intent next = Ui.started(create);
        assertEquals(PasskeyActivity.class.getName(), next.getComponent().getClassName());
        PasskeyActivity register = Robolectric.buildActivity(PasskeyActivity.class, next).setup().get();
        register.registerButton.performClick();
        // Registration goes through the credential provider, after which the profile, empty until
        // now, must hold exactly one key.
        await(() -> Ui.accounts().profile(user).passkeys.size() == 1);
        assertEquals(STAND_IN_PASSKEY_ID, Ui.accounts().profile(user).passkeys.get(0).credentialId);
    }

    @Test(timeout = 120000)
    public void listedPasskeysAreRenamedAndRemoved() {
        State.User user = Ui.logIn(Ui.email("keys"));
        // The Phone key is kept so that the rename and removal can be checked on that object.
        AccountRoutes.Passkey phone = key(user, "Phone", STAND_IN_PASSKEY_ID);
        key(user, "Laptop", "bGFwdG9w");
        PasskeyList list = Robolectric.buildActivity(PasskeyList.class).setup().get();
        RecyclerView rows = list.recyclerView;
        // The list loads from the server after setup, one row for each of the two keys added
        // above.
        await(() -> rows.getAdapter().getItemCount() == 2);

        // Ui.row lays the list out 1080 by 20000 px so the row's view holder exists; row 0 is
        // taken to be the Phone key.
        View first = Ui.row(rows, 0);
        first.findViewById(ResourceIds.btn_passkey_rename).performClick();
        EditTextDialog rename = Ui.dialog(EditTextDialog.class);
        ((TextInputLayout) rename.findViewById(ViewIds.input_custom)).setText("Work phone");
        rename.findViewById(ViewIds.edit_confirm_btn).performClick();
        // The wait reads the Passkey object itself, which the server renames in place.
        await(() -> "Work phone".equals(phone.displayName));

        // Removing asks for a passkey check first (PasskeyCreateActivity), then unbinds the key.
        first.findViewById(ResourceIds.btn_passkey_options).performClick();
        // Confirming here does not remove the key at once; it starts a passkey check first.
        Ui.dialog(TextInfoDialog.class).findViewById(ViewIds.confirm_btn).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PasskeyCreateActivity.class.getName(), next.getComponent().getClassName());
        // Only setting the check screen up is needed; the test does nothing on it before the key
        // is gone.
        Robolectric.buildActivity(PasskeyCreateActivity.class, next).setup();
        await(() -> !Ui.accounts().profile(user).passkeys.contains(phone));
        // Only the Laptop key is left.
        assertEquals(1, Ui.accounts().profile(user).passkeys.size());
    }
}
