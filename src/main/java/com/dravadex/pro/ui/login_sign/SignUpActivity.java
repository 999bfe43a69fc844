/*
 * Runs the email sign-up screen and a Google sign-up path. submitForm checks the fields, shows a
 * loading dialog and calls registerWithCaptcha. That method asks registerRequest for a token and
 * arms a 20-second fallback that opens the Turnstile dialog instead. Whichever token arrives goes
 * to requestRegCodeWithCaptcha, which calls registerAccount, stores regCode and opens the PIN
 * dialog; entering the code calls verifyEmailCode, which confirms with that regCode and opens the
 * main tab. The verify callbacks and the fallback runnable share timedOut, timeoutTask and a
 * single reused turnstileDialog. Google sign-up gets an ID token, calls loginWithAuthToken and
 * then either completeRegistration or the bind screen.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.TRegCodeResp;
import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.manager.user.model.AuthLoginInfo;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import compat.ColorUtil;
import app.config.DomainConfig;
import dialogs.InputHintView;
import app.dialogs.SheetHelper;
import app.firebase.FirebaseManager;
import app.callback.DialogAction;
import input.InputCallback;
import events.EventLogger;
import app.prefs.Preferences;
import app.prefs.PrefsRegistry;
import com.dravadex.pro.R;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import app.captcha2.TurnstileDialog;
import app.ui.DialogUtils;
import app.util.KeyboardUtils;
import app.util.StringUtils;

/**
 * Started through the three static helpers at the end, which set the from, page_inner_index and
 * referral extras that initViews reads.
 */
public class SignUpActivity extends BaseActivity {

    /**
     * Starts false, so submitForm refuses to submit until the agreement checkbox has been tapped
     * an odd number of times.
     */
    private boolean agreed = false;
    /**
     * Starts true; passed to confirmRegister and confirmEmailLogin and sent to Braze as 1 or 0,
     * and only toggleMarketing changes it.
     */
    private boolean marketingAgreed = true;

    private TextInputLayout emailInput;
    private TextInputLayout passwordInput;
    private TextInputLayout phoneInput;
    private LinearLayout referralToggle;
    private TextInputLayout referralInput;
    private TextView signUpButton;
    private ImageView referralArrow;
    private ImageView agreeCheck;
    private ImageView marketingCheck;
    private ImageView backIcon;
    private LinearLayout googleButton;
    private TextView agreementText;

    private LinearLayout rootLayout;
    /**
     * Created on the first successful registerAccount that is not an existing account, then reused
     * by every later success and resend.
     */
    private PinInputDialog codeDialog;

    GoogleSignInClient googleSignInClient;
    /**
     * Set from the email field in submitForm and again just before each captcha-backed request;
     * onComplete and onVerify read this field when the code is entered.
     */
    private String email = "";
    /**
     * Code from the latest registerAccount response; confirmRegister needs it, and a resend
     * through requestRegCode overwrites it.
     */
    private String regCode;
    /**
     * Read from the intent with defaults 0 and -1 and forwarded unchanged to LoginActivity and
     * MainTabActivity.
     */
    private int fromSource;
    private int pageInnerIndex;
    /**
     * Shared by every Turnstile fallback path; built once by whichever path runs first and only
     * reloaded afterwards, so its callback stays the one from that first path.
     */
    private TurnstileDialog turnstileDialog;
    /**
     * Holds the most recent 20-second fallback; each attempt replaces it, so removeCallbacks in a
     * verify callback cancels only the newest one.
     */
    private Runnable timeoutTask;
    /**
     * Used only for the password-clearing task; onDestroy removes everything pending on it.
     */
    private Handler timeoutHandler = new Handler();
    private Preferences keyValueStore;
    /**
     * 10 * 60 * 1000 = 600000 ms, so the password field is emptied ten minutes after its last
     * non-blank edit.
     */
    private long timeoutMillis = 10 * 60 * 1000L;
    /**
     * Wraps the llSliderCaptcha view; the password callbacks show it while that field has focus
     * and feed it every password edit.
     */
    private InputHintView captchaView;

    // 超时后清空密码输入框
    private Runnable clearEmailTask = new Runnable() {
        @Override
        public void run() {
            passwordInput.setText("");
        }
    };

    /**
     * Built with this activity; verify("Register", ...) is called for the first submit and for
     * each resend.
     */
    private final MRTDDocumentService registerRequest = new PlayServicesCaptcha(this);

