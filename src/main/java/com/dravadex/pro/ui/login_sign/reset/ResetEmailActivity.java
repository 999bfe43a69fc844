/*
 * Drives the change-email screen with two handlers on the main looper. Sending a code first tries
 * the PlayServicesCaptcha verifier, with a 20-second timer that switches to the Turnstile dialog
 * if it has not answered. The timedOut flag, shared by the timer and the verifier callbacks, lets
 * only one of the two paths go on. Either token then reaches sendVerificationCode, whose reply
 * starts a once-per-second countdown that keeps the send control disabled. Submitting checks the
 * inputs and calls prepareEmailReset, and SendCodeCallback and SendCodeDialogCallback come back
 * through the static helpers to open the PIN dialog and call confirmEmail.
 */
package com.dravadex.pro.ui.login_sign.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import app.util.StringUtils;

import alert.UserManagerProvider;
import app.callback.RequestCallback;

import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;

import app.captcha2.TurnstileDialog;


import input.InputCallback;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import androidx.core.content.ContextCompat;

/**
 * Changes the account email. Send-code asks for a captcha and then requests a code. Submit calls
 * prepareEmailReset, which opens a PIN dialog, and a confirmed PIN moves on to ResetConfirmActivity.
 */
public class ResetEmailActivity extends BaseActivity {

    public TextInputLayout newEmailCodeInput;
    public TextInputLayout emailInput;
    public TextView submitButton;
    public LinearLayout sendCodeLayout;
    public TextView resendText;
    public TextView countdownText;
    /**
     * Taken from the "code" intent extra and sent as the first argument of prepareEmailReset.
     */
    public String code;
    public String oldEmail = "";
    /**
     * Set by SendCodeCallback through setVerifyDialog when prepareEmailReset succeeds.
     */
    public PinInputDialog verifyDialog;
    public Context activityContext;
    public TurnstileDialog captchaDialog;
    /**
     * Holds the second argument of the showCaptchaDialog call that last built captchaDialog, and
     * decides whether the dialog can be reused.
     */
    private String captchaDialogAddress;

    public final MRTDDocumentService loginVerifier = new PlayServicesCaptcha(this);
    public Handler countdownHandler = new Handler(Looper.getMainLooper());
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public Runnable timeoutRunnable;
    /**
     * Set by the timeout runnable and cleared at the start of each verifyWithLoginVerifier call.
     */
    public boolean timedOut = false;
    /**
     * Seconds left before the send control is enabled again, counted down by countdownRunnable.
     */
    public int countdownSeconds;
    public final Runnable countdownRunnable = new Runnable() {
        public void run() {

            // Example: after a successful send this starts at 60. The first run shows "(60s)" and
            // leaves 59, and after 60 runs one second apart it reaches 0, so the next run restores
            // the send label and colour and enables the layout again.
            if (countdownSeconds <= 0) {
                countdownText.setText("");
                resendText.setText(StringRes.send_code);
                resendText.setTextColor(ContextCompat.getColor(activityContext, ColorRes.text_highlight));
                sendCodeLayout.setEnabled(true);
                return;
            }


            resendText.setTextColor(ContextCompat.getColor(activityContext, ColorRes.text_disabled));
            sendCodeLayout.setEnabled(false);
            int seconds = countdownSeconds;
            countdownSeconds--;
            countdownText.setText("(" + seconds + "s)");
            // The runnable re-posts itself every second until it reaches 0. onDestroy removes any
            // pending run.
            countdownHandler.postDelayed(this, 1000);
        }
    };

    /**
     * These static helpers let SendCodeCallback and SendCodeDialogCallback reach the activity's
     * dialog and methods.
     */
    public static PinInputDialog getVerifyDialog(ResetEmailActivity activity) {
        return activity.verifyDialog;
    }

    public static void setVerifyDialog(ResetEmailActivity activity, PinInputDialog dialog) {
        activity.verifyDialog = dialog;
    }

