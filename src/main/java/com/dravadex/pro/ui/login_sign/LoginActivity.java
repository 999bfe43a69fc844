/*
 * Runs the email login screen and routes the user to the next login step. A valid email goes to
 * the passkey screen when the server returns credentials for it, and to the password screen
 * otherwise. The Google path trades a Google ID token for an AuthLoginInfo, then finishes the
 * login, asks for a TOTP code first, or opens account binding. The from and pageInnerIndex values
 * read from the intent at creation are passed on to every next screen. A password left idle in the
 * field is wiped after ten minutes.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.manager.passkey.model.PasskeyAuthModel;
import com.dravadex.pro.manager.user.model.AuthLoginInfo;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import input.InputCallback;
import app.callback.DialogAction;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import app.config.DomainConfig;
import app.firebase.FirebaseManager;
import events.EventLogger;
import app.prefs.PrefsRegistry;
import app.ui.DialogUtils;
import app.util.AppConfig;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import app.websocket.SocketManager;
import passkey.PasskeyService;
import alert.UserManagerProvider;
import ui.ActivityTracker;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.Calendar;

public class LoginActivity extends BaseActivity {
    private final MRTDDocumentService presenter = new PlayServicesCaptcha(this);
    /**
     * Posts clearPasswordTask on the thread that built the activity; onDestroy drops every pending
     * post so the task cannot run after the screen is gone.
     */
    private Handler clearPasswordHandler;
    private ImageView backButton;
    private TextView nextButton;
    private TextView passkeyButton;
    private TextView signUpView;
    private RelativeLayout rootLayout;
    private LinearLayout googleLoginLayout;
    private LinearLayout optionsLayout;
    /**
     * Entry source from the "from" extra, 6 when absent; passed unchanged to the sign-up, passkey,
     * password and main tab screens.
     */
    private int from;
    /**
     * Value of the page_inner_index extra, -1 when absent, forwarded together with from.
     */
    private int pageInnerIndex;
    private TextInputLayout emailInput;
    private TextInputLayout passwordInput;
    /**
     * Idle time before the typed password is wiped: 600000 ms, which is ten minutes.
     */
    private long clearDelayMs;
    private Runnable clearPasswordTask;

    private int clickIntervalMs = 1000; //1秒内点击
    /**
     * Time of the previous hidden-entry tap and the length of the current run of quick taps;
     * onSecretTap keeps both.
     */
    private long lastClickTime = 0;
    private int clickCount = 0;

    public LoginActivity() {
        this.clearPasswordHandler = new Handler();
        this.clearDelayMs = 600000L;
        // Empties the password field; only the password callback schedules it, and only while the
        // field holds text.
        this.clearPasswordTask = new Runnable() {
            @Override public void run() {
                LoginActivity.this.passwordInput.setText("");
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up views by id.
        setContentView(ResourceIdsB.activityLogin);
        // Reads from before anything else, so a default of 6 logs the user out before the status
        // check and view setup.
        this.readIntentExtras();
        this.checkAppStatus();
        this.initViews();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // A null token matches every posted callback, so the pending password wipe is cancelled as
        // well.
        this.clearPasswordHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private void initViews() {
        this.backButton = this.findViewById(ResourceIds.loginBack);
        this.emailInput = this.findViewById(ResourceIds.emailInput);
        this.passwordInput = this.findViewById(ResourceIds.passwordInput);
        this.nextButton = this.findViewById(ResourceIds.actionButton);
        this.passkeyButton = this.findViewById(ResourceIds.passkeyLogin);
        this.googleLoginLayout = this.findViewById(ResourceIds.googleLogin);
        this.signUpView = this.findViewById(ResourceIds.signUp);
        this.optionsLayout = this.findViewById(ResourceIds.loginOptions);
        this.emailInput.setInputType(4);
        this.emailInput.setHintText(this.getResources().getString(ResourceIds2.emailHint));
        this.passwordInput.setInputType(3);
        this.passwordInput.setHintText(this.getResources().getString(ResourceIds2.passwordHint));
        this.signUpView.setOnClickListener(this::onSignUpClick );
        this.nextButton.setOnClickListener(this::onNextClick );
        this.googleLoginLayout.setOnClickListener(this::onGoogleClick );
        this.backButton.setOnClickListener(this::onBackClick );
        this.rootLayout = this.findViewById(ResourceIds.loginRoot);
        this.rootLayout.setOnClickListener(this::hideKeyboard );
        // Each callback defers to the InputCallback defaults, and text changes also call
        // resetInputState.
        this.emailInput.setOnInputCallback(new InputCallback() {
            @Override
            public void onFocusChanged(boolean attached) {
                InputCallback.super.onFocusChanged(attached);
            }

            @Override
            public void onEditorAction(int maxLen) {
                InputCallback.super.onEditorAction(maxLen);
            }

            @Override
            public void onTextChanged(String text, boolean userInput) {
                InputCallback.super.onTextChanged(text, userInput);
                LoginActivity.this.resetInputState();
            }

            @Override
            public boolean hasInputError(String text) {
                return InputCallback.super.hasInputError(text);
            }
        });


        this.passwordInput.setOnInputCallback(new InputCallback() {
            @Override
            public void onFocusChanged(boolean attached) {
                InputCallback.super.onFocusChanged(attached);
            }

            @Override
            public void onEditorAction(int maxLen) {
                InputCallback.super.onEditorAction(maxLen);
            }

            @Override
            public void onTextChanged(String text, boolean userInput) {
                InputCallback.super.onTextChanged(text, userInput);
                // Every edit cancels the pending wipe and, if text remains, restarts the
                // ten-minute timer, so the wipe comes ten minutes after the last edit; clearing
                // the field leaves no timer running.
                LoginActivity.this.clearPasswordHandler.removeCallbacks(LoginActivity.this.clearPasswordTask);
                if(!StringUtils.isBlank(text)) {
                    LoginActivity.this.clearPasswordHandler.postDelayed(LoginActivity.this.clearPasswordTask, LoginActivity.this.clearDelayMs);
                }
                LoginActivity.this.resetInputState();
            }

            @Override
            public boolean hasInputError(String text) {
                return InputCallback.super.hasInputError(text);
            }
        });


        // Repeated quick taps on this view can open the guide; see onSecretTap.
        View secretView = this.findViewById( ResourceIds.hiddenEntry );
        secretView.setOnClickListener(this::onSecretTap );

        // Prefills the email saved under login_email; in this file that key is written after a
        // Google login succeeds.
        String _email = PrefsRegistry.getDefaultMmkv().getString("login_email", "");
        if (!StringUtils.isBlank(_email)) {
            this.emailInput.setText(_email);
        }

        this.passkeyButton.setOnClickListener(this::onPasskeyClick );
    }

    private void onSignUpClick(View v) {
        SignUpActivity.startWithPageIndex(LoginActivity.this, this.from, this.pageInnerIndex);
        PointReporter.getInstance().trackButtonClick("login_to_signUp", "login");
    }

    private void onNextClick(View v) {
        this.attemptLogin();
        PointReporter.getInstance().trackButtonClick("login_to_next", "login");
    }

    private void onGoogleClick(View v) {
        this.startGoogleLogin();
        PointReporter.getInstance().trackButtonClick("login_google_login", "login");
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void hideKeyboard(View v) {
        // A tap on the background removes focus and the keyboard from whichever field holds focus;
        // each field is checked on its own.
        if (this.emailInput.hasEditTextFocus()) {
            this.emailInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(LoginActivity.this, this.emailInput);
        }

        if (this.passwordInput.hasEditTextFocus()) {
            this.passwordInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(LoginActivity.this, this.passwordInput);
        }

    }

    // Opens the guide after more than five quick taps in a row
    private void onSecretTap(View v) {
        // Taps at 0, 400, 800, 1200, 1600 and 2000 ms give counts 1 to 6, and the sixth opens the
        // guide outside release builds. Every further quick tap opens it again, while any gap of
        // 1000 ms or more resets the count to 1. The first tap always starts at 1 because
        // lastClickTime begins at 0.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeMillis - lastClickTime < clickIntervalMs) {
            clickCount++;
            if (clickCount > 5) {
                if (!AppConfig.isRelease()) {
                    GuideActivity.start(this, true);
                }
            }
        } else {
            clickCount = 1;
        }
        lastClickTime = currentTimeMillis;
    }

    private void onPasskeyClick(View v) {
        String _email = this.emailInput.getText();
        // Uses the same email check as attemptLogin but leaves nextButton enabled; checkAccount's
        // callbacks enable it in either case.
        if (!StringUtils.isValidEmail(_email)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.invalidEmail);
            return;
        }

        PointReporter.getInstance().trackButtonClickWithMark("login_use_passkey", "login", "0");
        this.checkAccount(_email);
    }

    public static void startLogin(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        // CLEAR_TOP finishes any activities above an existing LoginActivity in the task and brings
        // that instance forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startLoginClearTop(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        // SINGLE_TOP reuses an instance already at the top of the task instead of creating a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startLoginWithPageIndex(Context context, int from, int pageInnerIndex) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        // readIntentExtras reads this index; the other starters leave it at -1.
        intent.putExtra("page_inner_index", pageInnerIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void resetInputState() {
    }

    private void attemptLogin() {
        String _email = this.emailInput.getText();
        if (!StringUtils.isValidEmail(_email)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.invalidEmail);
            return;
        }

        // Disabled to block repeat submissions until one of checkAccount's callbacks enables it
        // again.
        this.nextButton.setEnabled(false);
        this.checkAccount(_email);
    }

    private void checkAccount(final String _email) {
        // Both callbacks dismiss this dialog and enable nextButton, so either answer unlocks the
        // screen.
        showLoadingDialog();
        // Asks the server for passkey authentication data for this email; the answer chooses
        // between the passkey screen and the password screen.
        PasskeyService.getInstance().applyAuth(_email, new RequestCallback<PasskeyAuthModel>() {
            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
                LoginActivity.this.nextButton.setEnabled(true);
                LoginActivity.this.dismissLoadingDialog();
            }

            @Override public void onSuccess(PasskeyAuthModel data) {
                // A non-empty allowCredentials list means the account has passkeys, so the passkey
                // screen opens. Otherwise the password screen gets the same options and challenge,
                // or none when no data came back.
                if (data != null && !data.getAllowCredentials().isEmpty()) {
                    PasskeyLoginAuthActivity.launch(LoginActivity.this, data.getOptions(), data.getChallenge(), LoginActivity.this.from, LoginActivity.this.pageInnerIndex, _email);
                } else {
                    LoginPasswordActivity.launch(LoginActivity.this, LoginActivity.this.from, LoginActivity.this.pageInnerIndex, _email, false,
                            data != null ? data.getOptions() : null, data != null ? data.getChallenge() : null);
                }

                LoginActivity.this.nextButton.setEnabled(true);
                LoginActivity.this.dismissLoadingDialog();
            }
        });
    }


    private void startGoogleLogin() {
        PointReporter.getInstance().trackButtonClick("GoogleLoginStart", "Login");
        // The prod or test client ID is chosen by the current domain.
        String clientID = DomainConfig.isProdDomain() ? getString(ResourceIds2.googleClientIdProd) : getString(ResourceIds2.googleClientIdTest);
        PasskeyCredentialHelper.requestCredential(this, clientID,false,false,null, new PasskeyCredentialHelper.CredentialCallback() {
            @Override public void onSuccess(GoogleIdTokenCredential account) {
                account.getIdToken();
                account.getId();
                account.getDisplayName();
                PointReporter.getInstance().trackButtonClick("GoogleLoginTokenSuccess", "Login");
                // Only this path continues the login; handleGoogleToken passes the credential on
                // to fetchGoogleLoginInfo.
                handleGoogleToken(LoginActivity.this,account);
            }

            @Override
            public void onError(Exception e) {
                // A failed credential request is only reported to analytics, and the user sees no
                // message.
                PointReporter.getInstance().trackButtonClick("GoogleLoginTokenError", "Login");
            }
        });

    }



    /**
     * Static relay that lets the anonymous callback reach the instance method.
     */
    private static void handleGoogleToken(LoginActivity activity, GoogleIdTokenCredential account) {
        activity.fetchGoogleLoginInfo(account);
    }

    private void fetchGoogleLoginInfo(GoogleIdTokenCredential account) {
        if (account != null) {
            // Exchanges the Google ID token for an AuthLoginInfo whose decision field chooses the
            // branch below.
            UserManager.getInstance().loginWithAuthToken(account.getIdToken(), new RequestCallback<AuthLoginInfo>() {

                @Override
                public void onError(DravadexException e) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showError(e.errorMsg);
                }

                @Override public void onSuccess(AuthLoginInfo data) {
                    dismissLoadingDialog();
                    // Decisions 1 and 3 share the login path and 2 opens binding; any other value
                    // does nothing, and the user stays on this screen.
                    switch (data.decision) {
                        case 1:
                        case 3:
                            PointReporter.getInstance().trackButtonClick("GoogleLoginTokenAuthLogin", "Login");
                            // With TOTP required, a PIN dialog collects the authenticator code.
                            // onVerify and onComplete both finish the login with an empty email
                            // code, while cancel and resend do nothing.
                            if (data.totpRequired) {
                                PinInputDialog.createForNew(LoginActivity.this, account.getId(), new PinInputDialog.Callback2() {
                                    @Override
                                    public void onVerify(PinInputDialog dialog, String emailCode, String authCode) {
                                        finishGoogleLogin(LoginActivity.this, data, "", authCode);
                                    }

                                    @Override
                                    public void onComplete(PinInputDialog dialog, String emailCode, String authCode) {
                                        finishGoogleLogin(LoginActivity.this, data, "", authCode);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void requestResend(DialogAction dialog) {

                                    }
                                }).show();
                            } else {
                                finishGoogleLogin(LoginActivity.this, data, "", "");
                            }
                            break;
                        case 2:
                            PointReporter.getInstance().trackButtonClick("GoogleLoginTokenAuthLoginBind", "Login");
                            // Binding receives the email, the one-time code and the TOTP flag from
                            // the server reply.
                            BindVerificationActivity.start(LoginActivity.this, data.email, data.code, data.totpRequired);
                            break;
                    }
                }
            });
        } else {
            // With no credential, the error shows without any server call.
            this.dismissLoadingDialog();
            DravadexSnackbar.showErrorResId( ResourceIds2.googleLoginFailed);
        }
    }

    private static void finishGoogleLogin(LoginActivity loginActivity, AuthLoginInfo info, String emailCode, String twoFactorCode) {
        loginActivity.performGoogleLogin(info,emailCode,twoFactorCode);
    }

    private void performGoogleLogin(final AuthLoginInfo data, String emailCode, String authCode) {
        // Completes the login with the email and code from AuthLoginInfo. Every caller here passes
        // an empty emailCode, and authCode is empty unless the PIN dialog supplied one.
        UserManager.getInstance().confirmEmailLogin(data.email, data.code, emailCode, authCode, true, new RequestCallback<TUserInfo>() {

            // On failure only a snackbar shows and this screen stays open, so the user can try
            // again.
            @Override public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override public void onSuccess(TUserInfo userInfo) {
                // Analytics and user state are updated before MainTabActivity starts with from and
                // pageInnerIndex. The email is then saved for the next prefill, and finish removes
                // this screen last.
                ToastHelper.showInfoResId(ResourceIds2.loginSuccess);
                Bundle bundle = new Bundle();
                bundle.putString("method", "Google");
                FirebaseManager.getInstance().logEventWithUser("login_success", bundle);
                UserManagerProvider.getInstance().getUserInfo(null);
                FirebaseManager.getInstance().onUserLogin();
                EventLogger.setLoginState(Boolean.TRUE);
                MainTabActivity.startWithTabAndPage(LoginActivity.this, LoginActivity.this.from, LoginActivity.this.pageInnerIndex);
                PrefsRegistry.getDefaultMmkv().putString("login_email", userInfo.email);
                UserManager.getInstance().initModuleOpenFlags(userInfo.userId);
                LoginActivity.this.finish();
            }
        });

    }

    // Shows a dialog unless the server reports the status "OK"
    private void checkAppStatus() {
        UserManager.getInstance().checkPreLogin(new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
            }

            @Override
            public void onSuccess(String status) {
                // The compared text includes the double quotes, so only the quoted OK reply
                // passes; a failed request shows no dialog at all.
                if (!status.equals("\"OK\"")) {
                    Context context = LoginActivity.this;
                    DialogUtils.showTitledDialog(context, context.getString(ResourceIds2.statusDialogTitle), LoginActivity.this.getString(ResourceIds2.statusDialogMessage)).show();
                }
            }
        }, true);
    }

        private void readIntentExtras() {
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestIdToken(DomainConfig.isProdDomain() ? getString(ResourceIds2.googleClientIdProd) : getString(ResourceIds2.googleClientIdTest))
                            .requestServerAuthCode(DomainConfig.isProdDomain() ? getString(ResourceIds2.googleClientIdProd) : getString(ResourceIds2.googleClientIdTest))
                            .requestId().build();
            android.content.Intent intent = getIntent();
            // A missing from extra gives 6, and 6 tears the session down: the socket is
            // disconnected and the user is logged out.
            this.from = intent.getIntExtra("from", 6);
            this.pageInnerIndex = intent.getIntExtra("page_inner_index", -1);
            if (this.from == 6) {
                SocketManager.getInstance().disconnect();
                UserManagerProvider.getInstance().logout();
            }
        }


        /**
         * Forces a return to login from any screen. It disconnects the socket, finishes every
         * tracked activity except LoginActivity and logs out. It then starts login from the
         * resumed activity with from 6, which repeats the logout in readIntentExtras whenever a
         * new instance is created.
         */
        public static void restartLogin() {
            SocketManager.getInstance().disconnect();
            ActivityTracker.getInstance().finishActivitiesExcept(LoginActivity.class);
            UserManagerProvider.getInstance().logout();

            Context lastResumedActivity = ActivityTracker.getInstance().getResumedActivity();
            startLoginClearTop(lastResumedActivity, 6);
        }

}