    @Override
    public void onBackPressed() {
        // The activity is finished explicitly after the default back handling.
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);
        // The view fields must be assigned here before any listener, callback or the server status
        // check can touch them.
        initViews();
        checkServerStatus();
        initGoogleSignIn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both the password clear and any pending Turnstile fallback so neither runs after
        // the activity is gone.
        timeoutHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void initGoogleSignIn() {
        // Requests the email, an ID token and a server auth code, all tied to the server_client_id
        // string.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .requestServerAuthCode(getString(R.string.server_client_id))
                .requestId()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void initViews() {
        emailInput = findViewById(R.id.et_email);
        passwordInput = findViewById(R.id.et_password);
        phoneInput = findViewById(R.id.et_phone);
        referralToggle = findViewById(R.id.ll_referral_toggle);
        referralInput = findViewById(R.id.et_referral);
        signUpButton = findViewById(R.id.b_sign_up);
        referralArrow = findViewById(R.id.v_referral_arrow);
        agreeCheck = findViewById(R.id.iv_agree);
        marketingCheck = findViewById(R.id.iv_marketing_agree);
        backIcon = findViewById(R.id.iv_back);
        googleButton = findViewById(R.id.b_google);
        captchaView = new InputHintView(findViewById(R.id.llSliderCaptcha));

        emailInput.setInputType(4);
        emailInput.setHintText(getResources().getString(R.string.edit_start2));

        passwordInput.setInputType(3);
        passwordInput.setHintText(getResources().getString(R.string.edit_start0));

        phoneInput.setInputType(2);
        phoneInput.setHintText(getResources().getString(R.string.edit_start9));

        referralInput.setInputType(1);
        referralInput.setHintText(getResources().getString(R.string.edit_start3));
        // The referral field is the only input whose type icon is hidden.
        referralInput.hideTypeIcon();

        agreementText = findViewById(R.id.tv_terms);
        setupAgreementLinks();


        // Every click listener is wired here, so the buttons do nothing before initViews runs.
        referralToggle.setOnClickListener(this::toggleReferralVisibility);
        signUpButton.setOnClickListener(this::onSignUpClick);
        agreeCheck.setOnClickListener(this::onAgreeClick);
        marketingCheck.setOnClickListener(this::onMarketingClick);


        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(this::onRootClick);
        backIcon.setOnClickListener(this::onBackClick);
        googleButton.setOnClickListener(this::onGoogleClick);
        findViewById(R.id.tv_login).setOnClickListener(this::onLoginClick);

        // The email field only forwards to the interface defaults and then calls onFormChanged on
        // each edit.
        emailInput.setOnInputCallback(new InputCallback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                InputCallback.super.onFocusChanged(hasFocus);
            }

            @Override
            public void onEditorAction(int actionId) {
                InputCallback.super.onEditorAction(actionId);
            }

            @Override
            public void onTextChanged(String txt, boolean isValid) {
                InputCallback.super.onTextChanged(txt, isValid);
                onFormChanged();
            }

            @Override
            public boolean hasInputError(String txt) {
                return InputCallback.super.hasInputError(txt);
            }
        });

        passwordInput.setOnInputCallback(new InputCallback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                InputCallback.super.onFocusChanged(hasFocus);
                // The captcha hint is visible only while the password field is focused; an editor
                // action also hides it.
                if (hasFocus) {
                    // 获取焦点时显示
                    captchaView.show();
                } else {
                    // 失去焦点时隐藏
                    captchaView.hide();
                }
            }

            @Override
            public void onEditorAction(int actionId) {
                captchaView.hide();
                InputCallback.super.onEditorAction(actionId);
            }

            @Override
            public void onTextChanged(String txt, boolean isValid) {
                InputCallback.super.onTextChanged(txt, isValid);
                onFormChanged();

                // Any edit cancels the pending clear first, so only the newest edit's timer is
                // ever pending.
                SignUpActivity.this.timeoutHandler.removeCallbacks(SignUpActivity.this.clearEmailTask);
                // Blank text arms no timer, so emptying the field by hand also cancels the clear.
                if (!StringUtils.isBlank(txt)) {
                    SignUpActivity.this.timeoutHandler.postDelayed(SignUpActivity.this.clearEmailTask, SignUpActivity.this.timeoutMillis);
                }

                captchaView.update(txt);
            }