    public static void sendCodeAfterVerify(ResetEmailActivity activity, String email, String password, String token, String type) {
        activity.sendVerificationCode(email, password, token, type);
    }

    public static void confirmEmailWithDialog(ResetEmailActivity activity, PinInputDialog dialog, String code, String email, String token) {
        activity.confirmEmail(dialog, code, email, token);
    }

    private void initViews() {
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        oldEmail = intent.getStringExtra("oldEmail");

        findViewById(IdRes.iv_back).setOnClickListener(this::onCloseClicked);

        emailInput = findViewById(IdRes.input_email);
        emailInput.setInputType(4);
        emailInput.setHintText(getResources().getString(StringRes.hint_new_email));
        submitButton = findViewById(IdRes.tv_submit);
        sendCodeLayout = findViewById(IdRes.ll_send_code);
        resendText = findViewById(IdRes.tv_send_code);
        countdownText = findViewById(IdRes.tv_countdown);
        newEmailCodeInput = findViewById(IdRes.input_code);
        newEmailCodeInput.setInputType(2);
        newEmailCodeInput.setHintText(getResources().getString(StringRes.hint_verification_code));
        newEmailCodeInput.hideTypeIcon();

        newEmailCodeInput.setOnInputCallback(new InputCallback() {
            @Override
            public boolean hasInputError(String input) {
                return InputCallback.super.hasInputError(input);
            }

            @Override
            public void onFocusChanged(boolean hasFocus) {
                InputCallback.super.onFocusChanged(hasFocus);
            }

            @Override
            public void onTextChanged(String input, boolean state) {
                InputCallback.super.onTextChanged(input, state);
                // Six or more characters give the submit button its enabled look. This only
                // changes styling, because the click listener stays attached and onSubmitClicked
                // repeats the length check.
                if (input.length() > 5) {
                    submitButton.setTextColor(ContextCompat.getColor(activityContext, ColorRes.text_button));
                    submitButton.setBackgroundResource(DrawableRes.bg_button_enabled);
                } else {
                    submitButton.setTextColor(ContextCompat.getColor(activityContext, ColorRes.text_disabled));
                    submitButton.setBackgroundResource(DrawableRes.bg_button_disabled);
                }
            }

            @Override
            public void onEditorAction(int state) {
                InputCallback.super.onEditorAction(state);
            }
        });

        sendCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address is checked before any verifier or captcha work starts, so an invalid
                // address never shows the loading dialog.
                if (!StringUtils.isValidEmail(emailInput.getText())) {
                    DravadexSnackbar.showErrorResId(StringRes.email_invalid);
                    return;
                }

                // The first argument is the fixed string "ResetEmailNew" and the second is the
                // typed address. They flow on as the email and password parameters of
                // sendVerificationCode and showCaptchaDialog.
                verifyWithLoginVerifier("ResetEmailNew", emailInput.getText().toString());
            }
        });

        submitButton.setOnClickListener(this::onSubmitClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onSubmitClicked(View v) {

        String newEmail = emailInput.getText();
        String newEmailCode = newEmailCodeInput.getText();

        // Checks run in this order: address format, code length, then exact equality with the old
        // address. Only the first failure is shown.
        if (!StringUtils.isValidEmail(newEmail)) {
            DravadexSnackbar.showErrorResId(StringRes.email_invalid);
            return;
        }
        if (newEmailCode.length() < 6) {
            DravadexSnackbar.showErrorResId(StringRes.code_too_short);
            return;
        }
        if (newEmail.equals(oldEmail)) {
            DravadexSnackbar.showErrorResId(StringRes.email_unchanged);
            return;
        }

        // The code from the intent is sent with the new address and the code typed here.
        prepareEmailReset(code, newEmail, newEmailCode);
    }

    public static void start(Context context, String code, String oldEmail) {
        Intent intent = new Intent(context, ResetEmailActivity.class);
        intent.putExtra("oldEmail", oldEmail);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reset_email);
        // activityContext is set before initViews because the countdown and input callbacks use it for
        // color lookups.
        activityContext = this;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Removes pending countdown ticks and the verifier timeout so neither touches views after
        // the activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void prepareEmailReset(String code, String email, String newEmailCode) {
        // On success, SendCodeCallback uses the response string as the token for the PIN dialog
        // that it opens.
        UserManagerProvider.getInstance().prepareEmailReset(code, email, newEmailCode, new SendCodeCallback(this,email));
    }

    public final void sendVerificationCode(String email, String password, String token, String type) {
        UserManagerProvider.getInstance().sendPublicMailCode(
                email, password, token, type,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        dismissLoadingDialog();
                        // A successful send starts a 60-second cooldown before the code can be
                        // requested again.
                        countdownSeconds = 60;
                        resendText.setText(StringRes.send_code);
                        countdownHandler.post(countdownRunnable);
                    }

                    @Override
                    public void onError(DravadexException error) {
                        dismissLoadingDialog();
                        resendText.setText(StringRes.send_code);
                        // The error path posts the countdown without resetting countdownSeconds,
                        // so if the value is already 0 the first run just re-enables sending.
                        countdownHandler.post(countdownRunnable);
                        dismissLoadingDialog();
                        DravadexSnackbar.showError(error.errorMsg);
                    }
                });
    }

    public final void confirmEmail(PinInputDialog dialog, String code, String email, String token) {
        UserManagerProvider.getInstance().confirmEmailReset(token, code,
                new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        ToastHelper.showInfoResId(StringRes.email_changed);
                        dialog.dismiss();

                        // Type 1 selects the email-message layout of ResetConfirmActivity, and
                        // this activity then finishes.
                        ResetConfirmActivity.start(ResetEmailActivity.this, 1, email);
                        finish();
                    }

                    @Override
                    public void onError(DravadexException error) {
                        // On failure the dialog is reset so that another PIN can be entered, and
                        // the dialog stays open.
                        dialog.reset();
                        ToastHelper.showError(error.errorMsg);
                    }
                });
    }

    public final void verifyWithLoginVerifier(String email, String pass) {
        // If the timeout fires, this loading dialog stays up until CaptchaCallback.onPageShown
        // dismisses it. Otherwise sendVerificationCode's callbacks or the error branch below
        // dismiss it.
        showLoadingDialog();
        timedOut = false;

        // Fall back to the captcha dialog if verification has not answered within 20 seconds
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                timedOut = true;
                showCaptchaDialog(email, pass);
            }
        };
        // 20000 ms is the 20-second limit before the captcha fallback.
        timeoutHandler.postDelayed(timeoutRunnable, 20000);

        loginVerifier.verify(email, new MRTDDocumentService.ResultCallback() {
            @Override
            public void onSuccess(int status, String token) {
                // The timer is removed first. If it had already fired, the captcha dialog is
                // showing, so this token is dropped and only the loading dialog is closed.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                if (timedOut) {
                    dismissLoadingDialog();
                    return;
                }

                // A token from this verifier is sent with the type "Google".
                sendVerificationCode(email, pass, token, "Google");
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoadingDialog();
                timeoutHandler.removeCallbacks(timeoutRunnable);
                // After a timeout the captcha dialog is already up, so a late error only clears
                // the loading state.
                if (!timedOut) {
                    showCaptchaDialog(email, pass);
                }
            }
        });
    }

    public final void showCaptchaDialog(String email, String password) {
        // The dialog is built once per address and reused, with later calls for the same address only reloading it.
        if (captchaDialog == null || !password.equals(captchaDialogAddress)) {
            // A new dialog gets a CaptchaCallback bound to both arguments. On reuse, the callback
            // keeps the arguments from the call that created it.
            captchaDialog = new TurnstileDialog(this, new CaptchaCallback(this,email,password));
            captchaDialogAddress = password;

        } else {
            // reload loads a new challenge into the existing dialog instead of building another
            // one.
            captchaDialog.reload();
        }
        captchaDialog.show();
    }

}
