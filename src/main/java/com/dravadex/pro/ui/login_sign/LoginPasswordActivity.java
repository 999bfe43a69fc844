/*
 * Signs a user in with email and password, first getting a token from the captcha service in
 * authManager, with a 20-second fallback that, on production domains, switches to a Turnstile
 * challenge. A successful password request returns a code kept in regCode, and the newDevice and
 * totp flags of that response pick which PIN dialog collects the codes that confirmLogin then
 * checks. A resend from that dialog runs verifyDevice, which repeats the captcha step, uses its
 * own Turnstile dialog and reports back through the dialog's completion. The callbacks coordinate
 * through shared fields: cloudflareRequired, timeoutRunnable, cloudflarePassword and
 * cloudflareCompletion, regCode and verifyDialogShowing.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.TRegCodeResp;
import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.reset.ResetPasswordActivity;
import com.dravadex.pro.ui.login_sign.reset.ResetSecuritySettingActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import app.resources.ResourceIds;
import resources.LayoutIds;
import resources.StringIds;

import app.util.StringUtils;
import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import app.captcha2.TurnstileDialog;
import app.config.DomainConfig;
import app.firebase.FirebaseManager;
import app.prefs.PrefsRegistry;
import app.ui.DialogUtils;
import app.dialogs.SheetHelper;
import ui.dialog.TextInfoDialog;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import events.EventLogger;
import alert.UserManagerProvider;
import app.callback.DialogAction;

import java.util.Objects;

/**
 * Screen state comes from the launch extras, and fromType, pageIndex, email, options and challenge
 * are passed on to the passkey and main-tab screens rather than used here.
 */
public class LoginPasswordActivity extends BaseActivity {
    /**
     * Read from the "mFrom" extra (default 0) and passed on to PasskeyLoginAuthActivity and to
     * MainTabActivity after login.
     */
    private int fromType;
    private String email;
    private TextView emailText;
    private TextInputLayout passwordInput;
    private TextView loginButton;
    private TextView resetPasswordButton;
    private RelativeLayout container;
    private ImageView backButton;
    private TextView passkeyButton;
    /**
     * The PIN dialog built by the latest successful password step; showCloudflareDialog checks it
     * so that a Turnstile challenge is not opened while it is showing.
     */
    private PinInputDialog verifyDialog;
    private LinearLayout root;
    private int pageIndex;
    /**
     * Chooses the passkey button path: open the passkey login screen, or show a guide dialog.
     */
    private boolean havePasskey;
    /**
     * options and challenge are only forwarded to PasskeyLoginAuthActivity.
     */
    private String options;
    private String challenge;

    /**
     * Shared by attemptLogin (action "Login") and verifyDevice (the resend action), so both flows
     * call the same verifier.
     */
    private final MRTDDocumentService authManager = new PlayServicesCaptcha(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest fallback, because each attempt and each resend overwrites it. The
     * captcha callbacks read this field when they fire, so they cancel whichever runnable is
     * stored at that moment.
     */
    private Runnable timeoutRunnable;
    /**
     * Set once the flow has moved to Turnstile. While it is true, a late captcha success is
     * dropped, so only one login request goes out. It is cleared by any login response, by a
     * verified Turnstile token and when a new attempt starts.
     */
    private boolean cloudflareRequired = false;

    /**
     * Turnstile dialog for the main login path; it is built once and reloaded on later use.
     */
    private TurnstileDialog cloudflareDialog;
    /**
     * Separate Turnstile dialog for the resend path, so its token callback leads to
     * performVerifiedLogin instead of performLogin.
     */
    private TurnstileDialog resendCloudflareDialog;
    /**
     * The password and resend completion of the latest attempt, read by the Turnstile callbacks,
     * as each dialog is built once and reused.
     */
    private String cloudflarePassword;
    private DialogAction cloudflareCompletion;
    /**
     * Time of the last accepted login success, used to drop a second success that arrives within
     * 1000 ms.
     */
    private long lastCallbackTime = 0;
    /**
     * Replaced by every successful password request, including resends, and read by confirmLogin
     * and by the reset-security check.
     */
    private String regCode;
    /**
     * Set when a PIN dialog is shown and cleared by its dismiss listener. While it is set,
     * attemptLogin does nothing and no second PIN dialog is shown.
     */
    private boolean verifyDialogShowing = false;

    /**
     * The extra keys here must match the ones read in onCreate; options and challenge may be null,
     * and onCreate reads them as they are.
     */
    public static void launch(Context context, int fromType, int pageIndex, String email, boolean havePasskey, String options, String challenge) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.putExtra("mFrom", fromType);
        intent.putExtra("pageIndex", pageIndex);
        intent.putExtra("email", email);
        intent.putExtra("isHavePasskey", havePasskey);
        intent.putExtra("options", options);
        intent.putExtra("challenge", challenge);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login_password);