            @Override
            public boolean hasInputError(String txt) {
                return InputCallback.super.hasInputError(txt);
            }
        });


        phoneInput.setOnInputCallback(new InputCallback() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                InputCallback.super.onFocusChanged(hasFocus);
            }

            @Override
            public void onEditorAction(int actionId) {
                InputCallback.super.onEditorAction(actionId);
            }

            @Override
            public void onTextChanged(String txt, boolean isValid) {
                InputCallback.super.onTextChanged(txt, isValid);
                onFormChanged();
            }

            @Override
            public boolean hasInputError(String txt) {
                return InputCallback.super.hasInputError(txt);
            }
        });

        // The extras default to 0 and -1 when the screen is opened without them.
        Intent intent = getIntent();
        this.fromSource = intent.getIntExtra("from", 0);
        this.pageInnerIndex = intent.getIntExtra("page_inner_index", -1);

        String referral = intent.getStringExtra("referral");
        // A non-blank referral extra opens the referral section and fills it in; the upward arrow
        // marks the open state that toggleReferralVisibility later checks through visibility.
        if (referral != null && !StringUtils.isBlank(referral)) {
            this.referralArrow.setImageResource(R.drawable.ic_arrow_upward);
            this.referralInput.setVisibility(View.VISIBLE);
            this.referralInput.setText(referral);
        }
    }

    /**
     * Bound to the main looper so the fallback runnables can touch views; onDestroy clears it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set true when a fallback fires; a verify success that arrives later sees it and returns, so
     * no second registerAccount runs while Turnstile is on screen.
     */
    private boolean timedOut = false;

    /**
     * Example: if verify succeeds after 5 s, the task is removed and registration continues with
     * the token and an empty type. If nothing arrives within 20000 ms, timedOut becomes true and
     * Turnstile opens, and a success at 25 s is then ignored.
     */
    private void registerWithCaptcha(String password, String referral) {

        timedOut = false;
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                showSliderCaptcha(password, referral);
            }
        };

        // Arms the fallback before verify is called, so a verify that answers at once can still
        // remove it.
        mainHandler.postDelayed(timeoutTask, 20000);

        registerRequest.verify("Register", new MRTDDocumentService.ResultCallback() {
            @Override
            public void onSuccess(int captchaType, String token) {
                // 成功后移除超时任务
                mainHandler.removeCallbacks(timeoutTask);
                // 如果 dialog 已经显示，就不再执行后续逻辑
                if (timedOut) return;
                // The email is re-read at token time, so edits made while waiting are used.
                email = emailInput.getText();
                // The empty type marks a token from registerRequest; requestRegCodeWithCaptcha's
                // error handler uses it to decide whether a Turnstile fallback is still allowed.
                requestRegCodeWithCaptcha(password, referral, token, "");
            }

            @Override
            public void onError(int captchaType, String error) {
                // 这里可能是 token 拿不到或其他异常
                mainHandler.removeCallbacks(timeoutTask);
                // Errors skip the 20-second wait and go straight to Turnstile; showSliderCaptcha
                // reloads the dialog if it already exists.
                showSliderCaptcha(password, referral);
            }
        });
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Only the first focused field in this order is cleared and has its keyboard hidden.
     */
    private void onRootClick(View view) {
        if (emailInput.hasEditTextFocus()) {
            emailInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(this, emailInput);
        } else if (passwordInput.hasEditTextFocus()) {
            passwordInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(this, passwordInput);
        } else if (phoneInput.hasEditTextFocus()) {
            phoneInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(this, phoneInput);
        } else if (referralInput.hasEditTextFocus()) {
            referralInput.clearInputFocus();
            KeyboardUtils.hideKeyboard(this, referralInput);
        }
    }

    private void onAgreeClick(View view) {
        toggleAgreement();
    }

    private void onMarketingClick(View view) {
        toggleMarketing();
    }

    private void onSignUpClick(View view) {
        PointReporter.getInstance().trackButtonClick("signUp_to_signUp", "signUp");
        submitForm();
    }

    private void onGoogleClick(View view) {
        startGoogleLogin();
    }

    private void onLoginClick(View view) {
        // Passes the same source and page index so login returns to the same destination.
        LoginActivity.startLoginWithPageIndex(this, fromSource, pageInnerIndex);
        PointReporter.getInstance().trackModalOpened("signUp_to_login");
    }

    /**
     * Builds the text as before-text, agreement link, the word "and", then policy link, with each
     * span covering its whole segment.
     */
    private void setupAgreementLinks() {
        String beforeRegister = getString(R.string.register_text_before);
        String userAgreement = getString(R.string.user_agreement);
        String and = getString(R.string.and);
        String privacyPolicy = getString(R.string.privacy_policy);

        SpannableString userAgreementSpannable = new SpannableString(userAgreement);

        ClickableSpan userAgreementClick = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                String link = DomainConfig.userAgreementUrl;
                WebViewActivity.start(SignUpActivity.this, userAgreement, link);
                PointReporter.getInstance().trackModalOpened("signUp_agreement");
            }
        };
        // Exclusive bounds keep the span from growing when text is appended right after it.
        userAgreementSpannable.setSpan(userAgreementClick, 0, userAgreementSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicySpannable = new SpannableString(privacyPolicy);

        ClickableSpan privacyPolicyClick = new LinkSpan() {
            @Override
            public void onClick(View widget) {
                String link = DomainConfig.privacyPolicyUrl;
                WebViewActivity.start(SignUpActivity.this, privacyPolicy, link);
                PointReporter.getInstance().trackModalOpened("signUp_privacy_policy");
            }
        };
        privacyPolicySpannable.setSpan(privacyPolicyClick, 0, privacyPolicySpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(beforeRegister + " ");
        agreementText.append(userAgreementSpannable);
        agreementText.append(" " + and + " ");
        agreementText.append(privacyPolicySpannable);

        // LinkMovementMethod is what makes the ClickableSpans respond to taps; long-click is
        // turned off.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setLongClickable(false);
    }

    /**
     * Shared look for both links, the text_link colour with no underline; each subclass supplies
     * its own onClick.
     */
    private abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ColorUtil.getColor(getBaseContext(), R.color.text_link));
            ds.setUnderlineText(false);
        }
    }

    private void toggleReferralVisibility(View view) {
        // "hidden" is true when the field is visible now and is about to be hidden. Example:
        // visible, tap, then GONE with a down arrow and the event signUp_referral_visible.
        boolean hidden = referralInput.getVisibility() == View.VISIBLE;
        referralArrow.setImageResource(hidden ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_upward);
        referralInput.setVisibility(hidden ? View.GONE : View.VISIBLE);
        PointReporter.getInstance().trackButtonClick("signUp_referral_" + (hidden ? "visible" : "gone"), "signUp");
    }

    private void toggleAgreement() {
        agreed = !agreed;
        if (agreed) {
            agreeCheck.setImageResource(R.drawable.ic_checkbox_enable);
            PointReporter.getInstance().trackPageView("sigUp_agreement_agree");
        } else {
            agreeCheck.setImageResource(R.drawable.ic_checkbox_disable);
            PointReporter.getInstance().trackPageView("sigUp_agreement_not_agree");
        }
        onFormChanged();
    }

    private void toggleMarketing() {
        marketingAgreed = !marketingAgreed;
        if (marketingAgreed) {
            marketingCheck.setImageResource(R.drawable.ic_checkbox_enable);
            PointReporter.getInstance().trackPageView("sigUp_marketing_agree");
        } else {
            marketingCheck.setImageResource(R.drawable.ic_checkbox_disable);
            PointReporter.getInstance().trackPageView("sigUp_marketing_not_agree");
        }
    }

    private void onFormChanged() {
    }

    /**
     * Checks run in the order email, password, agreement, and only the first failure is shown. The
     * loading dialog shown here is dismissed by the request callbacks or by Turnstile's
     * onPageShown.
     */
    private void submitForm() {
        // The referral text is read even when its field is GONE, because hiding it does not clear
        // it.
        String password = passwordInput.getText();
        this.email = emailInput.getText();
        String referral = referralInput.getText();

        if (!StringUtils.isValidEmail(this.email)) {
            DravadexSnackbar.showErrorResId(R.string.hint_invalid_email_address);
        } else if (!StringUtils.isValidStrongPassword(password)) {
            DravadexSnackbar.showErrorResId(R.string.hint_incorrect_password);
        } else if (!this.agreed) {
            DravadexSnackbar.showErrorResId(R.string.hint_agree_terms);
        } else {
            // The loading dialog is shown before the captcha starts, and the later callbacks or
            // Turnstile's onPageShown close it.
            showLoadingDialog();
            registerWithCaptcha(password, referral);
        }
    }

    /**
     * type is either "" for a registerRequest token or "Cloudflare" for a Turnstile token. On
     * success, status 1 shows the account-exists message and stops; otherwise the code is stored
     * and the PIN dialog is shown.
     */
    private void requestRegCodeWithCaptcha(String password, String referral, String captchaValue, String type) {
        UserManager.getInstance().registerAccount(this.email, password, referral, captchaValue, type, new RequestCallback<TRegCodeResp>() {
            public void onSuccess(TRegCodeResp resp) {
                SignUpActivity.this.dismissLoadingDialog();
                if (resp.status == 1) {
                    DravadexSnackbar.showErrorResId(R.string.account_exists);
                    return;
                }
                SignUpActivity.this.regCode = resp.code;
                // The dialog is built only once. Its resend callback reads the current password and
                // referral fields, and later calls only update the email and restart the countdown.
                if (SignUpActivity.this.codeDialog == null) {
                    SignUpActivity.this.codeDialog = PinInputDialog.createForOne(SignUpActivity.this, SignUpActivity.this.email, new PinInputDialog.Callback2() {
                        // Runs the same captcha race as registerWithCaptcha but finishes through
                        // requestRegCode, which hands the result back to the dialog through
                        // action. Password and referral are taken from the fields at resend time.
                        public void requestResend(DialogAction action) {
                            String password = passwordInput.getText();
                            String referral = referralInput.getText();
                            SignUpActivity.this.showLoadingDialog();
                            // Resets the shared flag and replaces the shared task, so a resend
                            // drops any fallback left from an earlier attempt.
                            timedOut = false;
                            timeoutTask = new Runnable() {
                                @Override
                                public void run() {
                                    // 超时后弹出自定义 dialog，并终止后续逻辑
                                    timedOut = true;
                                    // The dialog is only built when none exists, so a dialog first
                                    // built by showSliderCaptcha keeps its own onToken, which
                                    // calls requestRegCodeWithCaptcha instead of requestRegCode.
                                    if (turnstileDialog == null) {
                                        turnstileDialog = new TurnstileDialog(
                                                SignUpActivity.this,
                                                new TurnstileDialog.TurnstileCallback() {
                                                    @Override
                                                    public void onToken(String token) {
                                                        UserManager.getInstance().verifyTurnstile(token, new RequestCallback<Boolean>() {
                                                            @Override
                                                            public void onSuccess(Boolean data) {
                                                                turnstileDialog.dismiss();
                                                                String enteredEmail = emailInput.getText();
                                                                // The token is sent to registerAccount only after
                                                                // verifyTurnstile accepts it, tagged with the type
                                                                // "Cloudflare".
                                                                requestRegCode(enteredEmail, password, referral, token, "Cloudflare", action);
                                                            }

                                                            @Override
                                                            public void onError(DravadexException e) {
                                                                // If verifyTurnstile rejects the token, a message is
                                                                // shown and the dialog stays open.
                                                                DravadexSnackbar.showError(e.errorMsg);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }

                                                    @Override
                                                    public void onPageShown() {
                                                        // The loading spinner stays up until the Turnstile
                                                        // page has loaded.
                                                        dismissLoadingDialog();
                                                    }
                                                }
                                        );
                                    } else {
                                        turnstileDialog.reload();
                                    }
                                    // Showing is skipped while the activity is finishing or
                                    // destroyed.
                                    if (!isFinishing() && !isDestroyed()) {
                                        turnstileDialog.show();
                                    }
                                }
                            };
                            mainHandler.postDelayed(timeoutTask, 20000);

                            registerRequest.verify("Register", new MRTDDocumentService.ResultCallback() {
                                @Override
                                public void onSuccess(int captchaType, String token) {
                                    // 成功后移除超时任务
                                    mainHandler.removeCallbacks(timeoutTask);
                                    // 如果 dialog 已经显示，就不再执行后续逻辑
                                    if (timedOut) return;
                                    String enteredEmail = emailInput.getText();
                                    // The email is re-read from the field, so the resend goes to
                                    // the address currently typed.
                                    requestRegCode(enteredEmail, password, referral, token, "", action);
                                }

                                @Override
                                public void onError(int captchaType, String error) {
                                    // 这里可能是 token 拿不到或其他异常
                                    mainHandler.removeCallbacks(timeoutTask);
                                    // Errors open Turnstile at once, with the same
                                    // create-once-or-reload rule as the timeout path.
                                    if (turnstileDialog == null) {
                                        turnstileDialog = new TurnstileDialog(
                                                SignUpActivity.this,
                                                new TurnstileDialog.TurnstileCallback() {
                                                    @Override
                                                    public void onToken(String token) {
                                                        UserManager.getInstance().verifyTurnstile(token, new RequestCallback<Boolean>() {
                                                            @Override
                                                            public void onSuccess(Boolean data) {
                                                                turnstileDialog.dismiss();
                                                                String enteredEmail = emailInput.getText();
                                                                requestRegCode(enteredEmail, password, referral, token, "Cloudflare", action);
                                                            }

                                                            @Override
                                                            public void onError(DravadexException e) {
                                                                DravadexSnackbar.showError(e.errorMsg);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }

                                                    @Override
                                                    public void onPageShown() {
                                                        dismissLoadingDialog();
                                                    }
                                                }
                                        );
                                    } else {
                                        turnstileDialog.reload();
                                    }
                                    if (!isFinishing() && !isDestroyed()) {
                                        turnstileDialog.show();
                                    }
                                }
                            });
                        }

                        public void onComplete(PinInputDialog dialog, String mailCode, String secondCode) {
                            // The code is checked against the email field value at the time of
                            // entry; onVerify does the same.
                            verifyEmailCode(dialog, mailCode, secondCode, email);
                        }

                        public void onCancel() {
                            // Cancelling is handed to SheetHelper along with this callback object.
                            SheetHelper.cancel(this);
                        }

                        public void onVerify(PinInputDialog dialog, String mailCode, String secondCode) {
                            verifyEmailCode(dialog, mailCode, secondCode, email);
                        }
                    });
                } else {
                    // On later successes the existing dialog gets the current email through
                    // setPhoneNumber and its countdown is restarted.
                    SignUpActivity.this.codeDialog.setPhoneNumber(SignUpActivity.this.email);
                    SignUpActivity.this.codeDialog.startCountdown();
                }

                // If the dialog is already open it is not shown again, so repeated successes never
                // stack a second copy.
                SignUpActivity.this.codeDialog.setResultCode(1);
                if (SignUpActivity.this.codeDialog.isShowing()) {
                    return;
                }
                SignUpActivity.this.codeDialog.show();
            }

            public void onError(DravadexException e) {
                SignUpActivity.this.dismissLoadingDialog();
                // Error 100016 on a registerRequest token falls back to Turnstile with the current
                // field values. The same code after a "Cloudflare" token shows a message instead,
                // which stops the loop. Error 200018 shows the restricted-access dialog.
                if (!type.equals("Cloudflare")&&e.errorCode == 100016) {
                    showSliderCaptcha(passwordInput.getText(), referralInput.getText());
                } else if (e.errorCode == 200018) {
                    DialogUtils.showTitledDialog(SignUpActivity.this, getString(R.string.system_error), getString(R.string.restricted_access_message)).show();
                } else {
                    DravadexSnackbar.showError(e.errorMsg);
                }
            }
        });
    }

    /**
     * The created callback reads the password and referral fields when a token arrives, not these
     * arguments.
     */
    private void showSliderCaptcha( String password, String referral) {
        if (turnstileDialog == null) {
            turnstileDialog = new TurnstileDialog(
                    this,
                    new TurnstileDialog.TurnstileCallback() {
                        @Override
                        public void onToken(String token) {
                            UserManager.getInstance().verifyTurnstile(token, new RequestCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    turnstileDialog.dismiss();
                                    email = emailInput.getText();
                                    // Passing "Cloudflare" means another 100016 error from this
                                    // request shows a message instead of reopening Turnstile.
                                    requestRegCodeWithCaptcha(passwordInput.getText(), referralInput.getText(), token, "Cloudflare");
                                }

                                @Override
                                public void onError(DravadexException e) {
                                    DravadexSnackbar.showError(e.errorMsg);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onPageShown() {
                            dismissLoadingDialog();
                        }
                    }
            );
        } else {
            turnstileDialog.reload();
        }
        if (!isFinishing() && !isDestroyed()) {
            turnstileDialog.show();
        }
    }



    /**
     * Any body other than the literal "OK" including its quote characters shows the
     * restricted-access dialog. Request errors are ignored, so the form stays usable.
     */
    private void checkServerStatus() {
        UserManager.getInstance().checkPreLogin(new RequestCallback<String>() {
            public void onSuccess(String serverStatus) {
                if (!serverStatus.equals("\"OK\"")) {
                    DialogUtils.showTitledDialog(SignUpActivity.this, getString(R.string.system_error), getString(R.string.restricted_access_message)).show();
                }
            }

            public void onError(DravadexException e) {
            }
        }, false);
    }

    /**
     * Used only by the resend flow. Unlike requestRegCodeWithCaptcha it does not check resp.status
     * and has no Turnstile fallback on error. On success it stores the new code and calls
     * next.onSuccess when next is not null.
     */
    private void requestRegCode(String email, String password, String referral, String captchaValue, String type, DialogAction next) {
        UserManager.getInstance().registerAccount(email, password, referral, captchaValue, type, new RequestCallback<TRegCodeResp>() {
            public void onSuccess(TRegCodeResp resp) {
                SignUpActivity.this.dismissLoadingDialog();
                regCode = resp.code;
                if (next != null) {
                    next.onSuccess();
                }
            }

            public void onError(DravadexException e) {
                SignUpActivity.this.dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    private void verifyEmailCode(PinInputDialog dialog, String mailCode, String secondCode, String email) {
        // Confirms with the regCode from the latest registerAccount, so a resend that succeeds
        // changes which code the entered PIN is checked against.
        UserManager.getInstance().confirmRegister(this.regCode, mailCode, email, this.marketingAgreed, new RequestCallback<TUserInfo>() {
            public void onSuccess(TUserInfo userInfo) {
                dismissLoadingDialog();
                Bundle args = new Bundle();
                args.putString("method", "email");
                // Success steps in order: log the event, close the dialog, save login_email, set
                // the login state, load module flags, sync Braze, open the main tab, show a toast
                // and finish.
                FirebaseManager.getInstance().logEventWithUser("sign_up_completed", args);
                dialog.dismiss();
                PrefsRegistry.getDefaultMmkv().putString("login_email", userInfo.email);
                EventLogger.setLoginState(true);
                UserManager.getInstance().initModuleOpenFlags(userInfo.userId);
                syncBrazeUser();
                MainTabActivity.startWithTabAndPage(SignUpActivity.this, fromSource, pageInnerIndex);
                ToastHelper.showInfoResId(R.string.registration_success);
                SignUpActivity.this.finish();
            }

            public void onError(DravadexException e) {
                SignUpActivity.this.dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
                // Error 100010 closes the PIN dialog; any other error resets it so the code can be
                // entered again.
                if (e.errorCode == 100010) {
                    dialog.dismiss();
                } else {
                    dialog.reset();
                }
            }
        });
    }

    /**
     * Sets the email and alias on the Braze user and switches to the user id from
     * UserManagerProvider's state, so it is called after a successful confirm. Both subscription
     * properties are 1 when marketingAgreed is true and 0 otherwise, and the event is flushed at
     * once.
     */
    private void syncBrazeUser() {
        Braze instance = Braze.getInstance(this);
        instance.getCurrentUser().setEmail(UserManagerProvider.getInstance().getUserStateInfo().email);
        instance.changeUser(UserManagerProvider.getInstance().getUserStateInfo().userId + "");
        instance.getCurrentUser().addAlias(UserManagerProvider.getInstance().getUserStateInfo().email, UserManagerProvider.getInstance().getUserStateInfo().userId + "");
        BrazeProperties properties = new BrazeProperties();
        properties.addProperty("pushNotifications", (marketingAgreed ? 1 : 0));
        properties.addProperty("emailSubscriptions", (marketingAgreed ? 1 : 0));
        instance.logCustomEvent("subscriptionsState", properties);
        instance.requestImmediateDataFlush();
    }

    /**
     * Each starter clears any activities above an existing SignUpActivity in the task; only
     * startWithPageIndex sets page_inner_index, so the others get -1.
     */
    public static void startFromSource(Context context, int from) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithPageIndex(Context context, int from, int pageIndex) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("page_inner_index", pageIndex);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWithReferral(Context context, String referral, int from) {
        Intent intent = new Intent(context, SignUpActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("referral", referral);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    // --- Google Sign-In 功能 ---

    private void startGoogleLogin() {
        PointReporter.getInstance().trackButtonClick("GoogleLoginStart", "signUp");
        // Production domains use server_client_id and others use server_client_id2.
        PasskeyCredentialHelper.requestCredential(
                this,
                getString(DomainConfig.isProdDomain() ? R.string.server_client_id : R.string.server_client_id2),
                false,
                false,
                null,
                new PasskeyCredentialHelper.CredentialCallback() {
                    @Override
                    public void onSuccess(GoogleIdTokenCredential accountInfo) {
                        String idToken = accountInfo.getIdToken();
                        String email = accountInfo.getId();
                        accountInfo.getDisplayName();
                        PointReporter.getInstance().trackButtonClick("GoogleLoginTokenSuccess", "signUp");
                        // Only the credential is passed on; the server login uses its ID token.
                        handleGoogleToken(accountInfo);
                    }
                    @Override
                    public void onError(Exception e) {
                        // A failed credential request is only tracked, and nothing is shown on
                        // screen.
                        PointReporter.getInstance().trackButtonClick("GoogleLoginTokenError", "signUp");
                    }
                }
        );
    }

    /**
     * A decision of 1 or 3 completes sign-up, first asking for 2FA when totpRequired is set. A
     * decision of 2 opens the bind screen. Other values change nothing on screen, and request
     * errors show a message.
     */
    private void handleGoogleToken(final GoogleIdTokenCredential accountInfo) {
        UserManager.getInstance().loginWithAuthToken(accountInfo.getIdToken(), new RequestCallback<AuthLoginInfo>() {
            @Override
            public void onSuccess(AuthLoginInfo info) {
                PointReporter.getInstance().trackButtonClick("GoogleLoginAuthLoginSuccess", "signUp");
                int decision = info.decision;
                if (decision == 1 || decision == 3) {
                    // With 2FA required, the PIN dialog is opened for the Google account id. Both
                    // onVerify and onComplete send the confirm value as totpSecret with an empty
                    // totpCode.
                    if (info.totpRequired) {
                        final AuthLoginInfo finalInfo =info;

                        final PinInputDialog.Callback2 callback = new PinInputDialog.Callback2() {

                            @Override
                            public void onVerify(PinInputDialog dialog, String pin, String confirm) {
                                completeRegistration(finalInfo, "", confirm);
                            }

                            @Override
                            public void onCancel() {
                                // 空实现
                            }

                            @Override
                            public void requestResend(DialogAction action) {
                                // 空实现
                            }

                            @Override
                            public void onComplete(PinInputDialog dialog, String pin, String confirm) {
                                completeRegistration(finalInfo, "", confirm);
                            }
                        };

                        PinInputDialog.createForNew(SignUpActivity.this, accountInfo.getId(), callback).show();
                    } else {
                        // 不需要2FA，直接完成注册
                        completeRegistration(info, "", "");
                    }

                } else if (decision == 2) {
                    PointReporter.getInstance().trackButtonClick("GoogleLoginBind", "signUp");
                    // Opens the bind screen with the server's email, code and totpRequired flag,
                    // and this activity stays open.
                    BindVerificationActivity.start(SignUpActivity.this, info.email, info.code, info.totpRequired);
                }
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }
    /**
     * 完成注册的最终步骤，调用 confirmEmailLogin 后跳转
     * @param info 包含邮箱和code的响应信息
     */
    private void completeRegistration(AuthLoginInfo info, String totpCode, String totpSecret) {

        // On success it saves user_login_by_register in the dravadex_user_info store and opens the
        // main tab. It then saves login_email, sets the login state, loads the module flags and
        // finishes. On error it only shows a message.
        UserManager.getInstance().confirmEmailLogin(info.email, info.code,totpCode,totpSecret, marketingAgreed, new RequestCallback<TUserInfo>() {
            @Override
            public void onSuccess(TUserInfo data) {
                Bundle params = new Bundle();
                params.putString("method", "Google");
                FirebaseManager.getInstance().logEventWithUser("sign_up_completed", params);

                keyValueStore = PrefsRegistry.getMmkv("dravadex_user_info");
                keyValueStore.putBoolean("user_login_by_register", true);
                ToastHelper.showInfoResId(R.string.registration_success);
                FirebaseManager.getInstance().onUserLogin();
                MainTabActivity.startWithTabAndPage(SignUpActivity.this, fromSource, pageInnerIndex);

                PrefsRegistry.getDefaultMmkv().putString("login_email", data.email);
                EventLogger.setLoginState(true);
                UserManager.getInstance().initModuleOpenFlags(data.userId);

                SignUpActivity.this.finish();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }
}
