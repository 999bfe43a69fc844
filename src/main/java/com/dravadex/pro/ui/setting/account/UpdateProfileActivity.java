/*
 * Lets the user choose a new avatar, crop it and upload it to their profile. A tap on the avatar
 * area opens a two-item sheet: the first item starts the system photo picker, and the other opens
 * the camera once storage and camera permissions are held. Both sources go through startCrop,
 * which writes a square image to cropped_image.jpg in the cache directory, and the crop result
 * fills the preview. The upload button sends that file through handleImagePath and uploadAvatar,
 * then the profile's avatar field is updated, user info is reloaded and the activity finishes.
 * cameraFile, cameraUri, croppedFile and croppedUri carry the paths between these steps.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.yalantis.ucrop.UCrop;

import app.callback.RequestCallback;

import bean.ProfileUpdateEvent;

import media.MediaItem;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.PictureFileUtils;
import com.luck.picture.lib.utils.SdkVersionUtils;

import app.permission.PermissionRequest;
import app.permission.PermissionUtils;

import service.MRTDDocumentService;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import alert.UserManagerProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UpdateProfileActivity extends BaseActivity {

    public android.widget.RelativeLayout avatarArea;
    public android.widget.RelativeLayout pickPlaceholder;
    public android.widget.ImageView avatarView;
    public android.widget.LinearLayout previewLayout;
    public android.widget.TextView uploadButton;
    public ItemPickerSheet sheet;
    public final List<ItemPickerSheet.Item> sheetItems = new ArrayList<>();
    /**
     * Set by openCamera and read when the camera result arrives, so the captured photo can be
     * cropped.
     */
    public File cameraFile;
    public Uri cameraUri;
    /**
     * Set whenever a crop starts; onUploadClick checks it before uploading.
     */
    public File croppedFile;
    public Uri croppedUri;
    /**
     * Holds the path returned by the image upload, which is then sent as the profile's avatar
     * field.
     */
    public String avatarUrl;

    /**
     * Registered in a field initializer, which runs during construction, before the activity is
     * started as registerForActivityResult requires. A null uri, returned when the user leaves the
     * picker without choosing, only shows an error toast.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        if (uri == null) {
                            ToastHelper.showError("No media selected");
                            return;
                        }
                        // startCrop assigns these same two fields again before it launches the
                        // crop.
                        croppedFile = new File(getCacheDir(), "cropped_image.jpg");
                        croppedUri = Uri.fromFile(croppedFile);
                        startCrop(uri);
                    }
        });

    private void initViews() {
        avatarArea = (android.widget.RelativeLayout) findViewById(R.id.rl_avatar_area);
        pickPlaceholder = (android.widget.RelativeLayout) findViewById(R.id.rl_pick_placeholder);
        avatarView = (android.widget.ImageView) findViewById(R.id.iv_avatar);
        previewLayout = (android.widget.LinearLayout) findViewById(R.id.ll_preview_layout);
        uploadButton = (android.widget.TextView) findViewById(R.id.tv_upload);

        avatarArea.setOnClickListener(this::onAvatarAreaClick);
        uploadButton.setOnClickListener(this::onUploadClick);
    }

    /**
     * The sheet is built on the first tap and reused afterwards; each tap clears the earlier
     * highlight before showing it again.
     */
    private void onAvatarAreaClick(android.view.View v) {
        if (sheet == null) {
            sheet = new ItemPickerSheet(this, Gravity.CENTER);
            sheet.setTitleText(R.string.picture_source_title);
            sheet.show(sheetItems, this::onSheetItemSelected);
        }
        sheet.clearSelection();
        sheet.show();
    }

    /**
     * Does nothing until a crop has been started, because only startCrop and the picker callback
     * set croppedFile.
     */
    private void onUploadClick(android.view.View v) {
        if (croppedFile != null) {
            showLoadingDialog();
            handleImagePath(croppedFile.getAbsolutePath());
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, UpdateProfileActivity.class);
        context.startActivity(starter);
    }

    /**
     * The name is "JPEG_" plus the current time in milliseconds, followed by a suffix chosen by
     * File.createTempFile and ".jpg", in the app's external Pictures directory. If that directory
     * is null, createTempFile uses the system temp directory.
     */
    public final File createImageFile() throws IOException {
        String times = System.currentTimeMillis() + "";
        String imageFileName = "JPEG_" + times + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Launches UCrop for cropping the given source uri to the preset avatar size.
     */
    public final void startCrop(Uri src) {
        // Every crop writes to the same cache file, replacing the previous result.
        croppedFile = new File(getCacheDir(), "cropped_image.jpg");
        croppedUri = Uri.fromFile(croppedFile);

        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.parseColor("#39B75E"));
        options.setToolbarWidgetColor(Color.parseColor("#FFFFFF"));
        options.setActiveWidgetColor(Color.parseColor("#FF4081"));
        options.setStatusBarColor(Color.parseColor("#212121"));

        // The output is forced square and at most 800 by 800 pixels; UCrop returns to
        // onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(src, croppedUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(800, 800)
                .start(this);
    }

    /**
     * Both sheet items share id 0, so only position tells them apart: position 0 is the album, and
     * any other position takes a photo.
     */
    public final void onSheetItemSelected(int position, ItemPickerSheet.Item item) {
        if (position == 0) {
            pickImageLauncher.launch(
                            new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                    .build());
        } else {
            // Storage read and camera are checked and requested together; the callback opens the
            // camera only when both are granted.
            String[] permissions = {
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA};
            if (PermissionUtils.areAllGranted(this, java.util.Arrays.asList(permissions))) {
                openCamera();
            } else {
                PermissionRequest.create(this)
                        .add(permissions)
                        .request(new CameraPermissionCallback(this));
            }
        }
    }

    /**
     * Nothing happens when no app can handle ACTION_IMAGE_CAPTURE or the file cannot be created;
     * an IOException is only printed.
     */
    public final void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            try {
                cameraFile = createImageFile();
                if (cameraFile != null) {
                    // The authority must match a FileProvider the app declares as packageName +
                    // ".fileprovider", or getUriForFile throws.
                    cameraUri = androidx.core.content.FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider", cameraFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                    // Request code 1 is the one onActivityResult checks for the camera result.
                    startActivityForResult(takePictureIntent, 1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two checks are independent: a camera result starts a crop of the saved photo, and
        // the crop's own result arrives later as REQUEST_CROP.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (cameraFile != null) {
                String cameraPath = cameraFile.getAbsolutePath();
                startCrop(cameraUri);
                System.out.println("Image saved at: " + cameraPath);
            }
        }

        // The preview shows UCrop's output URI and the upload button turns green; any result other
        // than RESULT_OK leaves the screen as it was.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if (croppedFile != null) {
                previewLayout.setVisibility(android.view.View.VISIBLE);
                pickPlaceholder.setVisibility(android.view.View.GONE);
                avatarView.setImageURI(resultUri);
                uploadButton.setBackgroundResource(R.drawable.shape_btn_green);
            }
        }
    }

    /**
     * Lets CameraPermissionCallback open the camera once the permissions are granted.
     */
    public static void launchCameraStatic(UpdateProfileActivity activity) {
        activity.openCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);
        initViews();
        MRTDDocumentService.getInstance().init();

        // Filled after initViews, but the sheet reads this list only on the first tap, by which
        // time both items are present.
        sheetItems.add(new ItemPickerSheet.Item(0, R.string.from_system_album));
        sheetItems.add(new ItemPickerSheet.Item(0, R.string.take_photo));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is ignored and only the first grant result is checked, so the camera opens
        // whenever that first permission was granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Called from uploadAvatar once the avatar field update succeeds.
     */
    public static void notifyProfileUpdated(UpdateProfileActivity activity) {
        activity.refreshUserInfo();
    }

    /**
     * Reloads the user info, posts a profile update event on success, then closes this
     * activity either way. Reached only after the avatar has been updated.
     */
    public final void refreshUserInfo() {
        UserManagerProvider.getInstance().getUserInfo(
                new RequestCallback<TUserInfo>() {
                    @Override
                    public void onSuccess(TUserInfo info) {
                        dismissLoadingDialog();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileUpdateEvent(true, false));
                        finish();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        String errorMsg = e.errorMsg;
                        dismissLoadingDialog();
                        finish();
                    }
                });
    }

    /**
     * When SdkVersionUtils.isQ() is true and path is a plain file path, the path sent for
     * upload is the given one. When it is false, the real path resolved in createLocalMedia is
     * sent. Nothing is uploaded when MediaItem.from yields null.
     */
    public final void handleImagePath(String path) {
        if (path != null) {
            LocalMedia media = createLocalMedia(this, path);
            if (!SdkVersionUtils.isQ() || PictureMimeType.isContent(path)) {
                media.setSandboxPath(null);
            } else {
                media.setSandboxPath(path);
            }
            media.setPath(SdkVersionUtils.isQ() && media.getSandboxPath() != null ? media.getSandboxPath() : media.getRealPath());
            // MediaItem.from builds the item from the finished LocalMedia, and its path field is
            // what gets uploaded.
            MediaItem sendMedia = MediaItem.from(media);
            if (sendMedia != null) {
                String imagePath = sendMedia.path;
                uploadAvatar(imagePath);
            }
        }
    }

    /**
     * Builds a LocalMedia for path, which may be a content URI or a file path. A content URI is
     * first resolved to a file path through PictureFileUtils.getPath. Every file fact comes from
     * that File, while setPath keeps the string as given.
     */
    public static LocalMedia createLocalMedia(Context ctx, String path) {
        LocalMedia media = LocalMedia.create();
        File file;
        if (PictureMimeType.isContent(path)) {
            Uri uri = Uri.parse(path);
            String filePath = PictureFileUtils.getPath(ctx, uri);
            file = new File(filePath);
        } else {
            file = new File(path);
        }
        media.setPath(path);
        media.setRealPath(file.getAbsolutePath());
        media.setFileName(file.getName());
        media.setMimeType(MediaUtils.getMimeTypeFromMediaUrl(file.getAbsolutePath()));
        media.setParentFolderName(MediaUtils.generateCameraFolderName(file.getAbsolutePath()));
        media.setSize(file.length());
        // lastModified is in milliseconds, so dividing by 1000 stores whole seconds: 12,345 ms
        // becomes 12.
        media.setDateAddedTime(file.lastModified() / 1000);

        String absolutePath = file.getAbsolutePath();
        // Files under these app-private paths skip the MediaUtils.getPathMediaBucketId lookup. For them
        // the id is the current time and the bucket id is the hash of the parent folder name, or 0
        // when there is no parent.
        if (absolutePath.contains("Android/data/") || absolutePath.contains("data/user/")) {
            media.setId(System.currentTimeMillis());
            File parentFile = file.getParentFile();
            media.setBucketId(parentFile != null ? parentFile.getName().hashCode() : 0L);
        } else {
            // Index 0 holds the media id and index 1 the bucket id. A media id of 0 falls back to
            // the current time, as it does for app-private files.
            Long[] media_id_id = MediaUtils.getPathMediaBucketId(ctx, media.getRealPath());
            long media_id = media_id_id[0];
            Long id = media_id_id[1];
            media.setId(media_id == 0 ? System.currentTimeMillis() : media_id);
            media.setBucketId(id);
        }

        // Size lookups use the original path string. Video gets width, height and duration, audio
        // gets only duration, and anything else, such as the cropped JPEG, gets width and height.
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            MediaExtraInfo mediaInfo = MediaUtils.getVideoSize(ctx, path);
            media.setWidth(mediaInfo.getWidth());
            media.setHeight(mediaInfo.getHeight());
            media.setDuration(mediaInfo.getDuration());
        } else if (PictureMimeType.isHasAudio(media.getMimeType())) {
            MediaExtraInfo mediaInfo = MediaUtils.getAudioSize(ctx, path);
            media.setDuration(mediaInfo.getDuration());
        } else {
            MediaExtraInfo mediaInfo = MediaUtils.getImageSize(ctx, path);
            media.setWidth(mediaInfo.getWidth());
            media.setHeight(mediaInfo.getHeight());
        }
        return media;
    }

    /**
     * Runs two calls in sequence: the file upload returns the stored avatar path, which is then
     * written to the profile's avatar field. Success there leads to refreshUserInfo, which closes
     * the screen.
     */
    public void uploadAvatar(String filePath) {
        showLoadingDialog();
        // Built before the request so the upload error path can preview the local file.
        Uri uri = Uri.fromFile(new File(filePath));
        UserProfileManager.getInstance().uploadImage(filePath, "Avatar", new RequestCallback<String>() {
            @Override
            public void onSuccess(String avatarPath) {
                avatarUrl = avatarPath;
                UserManagerProvider.getInstance().updateProfileField("avatar", avatarUrl, new RequestCallback<TUserInfo>() {
                    @Override
                    public void onSuccess(TUserInfo tUserInfo) {
                        UpdateProfileActivity.notifyProfileUpdated(UpdateProfileActivity.this);
                    }

                    @Override
                    public void onError(DravadexException e) {
                        // When the field update fails, the screen stays open with the loading
                        // dialog dismissed.
                        dismissLoadingDialog();
                        DravadexSnackbar.showError(e.errorMsg);
                    }
                });
            }

            @Override
            public void onError(DravadexException e) {
                // runOnUiThread ensures the view changes and the dialog dismissal run on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Show a local preview when the image cannot be uploaded.
                        avatarView.setImageURI(uri);
                        ToastHelper.showError(e.errorMsg);
                        dismissLoadingDialog();
                    }
                });
            }
        });
    }
}
