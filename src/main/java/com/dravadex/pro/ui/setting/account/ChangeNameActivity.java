/*
 * Lets the signed-in user change their nickname and pick a new avatar. initViews fills the UID,
 * nickname and avatar from UserManagerProvider's user state and wires the done and avatar-edit
 * buttons. A nickname save sends one profile field, posts a ProfileUpdateEvent and closes the
 * screen. An avatar change fetches the URL list, shows it in a CurrencySelectDialog, then sends
 * the avatar field and reloads the image. The activity is also the MediaPicker given to that
 * dialog: pickImage keeps the caller's callback, and the picker result is handed back through it.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import alert.UserManagerProvider;

import bean.ProfileUpdateEvent;

import app.callback.RequestCallback;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;

import app.config.DomainConfig;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.ui.ImageLoader;

import media.MediaPicker;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChangeNameActivity extends BaseActivity implements MediaPicker {

    private UserStateInfo userInfo;

    private TextView nickNameView, uidView;

    private ImageView avatarView;

    private ImageView avatarEditButton;

    /**
     * Null until getAvatars succeeds. showAvatarPicker treats null and empty the same way and does
     * not open the dialog.
     */
    private List<String> avatarList;
    /**
     * Set by pickImage and kept until the picker returns. Only the most recently stored callback
     * receives the chosen Uri.
     */
    private RequestCallback pendingImageCallback;
    /**
     * Registered in a field initializer so it exists before the activity starts, which the
     * Activity Result API requires. A null Uri means the picker closed without a choice.
     */
    private ActivityResultLauncher<PickVisualMediaRequest>
            imagePicker = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri uri) {
            if (uri == null) {
                ToastHelper.showError("No media selected");
                return;
            }
            if (pendingImageCallback != null) {
                pendingImageCallback.onSuccess(uri);
            }
        }
    });

    private void initViews() {

        EditText nameEdit = findViewById(R.id.name_edit);
        Button doneBtn = findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(v -> submitNickname(nameEdit, v));

        userInfo = UserManagerProvider.getInstance().getUserStateInfo();

        nickNameView = findViewById(R.id.nickname_text);
        uidView = findViewById(R.id.uid_text);
        avatarView = findViewById(R.id.avatar_image);
        avatarEditButton = findViewById(R.id.avatar_edit);

        // Relies on userInfo being assigned just above.
        uidView.setText("UID: " + userInfo.userId);
        nickNameView.setText(UserManagerProvider.getInstance().getUserStateInfo().nickName);
        nameEdit.setText(UserManagerProvider.getInstance().getUserStateInfo().nickName);
        nameEdit.requestFocus();
        // The stored avatar value goes through DomainConfig.resolveImageUrl before loading.
        // uploadAvatar repeats this after a change.
        ImageLoader.loadCroppedImage(this,
                DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);

        avatarEditButton.setOnClickListener(this::onAvatarEditClick);
    }

    private void onAvatarEditClick(View v) {
        // The avatar list is loaded once, on first use
        if (avatarList == null) {
            // A failed fetch leaves avatarList null, so the next click tries again.
            fetchAvatarList();
        } else {
            showAvatarPicker();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeNameActivity.class);
        context.startActivity(intent);
    }

    /**
     * Created on the first successful showAvatarPicker and reused after that. It keeps the list it
     * was built with.
     */
    private CurrencySelectDialog avatarDialog;

    private void showAvatarPicker() {
        if (avatarList == null || avatarList.isEmpty()) return;

        if (avatarDialog == null) {
            // uploadAvatar receives the chosen URL. Passing this lets the dialog call pickImage.
            avatarDialog = new CurrencySelectDialog(this, avatarList, this::uploadAvatar,this);
        }
        // Called on every show, because uploadAvatar may have replaced userInfo since the last
        // one.
        avatarDialog.updateSelected(userInfo.avatar);
        avatarDialog.show();
    }

    private void fetchAvatarList() {
        UserProfileManager.getInstance().getAvatars(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> avatarUrls) {
                // Must be stored before showAvatarPicker, which returns early while the list is
                // null.
                avatarList = avatarUrls;
                showAvatarPicker();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    private void submitNickname(EditText editText, View view) {
        String name = editText.getText().toString();
        // Only the empty string is rejected. A name of spaces only is not empty and is sent as
        // typed.
        if (TextUtils.isEmpty(name)) {
            DravadexSnackbar.showErrorResId(R.string.please_input_nickname);
            return;
        }

        UserManagerProvider.getInstance().updateProfileField("nickName", name, new RequestCallback<TUserInfo>() {
            @Override
            public void onSuccess(TUserInfo tUserInfo) {
                // The event flags here are (false, true). The avatar path posts (true, false).
                EventBus.getDefault().post(new ProfileUpdateEvent(false, true));
                ChangeNameActivity.this.finish();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    private void uploadAvatar(String url) {
        UserManagerProvider.getInstance().updateProfileField("avatar", url, new RequestCallback<TUserInfo>() {
            @Override
            public void onSuccess(TUserInfo data) {
                // Re-reads the user state instead of using the returned TUserInfo. The reloaded
                // image and the next updateSelected both come from that state.
                userInfo = UserManagerProvider.getInstance().getUserStateInfo();
                ImageLoader.loadCroppedImage(ChangeNameActivity.this,
                        DomainConfig.resolveImageUrl(userInfo.avatar), avatarView);
                EventBus.getDefault().post(new ProfileUpdateEvent(true, false));
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void pickImage(RequestCallback callback) {
        // Stored before branching, so the picker launched from either route finds it.
        this.pendingImageCallback = callback;
        // Below Android 13 the storage permission is checked first. On 13 and above the photo
        // picker opens directly. Request code 1 is matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            imagePicker.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_name);

        // Must follow setContentView, because initViews looks up views in that layout.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePicker.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            } else {
                DravadexSnackbar.showError("please try again later");
            }
        }

    }
}
