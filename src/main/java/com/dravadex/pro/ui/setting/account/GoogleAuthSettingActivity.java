/*
 * Walks the user through enabling an authenticator-app second factor: it fetches a secret, shows
 * it as a QR code and as text, checks a code from the app, then confirms with an emailed code.
 * Control runs from onCreate to loadOtpSecret and bindOtpView, which arms the submit button;
 * submitBindCode stores the server's bindCode, requestEmailCode then opens the verification
 * dialog, and confirmBind sends bindCode with the email code before opening login and finishing.
 * Separately, each onResume schedules a clipboard check that offers a copied six-digit code
 * through OtpSecretDialog. The static lastCode keeps the last offered code, so the same clipboard
 * value is not offered twice.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.TOtpData;
import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.view.CodeEditText;
import com.dravadex.pro.view.VerificationDialog;

import com.dravadex.pro.R;

import app.util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.StringUtils;

import app.ui.AmountFormatter;
import app.ui.QrCodeUtils;

import app.dialogs.DialogListenerUtils;

import app.callback.RequestCallback;
import app.firebase.FirebaseManager;
import alert.UserManagerProvider;
import base.AppContextHolder;
import app.callback.DialogAction;
import dialog.BaseDialog;
import workthread.MainThreadHandler;
import ui.click.DebouncedClickListener;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class GoogleAuthSettingActivity extends BaseActivity {
    public LinearLayout codeLayout;
    public ScrollView scrollView;
    public TextView emailHintText;
    public TextView tipText;
    public CodeEditText otpEditText;
    public LinearLayout helpLayout;
    public ImageView qrImage, copyButton;
    public TextView secretText;
    public TextView errorText;
    public EditText codeInput;
    public Button verifyButton;
    public TextView hintText;

    /**
     * At most one offer dialog is tracked; showOtpFromClipboard updates it in place while it is
     * showing instead of opening a second one.
     */
    public OtpSecretDialog secretDialog;
    public VerificationDialog verifyDialog;

    public UserStateInfo userInfo;
    public boolean firstSend = true;
    /**
     * Set from bindOtp's success result and sent by confirmBind; it stays null until
     * submitBindCode succeeds.
     */
    public String bindCode;
    /**
     * Runs the delayed clipboard check scheduled in onResume; onDestroy removes all its pending
     * callbacks so none runs after the screen is gone.
     */
    public Handler clipboardHandler = new MainThreadHandler();
    /**
     * Static, so it outlives this activity: after a code is offered, reopening the screen with the
     * same clipboard content offers nothing.
     */
    public static String lastCode;

    private void initViews() {
        emailHintText = findViewById(R.id.tv_google_auth_email_hint);
        tipText = findViewById(R.id.tv_google_auth_tip);
        otpEditText = findViewById(R.id.et_input_google_otp);
        helpLayout = findViewById(R.id.ll_google_auth_help);
        qrImage = findViewById(R.id.iv_google_auth_qrcode);
        secretText = findViewById(R.id.tv_google_auth_secret);
        copyButton = findViewById(R.id.iv_google_auth_secret);
        errorText = findViewById(R.id.tv_google_auth_error);
        codeInput = findViewById(R.id.et_google_auth_code);
        verifyButton = findViewById(R.id.btn_google_auth_submit);
        hintText = findViewById(R.id.tv_google_auth_hint);
        codeLayout = findViewById(R.id.ll_google_auth_code);
        scrollView = findViewById(R.id.sv_google_auth);

        userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        String userAccount = userInfo.email;
        String html = StringUtils.formatResource(R.string.google_auth_email_hint, userAccount);
        // Wraps the first occurrence of the email in the formatted hint in a white font tag,
        // padded by spaces. The hint must contain the email, since an indexOf result of -1 would
        // make substring throw.
        int start = html.indexOf(userAccount);
        html = html.substring(0, start) + "<font color='#FFFFFF'> " + userAccount + " </font>" + html.substring(start + userAccount.length());
        emailHintText.setText(Html.fromHtml(html));

        // Builds the tip from five string resources, with the second and fourth wrapped in white
        // font tags.
        html = getString(R.string.google_auth_tip_prefix) + "<font color='#FFFFFF'> " + getString(R.string.google_auth_tip_highlight_first) + " </font>" + getString(R.string.google_auth_tip_middle) +
                "<font color='#FFFFFF'> " + getString(R.string.google_auth_tip_highlight_second) + " </font>" + getString(R.string.google_auth_tip_suffix);
        tipText.setText(Html.fromHtml(html));
        codeInput.requestFocus();
        helpLayout.setOnClickListener(this::onHelpClick);
    }

    /**
     * Tapping the help area only hides the keyboard opened for codeInput.
     */
    private void onHelpClick(View v) {
        KeyboardUtils.hideKeyboard(this, codeInput);
    }

    /**
     * True only for exactly six digits. For example, "012345" passes, while "12a456", "12 45" and
     * "-12345" fail.
     */
    public static boolean isValidOtp(String code) {
        // Null or empty input fails first, so the length and digit checks never see null.
        if (TextUtils.isEmpty(code) || code.length() != 6 || !TextUtils.isDigitsOnly(code)) {
            return false;
        }
        try {
            Integer.parseInt(code);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the clipboard text only when it passes isValidOtp and null otherwise, so callers get
     * either a six-digit code or null.
     */
    public static String readClipboardOtp() {
        String raw = AmountFormatter.getClipboardText(AppContextHolder.getContext());
        if (isValidOtp(raw)) {
            return raw;
        }
        return null;
    }

    // Offers a new six-digit code found on the clipboard for the OTP field
    public final void showOtpFromClipboard() {
        String code = readClipboardOtp();
        // A blank result or the code already offered clears the OTP field and stops, so the same
        // code is not reoffered on every resume.
        if (StringUtils.isBlank(code) || TextUtils.equals(lastCode, code)) {
            otpEditText.clearText();
            return;
        }
        // Recorded before showing, so a later resume with the same clipboard value is skipped even
        // if this offer is cancelled.
        lastCode = code;

        // While an offer is showing, its text is replaced instead of opening another dialog.
        if (secretDialog != null && secretDialog.isShowing()) {
            secretDialog.updateSecret(code);
            return;
        }

        otpEditText.clearText();
        secretDialog = new OtpSecretDialog(this, code);
        secretDialog.show();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, GoogleAuthSettingActivity.class));
    }

    /**
     * Fetches the secret under a loading dialog. On error only a snackbar shows, bindOtpView is
     * not reached, and the submit listener is never set.
     */
    private void loadOtpSecret() {
        showLoadingDialog();
        UserSettingManager.getInstance().getOtp(new RequestCallback<TOtpData>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(TOtpData data) {
                dismissLoadingDialog();
                bindOtpView(data);
            }
        });
    }

    /**
     * Renders otpUri as a 120 dp square QR bitmap and shows otpSecret as text; the copy listener
     * captures that same secret. Only here does the submit button get enabled and given a
     * listener, so submitting needs a loaded secret.
     */
    public final void bindOtpView(TOtpData data) {
        String secret = data.otpSecret;
        int size = DisplayUtils.dpToPx(120f);
        Bitmap bitmap = QrCodeUtils.encodeQrCode(data.otpUri, size, size, "0", Color.WHITE, Color.BLACK,
                null, 0.2f);
        qrImage.setImageBitmap(bitmap);
        secretText.setText(secret);

        copyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AmountFormatter.copyText(GoogleAuthSettingActivity.this, secret);
                DravadexSnackbar.showInfo(GoogleAuthSettingActivity.this.getString(R.string.copy_success));
            }
        });

        verifyButton.setEnabled(true);
        verifyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitBindCode();
            }
        });
    }

    /**
     * Only a lower bound is checked locally: "12345" is rejected, while longer input goes to the
     * server as typed. On success the loading dialog stays up, and requestEmailCode dismisses it
     * later.
     */
    public final void submitBindCode() {
        String googleOtp = codeInput.getText().toString();

        if (googleOtp.length() < 6) {
            DravadexSnackbar.showErrorResId(R.string.google_code_too_short);
            return;
        }
        showLoadingDialog();

        UserSettingManager.getInstance().bindOtp(googleOtp, new RequestCallback<VerifyEntity>() {
            @Override
            public void onError(DravadexException e) {
                getLogger().errorMessage("bindGoogleOtp error: %s", e);
                dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(VerifyEntity data) {
                getLogger().debug("bindGoogleOtp success");
                GoogleAuthSettingActivity.this.bindCode = data.code;
                requestEmailCode(false, null);
            }
        });
    }

    /**
     * click says who asked. When it is false (from submitBindCode), success opens the verification
     * dialog; when it is true (the dialog's resend), the open dialog is left as is and only
     * callback.onSuccess runs. On failure neither happens and callback is not invoked.
     */
    public final void requestEmailCode(boolean click, DialogAction callback) {
        getLogger().debug("requestSendEmailCode");
        showLoadingDialog();

        UserManagerProvider.getInstance().sendMailCode("OtpBind", "", "",
                new RequestCallback<String>() {
                    @Override
                    public void onError(DravadexException e) {
                        getLogger().errorMessage("requestSendEmailCode error: %s", e);
                        dismissLoadingDialog();
                        DravadexSnackbar.showError(e.errorMsg);
                    }

                    @Override
                    public void onSuccess(String data) {
                        getLogger().debug("requestSendEmailCode success");
                        dismissLoadingDialog();
                        firstSend = false;
                        if (!click) {
                            showVerifyDialog();
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
    }

    /**
     * Resend requests go to requestEmailCode with click true, single-code entry goes to
     * confirmBind, and pair entry is handed to DialogListenerUtils.verifyPair.
     */
    public final void showVerifyDialog() {
        verifyDialog = VerificationDialog.createSmsDialog(this, UserManagerProvider.getInstance().getUserStateInfo().email, new VerificationDialog.VerifyListener() {
            @Override
            public void requestCode(DialogAction callback) {
                requestEmailCode(true, callback);
            }

            @Override
            public void verifySingle(VerificationDialog dialog, String code) {
                confirmBind(code, dialog);
            }

            @Override
            public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
                // Here this is the VerifyListener instance, not the activity.
                DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
            }
        });
        verifyDialog.setToggleVisible(false);
        verifyDialog.setMessage(getString(R.string.google_auth_verify_dialog_message));
        verifyDialog.show();
    }

    public final void confirmBind(String code, VerificationDialog dialog) {
        // As in submitBindCode, only codes shorter than six characters are rejected locally.
        if (code.length() < 6) {
            DravadexSnackbar.showErrorResId(R.string.verify_code_too_short);
            return;
        }
        // In the shown flow, bindCode is already set because the dialog opens only after
        // submitBindCode succeeds.
        UserSettingManager.getInstance().confirmBind(bindCode, code, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
                // On failure the dialog stays open with its inputs cleared, so the user can retry.
                if (dialog != null && dialog.isShowing()) {
                    dialog.clearInputs();
                }
            }

            @Override
            public void onSuccess(String data) {
                getLogger().debug("confirmBindGoogleOtp success");
                // On success logs the 2fa_enabled analytics event, then opens login with clear-top
                // and finishes this screen.
                FirebaseManager.getInstance().logEvent("2fa_enabled");
                ToastHelper.showInfoResId(R.string.google_auth_bind_success);
                dismissLoadingDialog();
                LoginActivity.startLoginClearTop(GoogleAuthSettingActivity.this, 6);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_google_auth_setting);
        initViews();
        loadOtpSecret();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so neither outlives the activity window, and drops any pending
        // clipboard check.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
        }
        if (secretDialog != null && secretDialog.isShowing()) {
            secretDialog.dismiss();
        }
        clipboardHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules one check 300 ms later, which acts only while the OTP field is
        // visible. Quick repeated resumes can queue several checks, but lastCode keeps one code
        // from being offered twice.
        clipboardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (otpEditText.getVisibility() == View.VISIBLE) {
                    showOtpFromClipboard();
                }
            }
        }, 300L);
    }

    /**
     * Inner class so its buttons can reach otpEditText: confirming writes the offered code into
     * the field and cancelling clears it, both after dismissing.
     */
    public class OtpSecretDialog extends BaseDialog {
        public String secret;
        public TextView codeView;

        public OtpSecretDialog(Context context, String secret) {
            super(context, 3);
            this.secret = secret;
        }

        @Override
        public int getLayoutId() {
            return R.layout.dialog_google2fa;
        }

        @Override
        public void bindView(View view) {
            codeView = view.findViewById(R.id.tv_code);
            codeView.setText(secret);

            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    otpEditText.clearText();
                }
            });

            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    otpEditText.setText(secret);
                }
            });
        }

        public void updateSecret(String newSecret) {
            // The view is updated only if bindView has run, but the field always is, so a later
            // confirm writes the new code.
            if (codeView != null) {
                codeView.setText(newSecret);
            }
            secret = newSecret;
        }
    }
}