        Intent intent = getIntent();
        // Without an intent, the method returns before any view is bound, so no click listeners
        // are attached.
        if (intent == null) return;
        fromType = intent.getIntExtra("mFrom", 0);
        pageIndex = intent.getIntExtra("pageIndex", 0);
        email = intent.getStringExtra("email");
        havePasskey = intent.getBooleanExtra("isHavePasskey", false);
        options = intent.getStringExtra("options");
        challenge = intent.getStringExtra("challenge");
        root = findViewById(ResourceIds.layout_root);
        backButton = findViewById(ResourceIds.iv_back);
        backButton.setOnClickListener(this::onBackClick);
        emailText = findViewById(ResourceIds.tv_email);
        container = findViewById(ResourceIds.rl_container);
        passwordInput = findViewById(ResourceIds.til_password);
        loginButton = findViewById(ResourceIds.tv_login);
        resetPasswordButton = findViewById(ResourceIds.tv_reset_password);
        passkeyButton = findViewById(ResourceIds.tv_passkey);
        passkeyButton.setOnClickListener(this::onPasskeyClick);
        // The email is fixed by the launch intent and only displayed; attemptLogin checks its
        // format before each attempt.
        emailText.setText(email);
        passwordInput.setInputType(3);
        passwordInput.setHintText(getResources().getString(StringIds.password_hint));
        loginButton.setOnClickListener(this::onLoginClick);
        resetPasswordButton.setOnClickListener(this::onResetPasswordClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // 清理CAPTCHA超时Runnable
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        // Clears every post on the handler, including fallbacks whose reference in timeoutRunnable
        // was replaced by a later attempt.
        mainHandler.removeCallbacksAndMessages(null);

        // 关闭Cloudflare验证对话框
        if (cloudflareDialog != null && cloudflareDialog.isShowing()) {
            cloudflareDialog.dismiss();

        }
        if (resendCloudflareDialog != null && resendCloudflareDialog.isShowing()) {
            resendCloudflareDialog.dismiss();
        }

        super.onDestroy();
    }

    private void onPasskeyClick(View v) {
        // With a passkey, control moves to the passkey login screen together with the server
        // options and challenge. Otherwise a click mark is reported and a guide dialog explains
        // how to enable passkeys.
        if (havePasskey) {
            PasskeyLoginAuthActivity.launch(this,options,challenge,fromType,pageIndex,email);
        } else {
            PointReporter.getInstance().trackButtonClickWithMark("login_use_passkey", "login", "1");
            TextInfoDialog dialog = new TextInfoDialog(this, null);
            dialog.setContent(getString(StringIds.passkey_guide_title),
                    Html.fromHtml("<b>Head to your Account Settings: </b>  Look for the \"Settings &amp; Security\" or \"Security\" option on the Acmetrade platform. This is located in your profile dropdown menu or a dedicated settings section." + "<b>"),
                    Html.fromHtml("<b>Enable Passkeys: </b>  Once in your settings, navigate to the \"Security\" section. Look for an option related to \"Passkeys\". If available, click \"Manage\" to configure passkey login."));
            dialog.show();
        }

    }

