/*
 * Hosts an embedded support chat for the logged-in user. onCreate inflates the layout, and then
 * initChat sets up the chat view with the user's email and the app language. It sends link taps to
 * WebViewActivity and routes the chat's file requests through a permission check to an image
 * picker, whose result goes back to the stored callback. syncChatId records which user the chat
 * was last set up for.
 */
package com.dravadex.pro.base;

import android.Manifest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import alert.UserManagerProvider;

import app.prefs.PrefsRegistry;
import app.permission.PermissionCallback;
import app.permission.PermissionRequest;
import app.permission.PermissionUtils;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.ui.web.WebViewActivity;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function1;

import support.ada.embed.widget.AdaEmbedView;

import ui2.DravadexSnackbar;

public class ChatActivity extends BaseActivity {
    
    /**
     * This is registered as a field initializer because registerForActivityResult must be called
     * before the activity is created. The picked Uri is forwarded only if the chat has supplied a
     * callback.
     */
    public c.b_2<String> imagePicker = registerForActivityResult(new d.b_2(), new c.a_2<Uri>() {
        @Override
        public void a(Uri uri) {
            if (ChatActivity.this.filePickerCallback != null) {
                ChatActivity.this.filePickerCallback.a(uri);
            }
        }
    });
    public AdaEmbedView chatView;
    /**
     * Set by the chat each time it asks for a file and replaced by the next request.
     */
    public AdaEmbedView.d_2 filePickerCallback;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityChat);

        findViewById(ViewIds.backButton).setOnClickListener(this::onBackClicked);
        chatView = findViewById(ViewIds.chatView);
        // This runs after chatView is found, because initChat uses it at once.
        initChat();
    }

    public final void syncChatId() {
        // The stored id defaults to 0, so on a first run with user 42 the ids differ: e() is
        // called on the chat view and 42 is saved. Later runs for the same user skip both steps.
        int userId = UserManagerProvider.getInstance().getUserInfo().userId;
        int chatId = PrefsRegistry.getDefaultPrefs().getInt("ADA_CHAT_ID", 0);
        if (chatId != userId) {
            chatView.e();
            PrefsRegistry.getDefaultPrefs().putInt("ADA_CHAT_ID", userId);
        }
    }
    
    public final void onBackClicked(View view) {
        finish();
    }

    public final void checkPermissionsAndPickImage() {
        // The content picker needs no storage permission, and these permissions are never
        // granted from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            imagePicker.a("image/*");
            return;
        }
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // On older versions both permissions must be granted. If any is denied, the picker does
        // not open and an error is shown instead.
        if (PermissionUtils.areAllGranted(this, Arrays.asList(permissions))) {
            imagePicker.a("image/*");
            return;
        }
        PermissionRequest.create(this).add(permissions).request(new PermissionCallback() {
            @Override
            public void onResult(List<String> denied, boolean isRequestNow) {
                DravadexSnackbar.showError("Please try again later");
            }

            @Override
            public void onAllGranted() {
                imagePicker.a("image/*");
            }
        });
    }
    
    public final synchronized void initChat() {
        String email = UserManagerProvider.getInstance().getUserInfo().email;
        // The same meta fields carry the user's email and are passed both to the settings builder
        // and to the view.
        AdaEmbedView.MetaFields.a_2 metaField = new AdaEmbedView.MetaFields.a_2();
        metaField.b("email", email);
        AdaEmbedView.Settings settings = new AdaEmbedView.Settings.a_2("dravadex")
                .b(LanguageSetting.getAppLanguage())
                .c(metaField)
                .a();
        chatView.setMetaFields(metaField);
        chatView.i(settings);
        chatView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is caught by returning true, so the chat view never loads a
                // link itself. Valid links open in WebViewActivity with an empty first argument.
                if (request != null && request.getUrl() != null) {
                    WebViewActivity.start(ChatActivity.this, "", request.getUrl().toString());
                } else {
                    DravadexSnackbar.showError(ChatActivity.this.getResources().getString(StringIds.invalidLink));
                }
                return true;
            }
        });
        chatView.setFilePickerCallback(new Function1<AdaEmbedView.d_2, Boolean>() {
            @Override
            public Boolean invoke(AdaEmbedView.d_2 callback) {
                // The callback is saved before picking so the image result can reach this request.
                ChatActivity.this.filePickerCallback = callback;
                checkPermissionsAndPickImage();
                return true;
            }
        });
        // This runs last, after the chat view is set up.
        syncChatId();
    }
}
