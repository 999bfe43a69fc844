/*
 * Tests profile editing through ChangeNameActivity and UpdateProfileActivity. They cover choosing
 * one of the server's avatars, renaming, cropping a picked photo into the avatar, and trying a
 * nickname another user holds. Each test checks the outcome in the server's profile for the
 * logged-in user through the profile helper, not only on screen.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.EditText;

import com.dravadex.pro.R;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.setting.account.ChangeNameActivity;
import com.dravadex.pro.ui.setting.account.CurrencySelectDialog;
import com.dravadex.pro.ui.setting.account.UpdateProfileActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Looks up the server-side profile record of the given user in the shared state.
     */
    private static AccountRoutes.Profile profile(State.User user) {
        return AccountRoutes.of(SocialTesting.state()).profile(user);
    }

    @Test(timeout = 120000)
    public void avatarFromTheServersListAndNewNicknameAreSaved() {
        State.User user = SocialTesting.login(SocialTesting.nick("named"));
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();

        activity.findViewById(R.id.avatar_edit).performClick();
        // The picker dialog appears only after the avatar list loads, so the test waits for it
        // before reading it.
        await(() -> SocialTesting.dialog(CurrencySelectDialog.class) != null);
        CurrencySelectDialog picker = SocialTesting.dialog(CurrencySelectDialog.class);
        // The server offers eight avatars.
        assertEquals(8, picker.avatarUrls.size());
        SocialTesting.holder(picker.recyclerView, 2).itemView.performClick();
        picker.confirmView.performClick();
        // Row 2 was tapped, so the saved avatar must be the URL at index 2.
        await(() -> picker.avatarUrls.get(2).equals(profile(user).avatar));

        String name = SocialTesting.nick("Renamed");
        ((EditText) activity.findViewById(R.id.name_edit)).setText(name);
        activity.findViewById(R.id.done_btn).performClick();
        // The activity finishing is taken as the signal that the save finished.
        await(activity::isFinishing);
        assertEquals(name, profile(user).nickName);
    }

    @Test(timeout = 120000)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPhotoIsCroppedSquareAndBecomesTheAvatar() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("face"));
        ChangeNameActivity names = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        names.findViewById(R.id.avatar_edit).performClick();
        await(() -> SocialTesting.dialog(CurrencySelectDialog.class) != null);
        SocialTesting.dialog(CurrencySelectDialog.class).findViewById(R.id.empty_set_profile).performClick();
        // Host.started returns the intent the last screen asked to start. The update screen is
        // built from it.
        UpdateProfileActivity update = Host.launch(UpdateProfileActivity.class, Host.started(UpdateProfileActivity.class));

        // "From the album", and the photo picker gives back a 300 x 200 photo.
        update.findViewById(R.id.rl_avatar_area).performClick();
        // The first entry of the sheet is the album option.
        SocialTesting.holder(update.sheet.findViewById(R.id.recyclerView), 0).itemView.performClick();
        File photo = new File(update.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // From here on, as on a device, only the activities that the manifest declares start.
        shadowOf(update.getApplication()).checkActivities(true);
        // Hands the photo back as the result of the last started intent, which is the picker
        // request.
        shadowOf(update).receiveResult(Host.started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // uCrop's screen shows the photo; its crop button saves the square and hands it back.
        Intent cropIntent = Host.started(UCropActivity.class);
        assertNotNull(cropIntent);
        UCropActivity crop = Host.launch(UCropActivity.class, cropIntent);
        await(() -> crop.findViewById(R.id.menu_crop) != null && crop.findViewById(R.id.menu_crop).isShown());
        crop.findViewById(R.id.menu_crop).performClick();
        await(crop::isFinishing);
        // Passes the crop screen's own result code and intent back to the update screen as the
        // answer to the crop request.
        shadowOf(update).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        update.findViewById(R.id.tv_upload).performClick();
        await(update::isFinishing);
        // The new avatar id is the key of the uploaded bytes in the server's media map.
        byte[] avatar = SocialTesting.social().media.get(profile(user).avatar).bytes;
        Bitmap square = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        // A 300 by 200 photo cropped square comes out 200 by 200, the length of its shorter side.
        assertEquals(200, square.getWidth());
        assertEquals(200, square.getHeight());
    }

    @Test(timeout = 120000)
    public void takenNicknameShowsTheServersError() {
        State.User user = SocialTesting.login(SocialTesting.nick("keeper"));
        String other = SocialTesting.nick("Other");
        // Creates a second account holding the wanted nickname, so the rename must collide.
        SocialTesting.user(other);
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText(other);
        activity.findViewById(R.id.done_btn).performClick();
        // The error text the server sends for the taken-nickname code. It is expected word for
        // word in the snackbar.
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.NICKNAME_TAKEN);
        await(() -> error.equals(SocialTesting.snackbar()));
        // On failure the screen stays open and the user's nickname on the server is left as it
        // was.
        assertEquals(false, activity.isFinishing());
        assertEquals(false, other.equals(profile(user).nickName));
    }
}
