/*
 * Changes the account password using the old password, a new password typed twice, and a
 * verification code. onCreate picks the code mode once from the user state's totp value: 0 means
 * an e-mail code in emailCodeInput, and any other value means the code in otpCodeInput.
 * onConfirmClick validates the fields and hands them to submitPasswordChange. On success that
 * sends the user to LoginActivity and closes this screen. sendVerificationCode asks for an e-mail
 * code and runs a one-second Timer countdown on the send button, which onDestroy cancels.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import alert.UserManagerProvider;

import app.callback.RequestCallback;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.view.input.TextInputLayout;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import app.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * oldPasswordInput is bound to R.id.account_layout with the account hint. Its text is sent as
     * the old password.
     */
    private TextInputLayout otpCodeInput, confirmPasswordInput, newPasswordInput, oldPasswordInput;
    private Button confirmButton;
    private TextView sendCodeButton;
    /**
     * Read by initViews, onConfirmClick and submitPasswordChange. It is never changed after
     * onCreate.
     */
    private boolean useEmailVerification;
    private EditText emailCodeInput;
    private TextView emailHintText, totpHintText, titleText;

    /**
     * Replaced on every successful code request. The previous timer is cancelled first, so at most
     * one countdown runs.
     */
    private Timer countdownTimer;
    /**
     * Decremented only inside the runOnUiThread block, once per timer tick.
     */
    private int countdownSeconds;
    private LinearLayout confirmButtonsRow, passwordButtonsRow;

    private void initViews() {
        emailHintText = findViewById(R.id.send_verify_code_gg_hint);
        totpHintText = findViewById(R.id.totp_code_hint);
        titleText = findViewById(R.id.title);
        passwordButtonsRow = findViewById(R.id.password_buttons_layout);
        oldPasswordInput = findViewById(R.id.account_layout);
        newPasswordInput = findViewById(R.id.password_layout);
        confirmPasswordInput = findViewById(R.id.confirm_password_layout);
        otpCodeInput = findViewById(R.id.code_layout);
        emailCodeInput = findViewById(R.id.edt_code);
        confirmButton = findViewById(R.id.confirm_view);
        sendCodeButton = findViewById(R.id.send_code_view);
        confirmButtonsRow = findViewById(R.id.confirm_buttons_layout);

        oldPasswordInput.setInputType(3);
        oldPasswordInput.setHintText(getResources().getString(R.string.account));
        oldPasswordInput.setHintTextColor(getColor(R.color.theme_text_dark));

        newPasswordInput.setInputType(3);
        newPasswordInput.setHintText(getResources().getString(R.string.new_password));
        newPasswordInput.setHintTextColor(getColor(R.color.theme_text_dark));

        confirmPasswordInput.setInputType(3);
        confirmPasswordInput.setHintText(getResources().getString(R.string.confirm_password));
        confirmPasswordInput.setHintTextColor(getColor(R.color.theme_text_dark));

        otpCodeInput.setInputType(2);
        otpCodeInput.setHintText(getResources().getString(R.string.verify_code));
        otpCodeInput.setHintTextColor(getColor(R.color.theme_text_dark));

        emailCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        oldPasswordInput.hideTypeIcon();
        newPasswordInput.hideTypeIcon();
        confirmPasswordInput.hideTypeIcon();
        otpCodeInput.hideTypeIcon();

        // A tap on this row only hides the keyboard.
        passwordButtonsRow.setOnClickListener(this::onBackClick);

        // Each mode hides the field it does not read. E-mail mode reads emailCodeInput, and the
        // other mode reads otpCodeInput. useEmailVerification must already be set here, which is why
        // onCreate assigns it before initViews.
        if (useEmailVerification) {
            emailHintText.setVisibility(View.GONE);
            otpCodeInput.setVisibility(View.GONE);
        } else {
            totpHintText.setVisibility(View.GONE);
            emailCodeInput.setVisibility(View.GONE);
            confirmButtonsRow.setVisibility(View.GONE);
        }

        // Wired in both modes. sendVerificationCode always asks for an e-mail code.
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onBackClick(View v) {
        hideKeyboard();
    }

    private void onSendCodeClick(View v) {
        // "ChangePassword" is passed as the action argument of sendMailCode.
        sendVerificationCode("ChangePassword");
    }

    /**
     * Checks run in this order: old password, password strength, match, code. The first failure shows a
     * snackbar and stops the submit.
     */
    private void onConfirmClick(View v) {
        String oldPassword = oldPasswordInput.getText();
        String password = newPasswordInput.getText();
        String confirmPassword = confirmPasswordInput.getText();

        if (TextUtils.isEmpty(oldPassword)) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.account_empty_hint);
            return;
        }

        if (!StringUtils.isValidStrongPassword(password)) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.password_rule);
            return;
        }

        if (!TextUtils.equals(password, confirmPassword)) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.password_hint_unmatch);
            return;
        }

        String code;
        if (useEmailVerification) {
            // emailCodeInput is a plain EditText and needs toString. otpCodeInput's getText
            // already returns a String.
            code = emailCodeInput.getText().toString();
        } else {
            code = otpCodeInput.getText();
        }
        if (TextUtils.isEmpty(code)) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.code_empty_hint);
            return;
        }
        // useEmailVerification is sent with the code, so the request carries which kind of code it
        // is.
        submitPasswordChange(oldPassword, password, code);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        // Any totp value other than 0 selects the authenticator field.
        useEmailVerification = UserManagerProvider.getInstance().getUserStateInfo().totp == 0;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Stops further ticks, which would otherwise keep posting updates to this screen's views
        // after it is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void submitPasswordChange(String oldPassword, String password, String code) {
        showLoadingDialog();
        UserManagerProvider.getInstance().changePassword(oldPassword, password, useEmailVerification, code, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                ToastHelper.showInfoResId(R.string.re_login_hint);
                // Finishing after starting login means Back does not return to this screen.
                LoginActivity.startLogin(ChangePasswordActivity.this, 7);
                ChangePasswordActivity.this.finish();
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    private void sendVerificationCode(String action) {
        showLoadingDialog();
        // The address comes from the stored user state. The third argument is an empty string.
        UserManagerProvider.getInstance().sendMailCode(action, UserManagerProvider.getInstance().getUserStateInfo().email, "", new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoadingDialog();
                // Stop a countdown left from an earlier request
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // Checked after cancelling the old timer and before creating a new one. onDestroy
                // has already run and would never cancel a timer made now.
                if (isDestroyed()) {
                    return;
                }
                countdownTimer = new Timer();
                // Example: the first tick at 10 ms shows "(60s)", and each later second lowers the
                // number by one. The 61st tick, about 60 s in, finds 0 and re-enables the button.
                // The timer is not cancelled at zero, so later ticks keep reapplying the enabled
                // state until the next send or onDestroy.
                countdownSeconds = 60;
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's background thread, so view changes are
                        // posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (countdownSeconds <= 0) {
                                    sendCodeButton.setText(R.string.send_verify_code);
                                    sendCodeButton.setEnabled(true);
                                    sendCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.theme_orange));

                                } else {
                                    sendCodeButton.setEnabled(false);
                                    // Post-decrement shows the current value and then lowers it.
                                    // At 60 the label reads "(60s)" and 59 is left for the next
                                    // tick.
                                    sendCodeButton.setText(getText(R.string.send_verify_code) + "(" + (countdownSeconds--) + "s)");
                                    sendCodeButton.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.theme_text_secondary));
                                }
                            }
                        });
                    }
                }, 10, 1000);
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }
}
