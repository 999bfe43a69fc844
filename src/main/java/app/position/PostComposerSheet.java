/*
 * Provides the shared bottom-sheet frame for share cards: it inflates a subclass layout, wires the
 * common buttons, and lets the user save, share or publish the current page as an image post. The
 * constructor fixes the call order: it builds the dialog and looks up the shared views, then calls
 * setupViews and then bindActions. So subclass code in setupViews runs before the subclass's own
 * field initializers and constructor body. Publishing asks for storage permission, captures
 * currentPage to a JPEG, describes it as a LocalMedia, uploads it, then posts a feed entry with
 * the text and the image id and size. Its failure paths either re-enable the submit button or
 * close the sheet.
 */
package app.position;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.theme.StyleIds;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.social.FileUploader;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.social.view.EmojiStoreHorizontalView;

import app.callback.IndexedCallback;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;
import app.permission.StoragePermissions;
import app.resources.ColorIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.MipmapIds;
import app.ui.DialogUtils;
import app.ui.ImageUtils;
import app.ui.QrCodeUtils;
import app.util.DisplayUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.share.ShareActions;

import compat.ColorUtil;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import compose.SlotSelection;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.luck.picture.lib.utils.PictureFileUtils;

public abstract class PostComposerSheet {
    public final BottomSheetDialog dialog;
    public ViewPager pager;
    /**
     * currentPage is the view that save, share and publish capture. It starts as the share_content
     * view, and subclasses may reassign it.
     */
    public View currentPage, pageAll, pageValue, pagePercent;
    public View tabAll, tabValue, tabPercent;


    /* ========= 基本設定 ========= */
    public final int firstIndex = 0;
    /**
     * These are constant variables, so subclasses can use them as switch case labels. They match
     * pager positions 0, 1 and 2.
     */
    public final int secondIndex = 1;
    public final int thirdIndex = 2;
    public final Context context;
    /* ========= View 參照 ========= */
    public LinearLayout submitButton;
    public LinearLayout actionRow;
    public ProgressBar actionProgress;
    public ProgressBar submitProgress;

    public LinearLayout inputPanel;
    public TextView emojiToggle;
    public TextView counterText;
    public TextView hintText;
    public View tipView;
    public EditText inputText;
    public EmojiStoreHorizontalView emojiStore;
    public HashMap<Integer, SlotSelection> itemsByIndex = new HashMap<>(3);;
    public TextView titleText;
    /**
     * getLayoutId and setupViews are called from here, before any subclass field initializer or
     * constructor body has run.
     */
    public PostComposerSheet(Context context) {
        this.context = context;
        dialog = new BottomSheetDialog(context, StyleIds.BottomSheetDialogTheme);

        View root = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // A tap on the sheet background only hides an open emoji store.
        root.setOnClickListener(v -> onBackgroundClicked(v));
        dialog.setContentView(root);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(ColorUtil.getColor(context, ColorIds.sheet_background)));


        // The sheet opens fully expanded instead of at its peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        currentPage = dialog.findViewById(ResourceIds.share_content);
        actionRow = dialog.findViewById(ResourceIds.ll_action);
        actionProgress = dialog.findViewById(ResourceIds.pb_action);
        // The action row and submit button both start hidden; subclasses reveal them when they
        // bind content.
        actionRow.setVisibility(View.GONE);
        submitButton = dialog.findViewById(ResourceIds.ll_post);
        submitProgress =  dialog.findViewById(ResourceIds.pb_post);
        emojiToggle = dialog.findViewById(ResourceIds.tv_emoji);
        submitButton.setVisibility(View.GONE);
        inputPanel = dialog.findViewById(ResourceIds.ll_post_input);
        counterText = dialog.findViewById(ResourceIds.tv_count);
        inputText = dialog.findViewById(ResourceIds.et_content);
        emojiStore = dialog.findViewById(ResourceIds.emoji_store);
        hintText = dialog.findViewById(ResourceIds.tv_post_hint);
        tipView = dialog.findViewById(ResourceIds.v_tip);
        titleText = dialog.findViewById(ResourceIds.tv_post_title) ;

        submitButton.setOnClickListener(v -> showInputPanel(v));
        // Clicks go to onSubmitClicked, which opens the input panel on the first press and
        // publishes on a later one.
        submitButton.setOnClickListener(this::onSubmitClicked);
        emojiToggle.setOnClickListener(this::toggleEmojiPanel);