    public final void onResetPasswordClick(View v) {
        PointReporter.getInstance().trackPageView("login_reset_password");
        ResetPasswordActivity.start(this);
    }


    public final void onLoginClick(View v) {
        attemptLogin();
    }


    public final void attemptLogin() {
        PointReporter.getInstance().trackPageView("login_password_login");
        // The password is read once here and captured by the fallback and captcha callbacks below,
        // so later edits do not change this attempt.
        String password = passwordInput.getText();
        if (!StringUtils.isValidEmail(email)) {
            DravadexSnackbar.showErrorResId(StringIds.email_invalid);
            return;
        }
        // Requires at least 8 characters, so a 7-character password stops here with a snackbar and
        // sends no request.
        if (password.length() < 8) {
            DravadexSnackbar.showErrorResId(StringIds.password_too_short);
            return;
        }
        // Placed after validation, so format errors still show while a PIN dialog is open, but no
        // new request starts.
        if (verifyDialogShowing) return;
        showLoadingDialog();
        // A Turnstile closed unsolved in an earlier attempt must not drop this attempt's captcha.
        cloudflareRequired = false;

        // Create timeout runnable for CAPTCHA verification
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!DomainConfig.isProdDomain()) {
                    startLogin(LoginPasswordActivity.this, email, password, "", "");
                } else {
                    cloudflareRequired = true;
                    startCloudflareCheck(LoginPasswordActivity.this, password);
                }
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 20000L);

        // Both outcomes first cancel the pending fallback. After that, onSuccess sends the token
        // unless the flow has already moved to Turnstile.
        authManager.verify("Login", new MRTDDocumentService.ResultCallback() {
            @Override
            public void onSuccess(int riskLevel, String token) {
                mainHandler.removeCallbacks(timeoutRunnable);
                if (cloudflareRequired) return;
                startLogin(LoginPasswordActivity.this, email, password, token, "");
            }

            @Override
            public void onError(int riskLevel, String errorMsg) {
                // Takes the same branch as the timeout: a direct tokenless login off production,
                // or Turnstile on production.
                mainHandler.removeCallbacks(timeoutRunnable);
                if (!DomainConfig.isProdDomain()) {
                    startLogin(LoginPasswordActivity.this, email, password, "", "");
                } else {
                    cloudflareRequired = true;
                    startCloudflareCheck(LoginPasswordActivity.this, password);
                }
            }
        });
    }

    /**
     * Static forwarders like this one let the anonymous callbacks reach the activity's methods
     * through an explicit reference.
     */
    private static void startLogin(LoginPasswordActivity activity, String email, String password, String verifyToken, String verifyAction) {
        activity.performLogin(email, password, verifyToken, verifyAction);
    }

    /**
     * verifyAction is never null here: every caller passes "" or "Cloudflare", and "Cloudflare"
     * marks a retry that carries a Turnstile token.
     */
    public final void performLogin(String email, String password, String verifyToken, String verifyAction) {
        UserManager.getInstance().loginWithPassword(email, password, verifyToken, verifyAction, new RequestCallback<TRegCodeResp>() {
            @Override
            public void onSuccess(TRegCodeResp regCodeResp) {
                cloudflareRequired = false;
                //防止多窗口
                long currentTime = System.currentTimeMillis();
                // Drops a success that arrives within 1000 ms of the last accepted one, or after
                // the activity has started finishing. For example, successes at t=5000 and t=5600
                // leave only the first handled, and lastCallbackTime is not updated for the
                // dropped one.
                if (currentTime - lastCallbackTime < 1000 || isFinishing() || isDestroyed()) {
                    return;
                }
                lastCallbackTime = currentTime;
                regCode = regCodeResp.code;
                // 检测是否是新设备，根据newDevice确定是否需要新设备验证流程
                if(regCodeResp.newDevice){
                    if(regCodeResp.totp == 1){
                        verifyDialog = PinInputDialog.createForBoth(LoginPasswordActivity.this, email, new PinInputDialog.Callback2() {
                            @Override
                            public void onComplete(PinInputDialog dialog, String emailCode, String otpCode) {
                                // onComplete and onVerify submit the same way; totp is sent to
                                // confirmLogin as the boolean totp == 1.
                                startTotpLogin(LoginPasswordActivity.this, emailCode, otpCode, regCodeResp.totp, dialog);
                            }

                            @Override
                            public void onCancel() {
                                // With totp, cancelling checks whether a security reset is pending
                                // for the current regCode before the reset screen is offered.
                                startResetSecurityCheck(LoginPasswordActivity.this, email, regCode);
                            }

                            @Override
                            public void requestResend(DialogAction completion) {
                                showLoadingDialog();
                                // A resend repeats the whole captcha step through verifyDevice,
                                // and the dialog's completion is called once the new password
                                // request succeeds.
                                startNewDeviceVerify(LoginPasswordActivity.this, "NewDeviceLoginVerify", completion, email, password);
                            }

                            @Override
                            public void onVerify(PinInputDialog dialog, String emailCode, String otpCode) {
                                startTotpLogin(LoginPasswordActivity.this, emailCode, otpCode, regCodeResp.totp, dialog);
                            }
                        });
                    }else{
                        verifyDialog = PinInputDialog.createForOne(LoginPasswordActivity.this, email, new PinInputDialog.Callback2() {
                            @Override
                            public void onComplete(PinInputDialog dialog, String code1, String code2) {
                                startTotpLogin(LoginPasswordActivity.this, code1, "", regCodeResp.totp, dialog);
                            }

                            @Override
                            public void onCancel() {
                                // Without totp, cancelling is handed to SheetHelper.cancel
                                // and no security reset is offered.
                                SheetHelper.cancel(this);
                            }

                            @Override
                            public void requestResend(DialogAction completion) {
                                showLoadingDialog();
                                startNewDeviceVerify(LoginPasswordActivity.this, "NewDeviceLoginVerify", completion, email, password);
                            }

                            @Override
                            public void onVerify(PinInputDialog dialog, String code1, String code2) {
                                startTotpLogin(LoginPasswordActivity.this, code1, "", regCodeResp.totp, dialog);
                            }
                        });
                    }
                }else {
                    if(regCodeResp.totp == 1){
                        verifyDialog = PinInputDialog.createForNew(LoginPasswordActivity.this, email, new PinInputDialog.Callback2() {
                            @Override
                            public void onComplete(PinInputDialog dialog, String code1, String code2) {
                                // On a known device with totp, only the second code is sent and
                                // the email code goes as an empty string.
                                startTotpLogin(LoginPasswordActivity.this, "", code2, regCodeResp.totp, dialog);
                            }

                            @Override
                            public void onCancel() {
                                startResetSecurityCheck(LoginPasswordActivity.this, email, regCode);
                            }

                            @Override
                            public void onVerify(PinInputDialog dialog, String code1, String code2) {
                                startTotpLogin(LoginPasswordActivity.this, "", code2, regCodeResp.totp, dialog);

                            }

                            @Override
                            public void requestResend(DialogAction completion) {
                                showLoadingDialog();
                                startNewDeviceVerify(LoginPasswordActivity.this, "LoginVerify", completion, email, password);
                            }
                        });
                    } else {
                        verifyDialog = PinInputDialog.createForOne(LoginPasswordActivity.this, email, new PinInputDialog.Callback2() {
                            @Override
                            public void onComplete(PinInputDialog dialog, String code1, String code2) {
                                startTotpLogin(LoginPasswordActivity.this, code1, "", regCodeResp.totp, dialog);
                            }

                            @Override
                            public void onCancel() {
                                SheetHelper.cancel(this);
                            }

                            @Override
                            public void requestResend(DialogAction completion) {
                                showLoadingDialog();
                                startNewDeviceVerify(LoginPasswordActivity.this, "LoginVerify", completion, email, password);
                            }

                            @Override
                            public void onVerify(PinInputDialog dialog, String code1, String code2) {
                                startTotpLogin(LoginPasswordActivity.this, code1, "", regCodeResp.totp, dialog);
                            }
                        });
                    }
                }
                verifyDialog.setResultCode(1);
                verifyDialog.isShowing();
                Objects.toString(verifyDialog);
                // If a PIN dialog is still up, the newly built one is stored in verifyDialog but
                // not shown.
                if (!verifyDialogShowing && verifyDialog != null) {
                    // Clearing the flag on dismiss is what lets the next attempt in attemptLogin
                    // run again.
                    verifyDialog.setOnDismissListener(dialog -> verifyDialogShowing = false);
                    verifyDialogShowing = true;
                    if (!isFinishing() && !isDestroyed()) {
                        verifyDialog.show();
                    }
                }
                // The loading dialog is dismissed only while the activity is alive, whichever
                // dialog branch ran.
                if (!isFinishing() && !isDestroyed()) {
                    dismissLoadingDialog();
                }

            }

            @Override
            public void onError(final DravadexException error) {
                // Cleared first, so only the 100016 branch below leaves the flow marked as being
                // in Turnstile.
                cloudflareRequired = false;
                dismissLoadingDialog();
                // errorCode 100016 on a request not yet marked "Cloudflare" opens Turnstile with
                // the text now in the password field. On a Cloudflare retry, the same code falls
                // through to the generic error. errorCode 200018 shows a titled dialog instead of
                // a snackbar.
                if (!verifyAction.equals("Cloudflare") && error.errorCode == 100016) {
                    cloudflareRequired = true;
                    startCloudflareCheck(LoginPasswordActivity.this, passwordInput.getText());
                } else if (error.errorCode == 200018) {
                    DialogUtils.showTitledDialog(LoginPasswordActivity.this,getString(StringIds.login_error_title),getString(StringIds.login_error_message)).show();
                }else {
                    if(!cloudflareRequired)DravadexSnackbar.showError(error.errorMsg);
                }
            }
        });
    }

    private static void startNewDeviceVerify(LoginPasswordActivity activity, String verifyAction, DialogAction completion, String email, String password) {
        activity.verifyDevice(verifyAction, completion, email, password);
    }

    /**
     * Resend path: a new captcha run with the dialog's action name. On timeout it always goes to
     * Turnstile, with no domain check, and either captcha outcome cancels the fallback and
     * continues to performVerifiedLogin.
     */
    public final void verifyDevice(String verifyAction, DialogAction completion, String email, String password) {
        // Trigger new device verification flow
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                cloudflareRequired = true;
                // The resend path keeps its own dialog, apart from showCloudflareDialog's, so its
                // callback always ends in performVerifiedLogin; a later resend only reloads it,
                // and the callback reads this call's password and completion.
                cloudflarePassword = password;
                cloudflareCompletion = completion;
                if (resendCloudflareDialog == null) {
                    resendCloudflareDialog = new TurnstileDialog(LoginPasswordActivity.this, new TurnstileDialog.TurnstileCallback() {
                        @Override
                        public void onToken(String token) {

                            // 验证 Turnstile token
                            UserManager.getInstance().verifyTurnstile(token, new RequestCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    // A token verified after the activity has started finishing is
                                    // ignored, and no login is sent.
                                    if (isFinishing() || isDestroyed()) return;
                                    resendCloudflareDialog.dismiss();
                                    cloudflareRequired = false;
                                    // The login is marked "Cloudflare" and carries the Turnstile
                                    // token, and its success calls the completion the resend
                                    // stored.
                                    startVerifiedLogin(LoginPasswordActivity.this, email, cloudflarePassword, token, "Cloudflare", cloudflareCompletion);
                                }

                                @Override
                                public void onError(DravadexException e) {
                                }
                            });

                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onPageShown() {
                            // The loading dialog stays until the Turnstile page is actually
                            // displayed.
                            dismissLoadingDialog();
                        }
                    });
                } else {
                    resendCloudflareDialog.reload();
                }

                // Set on each use so that any dismissal of the Turnstile dialog, solved or not,
                // also hides the loading dialog.
                resendCloudflareDialog.setOnDismissListener(dialog -> {
                    dismissLoadingDialog();
                });

                if (!isFinishing() && !isDestroyed()) {
                    resendCloudflareDialog.show();
                }
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 20000L);
        
        authManager.verify(verifyAction, new MRTDDocumentService.ResultCallback() {
            @Override
            public void onSuccess(int riskLevel, String verifyToken) {
                mainHandler.removeCallbacks(timeoutRunnable);
                startVerifiedLogin(LoginPasswordActivity.this, email, password, verifyToken, "", completion);
            }

            @Override
            public void onError(int riskLevel, String errorMessage) {
                mainHandler.removeCallbacks(timeoutRunnable);
                startVerifiedLogin(LoginPasswordActivity.this, email, password, errorMessage, "", completion);
            }
        });
    }

    private static void startVerifiedLogin(LoginPasswordActivity activity, String email, String password, String verifyToken, String verifyAction, DialogAction completion) {
        activity.performVerifiedLogin(email, password, verifyToken, verifyAction, completion);
    }

    /**
     * Used only by resends, so it neither shows a PIN dialog nor changes navigation. On success
     * the completion runs and regCode is replaced, and later confirmLogin calls then use the new
     * code. On error a toast is shown and the completion is not called.
     */
    public final void performVerifiedLogin(String email, String password, String verifyToken, String verifyAction, DialogAction completion) {
        UserManager.getInstance().loginWithPassword(email, password, verifyToken, verifyAction, new RequestCallback<TRegCodeResp>() {
            @Override
            public void onSuccess(TRegCodeResp regCodeResp) {
                dismissLoadingDialog();
                completion.onSuccess();
                regCode = regCodeResp.code;
            }

            @Override
            public void onError(final DravadexException error) {
                dismissLoadingDialog();
                ToastHelper.showError(error.errorMsg);
            }
        });
    }

    private static void startCloudflareCheck(LoginPasswordActivity activity, String password) {
        activity.showCloudflareDialog(password);
    }

    public final void showCloudflareDialog(String password) {
        // Does nothing while the activity is finishing or while a PIN dialog is showing, so
        // Turnstile never covers code entry.
        if (isFinishing()|| isDestroyed())return;
        if (verifyDialog != null && verifyDialog.isShowing()) return;
        // Stored before the dialog is built or reloaded, because the reused dialog's callbacks
        // read the password from this field.
        cloudflarePassword = password;
        if (cloudflareDialog == null) {
            cloudflareDialog = new TurnstileDialog(LoginPasswordActivity.this, new TurnstileDialog.TurnstileCallback() {
                @Override
                public void onToken(String token) {
                    UserManager.getInstance().verifyTurnstile(token, new RequestCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            if (isFinishing() || isDestroyed()) return;
                            // After the token is verified, the login is retried with action
                            // "Cloudflare", so a second 100016 on that request shows an error
                            // instead of reopening Turnstile.
                            cloudflareDialog.dismiss();
                            cloudflareRequired = false;
                            startLogin(LoginPasswordActivity.this, email, cloudflarePassword, token, "Cloudflare");
                        }

                        @Override
                        public void onError(DravadexException e) {
                            // If token verification fails, a toast is shown and the dialog stays
                            // open for another try.
                            ToastHelper.showError(e.errorMsg);
                        }
                    });

                }

                @Override
                public void onError() {
                    // If the widget reports an error, the flow falls back to a plain login with no
                    // token and no action.
                    startLogin(LoginPasswordActivity.this, email, cloudflarePassword, "", "");
                }

                @Override
                public void onPageShown() {
                    dismissLoadingDialog();
                }
            });
        } else {
            cloudflareDialog.reload();
        }
        cloudflareDialog.setOnDismissListener(dialog -> {
            dismissLoadingDialog();
        });
        if (!isFinishing() && !isDestroyed()) {
            // Any exception thrown by show is caught and discarded, so this method never throws
            // from showing the dialog.
            try {
                cloudflareDialog.show();
            } catch (Exception e) {
            }
        }
    }

    private static void startResetSecurityCheck(LoginPasswordActivity activity, String email, String regCode) {
        activity.checkResetSecurity(email, regCode);
    }

    /**
     * Asks the server whether a security reset is already pending for regCode. If one is, a
     * snackbar is shown and nothing opens; otherwise ResetSecuritySettingActivity starts with the
     * email and regCode.
     */
    public final void checkResetSecurity(String email, String regCode){
        UserManagerProvider.getInstance().checkResetPending(regCode, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean exists) {
                if (exists) {
                    DravadexSnackbar.showErrorResId(StringIds.reset_security_blocked);
                    return;
                }
                ResetSecuritySettingActivity.start(LoginPasswordActivity.this, email, regCode);

            }

            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.showError(error.errorMsg);
            }
        });

    }

    private static void startTotpLogin(LoginPasswordActivity activity, String emailCode, String otpCode, int totp, PinInputDialog dialog) {
        activity.loginWithTotp(emailCode, otpCode, totp, dialog);
    }

    /**
     * Confirms the codes against the regCode from the latest password request. The error handling
     * decides what happens to the dialog: 100010 closes it, 100004 clears only the second code and
     * any other error clears all input.
     */
    public final void loginWithTotp(String emailCode, String otpCode, int totp, PinInputDialog dialog) {
        UserManager.getInstance().confirmLogin(regCode, emailCode, otpCode, totp == 1, new RequestCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException error) {
                // The loading dialog and toast are handled before the lifecycle check, so the user
                // sees the error even as the activity finishes.
                dismissLoadingDialog();
                ToastHelper.showError(error.errorMsg);
                if(isFinishing()|| isDestroyed())return;
                if(error.errorCode == 100010){
                    dialog.dismiss();
                }else if(error.errorCode == 100004){
                    dialog.resetSecondCode();
                }else {
                    dialog.reset();
                }

            }

            @Override
            public void onSuccess(TUserInfo userInfo) {
                // 登录成功，关闭对话框并跳转到主界面
                dismissLoadingDialog();
                // The dialog is dismissed only while the activity is alive. Event logging,
                // navigation and saving the email still run in every case.
                if(isFinishing()|| isDestroyed()){
                }else {
                    dialog.dismiss();
                }
                Bundle params = new Bundle();
                params.putString("method", "email");
                // Reports a "login_success" event with method "email" through the analytics
                // wrapper.
                FirebaseManager.getInstance().logEventWithUser("login_success", params);
                ToastHelper.showInfoResId(StringIds.login_success);
                // 跳转到主界面
                MainTabActivity.startWithTabAndPage(LoginPasswordActivity.this, fromType, pageIndex);
                // The signed-in email from the server response is saved under "login_email" in the
                // default MMKV store.
                PrefsRegistry.getDefaultMmkv().putString("login_email", userInfo.email);
                EventLogger.setLoginState(Boolean.TRUE);
                UserManager.getInstance().initModuleOpenFlags(userInfo.userId);
                // The login screen is finished after navigation, so back does not return to it.
                finish();
            }
        });
    }



}
