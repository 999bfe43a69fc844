/*
 * Lets the user move the account to a new email address, which takes a code mailed to the current
 * address, a code mailed to the new one and an authenticator code. Each send button requests its
 * code and, on success, starts its own resend countdown on a Timer whose ticks are moved onto the
 * UI thread. The two countdowns keep separate timers and counters, so they run on their own.
 * Submitting checks the four inputs locally and calls UserSettingManager.changeEmail; on success
 * the user is sent to the login screen and this one closes. onDestroy cancels both timers.
 */
package com.dravadex.pro.ui.setting.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.RequestCallback;
import app.resources.ColorIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.StringUtils;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.view.input.TextInputLayout;

import alert.UserManagerProvider;

import java.util.Timer;
import java.util.TimerTask;

import compat.ColorUtil;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class ChangeEmailActivity extends BaseActivity {

    public TextView sendNewCodeView;
    public TextView sendOldCodeView;
    public EditText newEmailCodeInput;
    public EditText oldEmailCodeInput;
    public TextInputLayout otpCodeLayout;
    public TextInputLayout newEmailLayout;
    public Button submitButton;
    public TextView currentEmailText;
    public TextView hintText;
    public TextView titleText;
    /**
     * Kept for the timer callbacks, which run off the UI thread and use it to post view updates
     * and to check whether the screen has been destroyed.
     */
    public Activity activity;
    /**
     * Each successful send replaces its timer, and the previous one is cancelled first, so two
     * countdowns never drive the same label.
     */
    public Timer newCodeTimer;
    public Timer oldCodeTimer;
    /**
     * Seconds left on each resend label; these are read and changed only inside runOnUiThread
     * blocks.
     */
    public int newCodeCountdown;
    public int oldCodeCountdown;

    private void initViews() {
        currentEmailText = findViewById(ResourceIds.F2);
        oldEmailCodeInput = findViewById(ResourceIds.E2);
        sendOldCodeView = findViewById(ResourceIds.sj);
        newEmailLayout = findViewById(ResourceIds.kf);
        hintText = findViewById(ResourceIds.Co);
        newEmailCodeInput = findViewById(ResourceIds.lf);
        sendNewCodeView = findViewById(ResourceIds.tj);
        titleText = findViewById(ResourceIds.qo);
        otpCodeLayout = findViewById(ResourceIds.j4);
        otpCodeLayout.setHintTextColor(getColor(ColorIds.x));
        submitButton = findViewById(ResourceIds.s0);
        newEmailLayout.hideTypeIcon();
        otpCodeLayout.hideTypeIcon();
        newEmailLayout.setHintText(getResources().getString(StringIds.u4));
        newEmailLayout.setHintTextColor(getColor(ColorIds.x));
        otpCodeLayout.setHintText(getResources().getString(StringIds.n4));
        // The authenticator field opens a numeric keyboard.
        otpCodeLayout.setInputType(InputType.TYPE_CLASS_NUMBER);
        currentEmailText.setText(UserManagerProvider.getInstance().getUserStateInfo().email);

        sendOldCodeView.setOnClickListener(this::onSendOldCodeClick);
        sendNewCodeView.setOnClickListener(this::onSendNewCodeClick);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldEmailCode = oldEmailCodeInput.getText().toString();
                String newEmail = newEmailLayout.getText();
                String newEmailCode = newEmailCodeInput.getText().toString();
                String otpCode = otpCodeLayout.getText();

                // Checks run in order: first the lengths of the two email codes, then the new
                // email format, then the authenticator code. Only the first failing rule is
                // reported. These are minimum lengths only, with no trimming, so spaces count.
                if (oldEmailCode.length() < 6 || newEmailCode.length() < 6) {
                    DravadexSnackbar.showErrorResId(StringIds.m6);
                } else if (!StringUtils.isValidEmail(newEmail)) {
                    DravadexSnackbar.showErrorResId(StringIds.N7);
                } else if (otpCode.length() < 6) {
                    DravadexSnackbar.showErrorResId(StringIds.k6);
                } else {
                    showLoadingDialog();
                    // The arguments go in this order: new address, new-address code,
                    // current-address code, authenticator code.
                    UserSettingManager.getInstance().changeEmail(newEmail, newEmailCode, oldEmailCode, otpCode, new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException exception) {
                            dismissLoadingDialog();
                            DravadexSnackbar.showError(exception.errorMsg);
                        }

                        @Override
                        public void onSuccess(String data) {
                            dismissLoadingDialog();
                            ToastHelper.showErrorResId(StringIds.F2);
                            // After the change the user is sent to log in again with the value 7,
                            // and this screen is removed from the back stack.
                            LoginActivity.startLogin(ChangeEmailActivity.this, 7);
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void onSendOldCodeClick(View view) {
        // The code for the current address always goes to the email cached in the user state, so
        // no input is checked first.
        sendOldEmailCode("ChangeEmailCode", UserManagerProvider.getInstance().getUserStateInfo().email);
    }

    private void onSendNewCodeClick(View view) {
        String email = newEmailLayout.getText();
        // The new address must pass the same check used at submit before a code is requested; if
        // it is invalid, only an error is shown.
        if (!StringUtils.isValidEmail(email)) {
            DravadexSnackbar.showErrorResId(StringIds.h4);
        } else {
            sendNewEmailCode("ChangeEmailNew", email);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.m);
        activity = this;
        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep posting updates to the views
        // of a destroyed activity.
        if (newCodeTimer != null) {
            newCodeTimer.cancel();
        }
        if (oldCodeTimer != null) {
            oldCodeTimer.cancel();
        }
        super.onDestroy();
    }

    public final void sendNewEmailCode(String type, String email) {
        showLoadingDialog();
        UserManagerProvider.getInstance().sendMailCode(type, email, "", new RequestCallback<String>() {
            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();
                // Cancelling first means a resend replaces the running countdown rather than
                // adding a second one.
                if (newCodeTimer != null) {
                    newCodeTimer.cancel();
                }
                // onDestroy may already have run while the request was in flight, and a timer
                // started after that would keep ticking with nothing left to cancel it.
                if (activity.isDestroyed()) {
                    return;
                }
                newCodeTimer = new Timer();
                // Worked example: the first tick, after 10 ms, shows "(60s)" and leaves 59. The
                // 61st tick finds 0, stops the timer, restores the plain label and enables it
                // again. The label stays enabled until that first tick.
                newCodeCountdown = 60;
                // Resend countdown, ticking once per second
                newCodeTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's background thread, so all view changes are
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (newCodeCountdown <= 0) {
                                    // Cancelling inside the UI block stops the timer after this
                                    // last tick; the label goes back to its plain text and the
                                    // enabled colour.
                                    newCodeTimer.cancel();
                                    sendNewCodeView.setText(StringIds.Oa);
                                    sendNewCodeView.setEnabled(true);
                                    sendNewCodeView.setTextColor(ColorUtil.getColor(activity, ColorIds.j));
                                } else {
                                    sendNewCodeView.setEnabled(false);
                                    sendNewCodeView.setText(String.valueOf(ChangeEmailActivity.this.getText(StringIds.Oa)) + "(" + newCodeCountdown + "s)");
                                    newCodeCountdown = newCodeCountdown - 1;
                                    sendNewCodeView.setTextColor(ColorUtil.getColor(activity, ColorIds.o));
                                }
                            }
                        });
                    }
                }, 10L, 1000L);
            }
        });
    }

    public final void sendOldEmailCode(String type, String email) {
        showLoadingDialog();
        UserManagerProvider.getInstance().sendMailCode(type, email, "", new RequestCallback<String>() {
            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                dismissLoadingDialog();
                if (oldCodeTimer != null) {
                    oldCodeTimer.cancel();
                }
                if (activity.isDestroyed()) {
                    return;
                }
                oldCodeTimer = new Timer();
                oldCodeCountdown = 60;
                // Resend countdown, ticking once per second
                oldCodeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The end condition matches the new-address countdown: the tick
                                // that sees 0 cancels the timer and restores the plain, enabled
                                // label.
                                if (oldCodeCountdown <= 0) {
                                    oldCodeTimer.cancel();
                                    sendOldCodeView.setText(StringIds.Oa);
                                    sendOldCodeView.setEnabled(true);
                                    sendOldCodeView.setTextColor(ColorUtil.getColor(activity, ColorIds.j));
                                } else {
                                    sendOldCodeView.setEnabled(false);
                                    sendOldCodeView.setText(String.valueOf(ChangeEmailActivity.this.getText(StringIds.Oa)) + "(" + oldCodeCountdown + "s)");
                                    oldCodeCountdown = oldCodeCountdown - 1;
                                    sendOldCodeView.setTextColor(ColorUtil.getColor(activity, ColorIds.o));
                                }
                            }
                        });
                    }
                }, 10L, 1000L);
            }
        });
    }
}