        // EmojiStore ⟷ EditText
        emojiStore.bindInput(inputText, new IndexedCallback<String>() {
            @Override
            public void onResult(String result, int id) {

            }
        });
        // 字數計數
        inputText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is refreshed on every text change with the new length.
                setCounterText(s.length());
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // bindActions looks up iv_close, btn_save, btn_share and btn_share_external, so every
        // subclass layout must contain them.
        setupViews();
        bindActions();
    }


    /** Builds a LocalMedia for the given file path or content URI. */
    public static LocalMedia buildLocalMedia(Context context, String fileName) {
        // A content URI is first resolved to a file path, while a plain path is used as given. The
        // original string is kept as the path, and the resolved file supplies the real path, name,
        // MIME type, folder, size and time.
        final LocalMedia media = LocalMedia.create();
        final File file = PictureMimeType.isContent(fileName) ?
                new File(PictureFileUtils.getPath(context, Uri.parse(fileName))) : new File(fileName);

        media.setPath(fileName);
        media.setRealPath(file.getAbsolutePath());
        media.setFileName(file.getName());
        media.setMimeType(MediaUtils.getMimeTypeFromMediaUrl(file.getAbsolutePath()));
        media.setParentFolderName(MediaUtils.generateCameraFolderName(file.getAbsolutePath()));
        media.setSize(file.length());
        // lastModified is in milliseconds, so dividing by 1000 stores whole seconds; for example,
        // 5,999 ms becomes 5.
        media.setDateAddedTime(file.lastModified() / 1000L);

        final String absPath = file.getAbsolutePath();
        // Files under app-private folders are not queried. Their id is now, and the bucket id is
        // the hash of the parent folder's name, or 0 when there is no parent.
        if (absPath.contains("Android/data/") || absPath.contains("data/user/")) {
            media.setId(System.currentTimeMillis());
            final File parent = file.getParentFile();
            media.setBucketId(parent != null ? parent.getName().hashCode() : 0L);
        } else {
            // The query result is read as the media id at index 0 and the bucket id at index 1.
            final Long[] dateAndBucket = MediaUtils.getPathMediaBucketId(context, media.getRealPath());
            // A zero id from the query falls back to the current time.
            media.setId(dateAndBucket[0] == 0 ? System.currentTimeMillis() : dateAndBucket[0]);
            media.setBucketId(dateAndBucket[1]);
        }

        // Video gets width, height and duration, audio gets only duration, and anything else is
        // treated as an image with width and height. The audio and image branches return at once
        // while video falls through, so every branch returns the same object.
        if (PictureMimeType.isHasVideo(media.getMimeType())) {
            final MediaExtraInfo meta = MediaUtils.getVideoSize(context, fileName);
            media.setWidth(meta.getWidth());
            media.setHeight(meta.getHeight());
            media.setDuration(meta.getDuration());
        } else if (PictureMimeType.isHasAudio(media.getMimeType())) {
            final MediaExtraInfo meta = MediaUtils.getAudioSize(context, fileName);
            media.setDuration(meta.getDuration());
            return media;
        } else {
            final MediaExtraInfo meta = MediaUtils.getImageSize(context, fileName);
            media.setWidth(meta.getWidth());
            media.setHeight(meta.getHeight());
            return media;
        }
        return media;
    }


    /* ---------- 子類別必須提供 ---------- */
    public abstract int getLayoutId();
    public abstract void setupViews();

    /**
     * The save and both share buttons read currentPage at click time, so they follow page changes.
     */
    public final void bindActions() {
        dialog.findViewById(ResourceIds.iv_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(ResourceIds.btn_save).setOnClickListener(v -> ShareActions.saveImage(context, currentPage));
        dialog.findViewById(ResourceIds.btn_share).setOnClickListener(v -> ShareActions.shareImage(context, dialog, currentPage));
        dialog.findViewById(   ResourceIds.btn_share_external)  .setOnClickListener(v -> ShareActions.shareImageExternally(context, dialog, currentPage));
    }

    /**
     * Hiding uses INVISIBLE, matching toggleEmojiPanel, and this handler never shows the store.
     */
    public final void onBackgroundClicked(View v) {
        if (emojiStore.getVisibility() == View.VISIBLE) {
            emojiStore.setVisibility(View.INVISIBLE);
        }
    }

    public final void showInputPanel(View v) {
        inputPanel.setVisibility(View.VISIBLE);
    }
    /**
     * The first press opens the input panel with the post hint and hides the tip. Because only
     * GONE counts as closed, any later press publishes the current text.
     */
    public final void onSubmitClicked(View v) {
        if (inputPanel.getVisibility() == View.GONE) {
            inputPanel.setVisibility(View.VISIBLE);
            hintText.setText(context.getString(StringIds.post_hint));
            tipView.setVisibility(View.GONE);
        } else {
            // Disabling the button blocks a second submit until a failure path re-enables it or
            // the sheet closes.
            submitProgress.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
            publishPost(inputText.getText().toString());
        }
    }

    public void publishPost(String copywrite) {
        PermissionRequest.create(context)
                .add(StoragePermissions.storagePermissions)
                .request(new PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        try {
                            // The page is captured at scale 1.0 and saved under a generated file
                            // name. buildLocalMedia then supplies the real path to upload and the
                            // width and height sent with the post.
                            Bitmap bitmap =
                                    ImageUtils.captureView(currentPage, 1.0f);
                            String fileName = FileUploader.getInstance().buildFileName("x.jpg", false);
                            String tempImagePath = ImageUtils.saveBitmap(bitmap, fileName);

                            LocalMedia media  = buildLocalMedia(context, tempImagePath);
                            SocialManager.getInstance().uploadImage(media.getRealPath(), new RequestCallback<String>() {
                                @Override
                                public void onError(final DravadexException e) {
                                    // The reset is posted to the page's queue, so the toast and
                                    // view changes run on that view's thread.
                                    currentPage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.showError(e.errorMsg);
                                            submitProgress.setVisibility(View.GONE);
                                            submitButton.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String imageId) {
                                    // The body sent is
                                    // {"content":{"text":copywrite,"imgs":[{"width","height","imageId"}]}},
                                    // with the size taken from the saved image.
                                    Map<String, Object> image = new HashMap<>();
                                    String url = DomainConfig.resolveApiUrl(
                                            "/service-social-feed/feed");
                                    Map<String, Object> params = new HashMap<>();
                                    Map<String, Object> content = new HashMap<>();
                                    params.put("content", content);
                                    content.put("text", copywrite);
                                    image.put("width", media.getWidth());
                                    image.put("height", media.getHeight());
                                    image.put("imageId", imageId);
                                    content.put("imgs", Arrays.asList(image));
                                    // A feed failure shows the error and closes the sheet instead
                                    // of re-enabling submit. Success shows the post-success
                                    // snackbar and also closes the sheet.
                                    HttpRequests.post(url, params, new JsonResponseCallback<Long>() {
                                        @Override
                                        public void onError(DravadexException e) {
                                            ToastHelper.showError(e.errorMsg);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onSuccess(Long feedId, int nonce) {
                                            DravadexSnackbar.showInfoResId(StringIds.post_success);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public Long parseData(String data) {
                                            try {
                                                final JSONObject jsonData = new JSONObject(data);

                                                // optLong yields 0 when feedId is missing or not a
                                                // number. A body that is not valid JSON is rethrown
                                                // as an unchecked exception.
                                                return jsonData.optLong("feedId");
                                            } catch (JSONException ex) {
                                                throw new RuntimeException(ex);
                                            }

                                        }
                                    });
                                }
                            });


                        } catch (Exception e) {
                            // Any failure while capturing, saving or describing the image, or
                            // while starting the upload, is logged and the submit button is
                            // restored.
                            Log.e("PostComposerSheet", "Failed to prepare post image", e);
                            submitProgress.setVisibility(View.GONE);
                            submitButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onResult(List<String> permissions, boolean doNotAskAgain) {
                        // When this result arrives, the storage-permission dialog is shown and the
                        // submit button is restored so the user can retry.
                        DialogUtils.showPermissionDialog(context, StringIds.permission_title, StringIds.permission_storage_message);
                        submitProgress.setVisibility(View.GONE);
                        submitButton.setEnabled(true);

                    }
                });



    }

    /**
     * INVISIBLE keeps the store's space in the layout, so showing and hiding does not shift the
     * input.
     */
    public final void toggleEmojiPanel(View v) {
        if (emojiStore.getVisibility() == View.VISIBLE) {
            emojiStore.setVisibility(View.INVISIBLE);
        } else {
            emojiStore.setVisibility(View.VISIBLE);
        }
    }

    public final void setCounterText(int len) {
        // Shows the length against a fixed 500, for example 12 characters gives "12/500". This
        // method does not enforce the limit.
        counterText.setText(String.format("%d/%d", len, 500));
    }

    /* ---------- 給外層呼叫 ---------- */
    public void show() {
        dialog.show();
        // The submit button is re-enabled on every show, so a sheet shown again after a disabled
        // submit can post again.
        submitButton.setEnabled(true);
    }


    public void loadQrCode(View page) {
        // QR code with the logo in the center
        ImageView qr = page.findViewById(ResourceIds.iv_qr_code);
         // The 66 dp size is converted to pixels once and used for both width and height, and the
         // code is drawn black on white.
         int qrSize = DisplayUtils.dpToPx(66f);
        String content = "https://app.example/register";
        qr.setImageBitmap(
                QrCodeUtils.encodeQrCode(
                        content,
                        qrSize,
                        qrSize,
                        "0",
                        Color.BLACK,
                        Color.WHITE,
                        BitmapFactory.decodeResource(context.getResources(), MipmapIds.ic_logo),
                        0.20f
                ));

    }

}
