/*
 * Runs a passkey sign-in screen that starts authentication with the options from the launch intent
 * and moves the UI between a loading state and a retry state depending on the outcome. A returned
 * credential first goes through a verification step on loginHandler. That step's token, or its
 * message after a delay on failure, is passed with the challenge to handleLoginResponse, which
 * sends the public-key assertion to PasskeyService.confirmLogin. On a confirmed login the session
 * is set up and the main tabs open. The user can switch to password login, which carries options
 * and challenge along.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.credentials.Credential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import alert.UserManagerProvider;
import app.ui.ViewAnimator;
import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import events.EventLogger;
import app.firebase.FirebaseManager;
import passkey.PasskeyService;
import app.prefs.PrefsRegistry;
import resources.Drawables;
import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;
import ui2.ToastHelper;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.setting.passkey.PasskeyAuth;
import com.dravadex.textview.RegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PasskeyLoginAuthActivity extends BaseActivity {

    /**
     * Intent extra keys shared by launch and onCreate, which must use the same keys for the values
     * to round-trip.
     */
    private static final String EXTRA_OPTIONS = "options";
    private static final String EXTRA_CHALLENGE = "challenge";
    private static final String EXTRA_TYPE = "mFrom";
    private static final String EXTRA_PAGE = "pageIndex";
    private static final String EXTRA_EMAIL = "email";

    public ImageView backButton, passkeyIcon, loadingIcon;
    public TextView headerText, titleText, messageView, switchToPasswordText;
    public RegularTextView subtitleText;
    public LinearLayout layoutContent, retryLayout;
    public String options, challenge, email;
    public RelativeLayout layoutRoot;
    public int mFrom, pageIndex;
    public ProgressBar progressBar;
    public final MRTDDocumentService loginHandler = new PlayServicesCaptcha(this);
    /**
     * Despite its name, true means the retry state is showing: showRetryState sets it and
     * showLoadingState clears it. The back handler reads it to choose between closing and showing
     * retry.
     */
    public boolean loading = false;

    /**
     * Only starts the activity. options and challenge are later handed to PasskeyAuth and
     * confirmLogin, and all five values are forwarded to the password screen if the user switches.
     */
    public static void launch(Context context, String options, String challenge, int from, int pageIndex, String email) {
        Intent intent = new Intent(context, PasskeyLoginAuthActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        intent.putExtra(EXTRA_CHALLENGE, challenge);
        intent.putExtra(EXTRA_TYPE, from);
        intent.putExtra(EXTRA_PAGE, pageIndex);
        intent.putExtra(EXTRA_EMAIL, email);
        context.startActivity(intent);
    }

    private void onBackClicked(View v) {
        finish();
    }

    public final void navigateToPassword(View v) {
        LoginPasswordActivity.launch(this, mFrom, pageIndex, email, true, options, challenge);
    }

    public final void retryPasskeyLogin(View v) {
        PointReporter.getInstance().trackButtonClick("login_passkey_auth", "login");
        // Starts a new authentication and then switches to the loading look, which also clears the
        // flag so the next back press shows retry instead of closing.
        startPasskeyAuth();
        showLoadingState();
    }

    public final void switchToPassword(View v) {
        LoginPasswordActivity.launch(this, mFrom, pageIndex, email, true, options, challenge);
        PointReporter.getInstance().trackButtonClick("login_passkey_switch_password", "login");
    }

    // 显示加载状态
    public final void showLoadingState() {
        // Besides showing the progress views, this hides the retry row and the switch link. The
        // link is rebound to navigateToPassword, which opens the same password screen as
        // switchToPassword but records no tracking event.
        loading = false;
        progressBar.setVisibility(View.VISIBLE);
        titleText.setText(Strings.passkey_loading_title);
        subtitleText.setText(Strings.passkey_loading_subtitle);
        retryLayout.setVisibility(View.GONE);
        switchToPasswordText.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        ViewAnimator.startPulse(loadingIcon);
        passkeyIcon.setImageResource(Drawables.ic_passkey_loading);
        switchToPasswordText.setOnClickListener(this::navigateToPassword);
    }

    // 显示重试状态
    public final void showRetryState() {
        // From this state a back press finishes the activity, because the back handler sees this
        // flag set.
        loading = true;
        progressBar.setVisibility(View.GONE);
        titleText.setText(Strings.passkey_retry_title);
        subtitleText.setText(Strings.passkey_retry_subtitle);
        retryLayout.setVisibility(View.VISIBLE);
        // The retry row restarts authentication through retryPasskeyLogin. The switch link now
        // goes through switchToPassword, which also records a click event.
        retryLayout.setOnClickListener(this::retryPasskeyLogin);
        loadingIcon.setVisibility(View.GONE);
        switchToPasswordText.setVisibility(View.VISIBLE);
        passkeyIcon.setImageResource(Drawables.ic_passkey_retry);
        switchToPasswordText.setOnClickListener(this::switchToPassword);
    }

    // 处理 Passkey 登录响应
    public final void handleLoginResponse(GetCredentialResponse credential, String challenge, String email) {
        // Only public-key credentials can be confirmed; any other type shows an error toast and
        // closes the screen.
        if (!(credential.getCredential() instanceof PublicKeyCredential)) {
            ToastHelper.showErrorResId(Strings.passkey_invalid_credential);
            finish();
            return;
        }
        // The assertion JSON is split into its top-level id and type strings and its nested
        // response object, which confirmLogin receives as separate arguments. optJSONObject yields
        // null if response is absent.
        String authenticationJson = ((PublicKeyCredential) credential.getCredential()).getAuthenticationResponseJson();
        JSONObject responseObj = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(authenticationJson);
            responseObj = jsonObject.optJSONObject("response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The email argument is whatever the caller passed; when called from LoginActionListener
        // or RetryLoginRunnable it is the verification token or message.
        PasskeyService.getInstance().confirmLogin(challenge, jsonObject.optString("id"), jsonObject.optString("type"), responseObj, email, new RequestCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException e) {
                // Closes the dialog opened in PasskeyLoginCallback.onSuccess and offers the retry
                // state again.
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
                showRetryState();
            }

            @Override
            public void onSuccess(TUserInfo userInfo) {
                // Session setup: refresh user info, notify Firebase and event logging, open the
                // main tabs at the originating page, store the account email under login_email,
                // initialize module flags for the user ID, then close this screen.
                dismissLoadingDialog();
                ToastHelper.showInfoResId(Strings.login_success);
                UserManagerProvider.getInstance().getUserInfo(null);
                FirebaseManager.getInstance().onUserLogin();
                EventLogger.setLoginState(true);
                MainTabActivity.startWithTabAndPage(PasskeyLoginAuthActivity.this, mFrom, pageIndex);
                PrefsRegistry.getDefaultMmkv().putString("login_email", userInfo.email);
                UserManager.getInstance().initModuleOpenFlags(userInfo.userId);
                finish();
            }
        });
    }

    // 开始 Passkey 认证
    public final void startPasskeyAuth() {
        new PasskeyAuth(options, this, new PasskeyLoginCallback(this)).authenticate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_passkey_login_auth);
        Intent intent = getIntent();
        // With no intent, the layout is shown but no views are bound and authentication never
        // starts.
        if (intent == null) return;

        options = intent.getStringExtra(EXTRA_OPTIONS);
        challenge = intent.getStringExtra(EXTRA_CHALLENGE);
        mFrom = intent.getIntExtra(EXTRA_TYPE, 0);
        pageIndex = intent.getIntExtra(EXTRA_PAGE, 0);
        email = intent.getStringExtra(EXTRA_EMAIL);

        layoutRoot = findViewById(ResourceIds.layout_root);
        layoutContent = findViewById(ResourceIds.layout_content);
        backButton = findViewById(ResourceIds.iv_back);
        backButton.setOnClickListener(this::onBackClicked);

        headerText = findViewById(ResourceIds.tv_header);
        passkeyIcon = findViewById(ResourceIds.iv_passkey);
        titleText = findViewById(ResourceIds.tv_title);
        subtitleText = findViewById(ResourceIds.tv_subtitle);
        messageView = findViewById(ResourceIds.tv_message);
        switchToPasswordText = findViewById(ResourceIds.tv_switch_password);
        retryLayout = findViewById(ResourceIds.layout_retry);
        progressBar = findViewById(ResourceIds.progress_bar);
        loadingIcon = findViewById(ResourceIds.iv_loading);

        ViewAnimator.startPulse(loadingIcon);
        // Authentication starts at once while loading is still false, so the screen begins in the
        // loading look defined by the layout.
        startPasskeyAuth();

        // Back does not leave during authentication: the first press shows the retry state, and a
        // press while retry is showing closes the activity.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (loading) {
                    finish();
                } else {
                    showRetryState();
                }
            }
        });
    }

    /**
     * Routes PasskeyAuth outcomes back to the activity. Errors and timeouts both show the retry
     * state but with different toasts, while success hands the response to the verification step.
     */
    public static class PasskeyLoginCallback implements PasskeyAuth.AuthCallback {
        private final PasskeyLoginAuthActivity activity;

        public PasskeyLoginCallback(PasskeyLoginAuthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onError(GetCredentialException e) {
            activity.showRetryState();
            ToastHelper.showErrorResId(Strings.passkey_auth_failed);
        }

        @Override
        public void onTimeout(GetCredentialException e) {
            activity.showRetryState();
            ToastHelper.showError("Passkey Time Out.");
        }

        @Override
        public void onSuccess(GetCredentialResponse response) {
            Credential credential = response.getCredential();
            // The dialog stays up until verification fails or the confirmLogin request answers.
            activity.showLoadingDialog();
            // The listener keeps the original response so that it can be confirmed once
            // verification answers.
            activity.loginHandler.verify("Login", new LoginActionListener(this, response));
            if (credential instanceof PublicKeyCredential) {
                String authenticationJson = ((PublicKeyCredential) credential).getAuthenticationResponseJson();
            } else if (credential instanceof PasswordCredential) {
                PasswordCredential passwordCredential = (PasswordCredential) credential;
                String id = passwordCredential.getId();
                String password = passwordCredential.getPassword();
            }
        }
    }

    /**
     * Deferred continuation used after a failed verification. It calls handleLoginResponse with
     * the stored credential and the activity's current challenge, passing the message it holds as
     * the email argument.
     */
    public static class RetryLoginRunnable implements Runnable {
        private final LoginActionListener listener;
        private final String token;

        public RetryLoginRunnable(LoginActionListener listener, String token) {
            this.listener = listener;
            this.token = token;
        }

        @Override
        public void run() {
            PasskeyLoginAuthActivity activity = listener.callback.activity;
            activity.handleLoginResponse(listener.credential, activity.challenge, token);
        }
    }

    /**
     * Passes loginHandler's verification result on to handleLoginResponse in both the success and
     * the error case.
     */
    public static class LoginActionListener implements MRTDDocumentService.ResultCallback {

        private final PasskeyLoginCallback callback;
        private final GetCredentialResponse credential;

        public LoginActionListener(PasskeyLoginCallback callback, GetCredentialResponse credential) {
            this.callback = callback;
            this.credential = credential;
        }

        @Override
        public void onError(int errorCode, String message) {
            callback.activity.dismissLoadingDialog();
            // On failure the dialog is closed first, and confirmation is still attempted 1200 ms
            // later on the UI thread via the message view, with the error message passed where a
            // token would go.
            callback.activity.messageView.postDelayed(new RetryLoginRunnable(this, message), 1200L);
        }

        @Override
        public void onSuccess(int code, String token) {
            PasskeyLoginAuthActivity activity = callback.activity;
            // The verification token is passed as the email argument of handleLoginResponse.
            activity.handleLoginResponse(credential, activity.challenge, token);
        }

    }
}
