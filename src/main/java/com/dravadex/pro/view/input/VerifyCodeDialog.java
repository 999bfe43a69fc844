/*
 * Dialog that collects a six-digit verification code through VerifyCodeInputLayout and passes the
 * completed code to DialogListener.verifyCode. In register mode it also shows the phone number in
 * bold and runs a one-second Timer countdown that gates the resend button; resend calls
 * DialogListener.sendCode and restarts the count on success. Whenever the host activity resumes,
 * it checks the clipboard for a new six-digit code and offers it in a nested ConfirmCodeDialog,
 * and confirming fills the cells, which fires the same completion callback. The static lastCode,
 * shared by every instance, records the clipboard code already seen so the same code is offered
 * only once.
 */
package com.dravadex.pro.view.input;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.navigation.UrlRouter;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleRes;
import app.ui.AmountFormatter;
import app.util.StringUtils;

import base.AppContextHolder;
import core.SettingsHolder;

import app.callback.DialogAction;

import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.setting.google.GoogleAuthActivity;

import dialog.BaseDialog;

import java.util.Timer;

import workthread.MainThreadHandler;

public class VerifyCodeDialog extends BaseDialog {
    /**
     * Mode values for the constructor; only registerMode is compared in bindView, so any other
     * value behaves like bind mode.
     */
    public static int bindMode = 0;
    public static int registerMode = 1;
    /**
     * Last clipboard code already handled; because it is static, it outlives each dialog and stops
     * the same code from being offered twice.
     */
    public static String lastCode;
    public final AppCompatActivity activity;
    public VerifyCodeInputLayout codeLayout;
    public ConfirmCodeDialog confirmDialog;
    public Timer countdownTimer;
    /**
     * Seconds left before resend is enabled; CountdownTickRunnable reads and decrements it on the
     * UI thread, and a successful resend resets it to 60.
     */
    public int countdownSeconds;
    public final DialogListener listener;
    public String phone;
    public String purpose;
    public int variant;

    public Handler handler = new MainThreadHandler();
    public final int mode;
    public LifecycleObserver lifecycleObserver;

    public interface DialogListener {
        void verifyCode(VerifyCodeDialog dialog, String code);

        void sendCode(DialogAction action);
    }

    public VerifyCodeDialog(AppCompatActivity activity, int mode, String phone, DialogListener listener) {
        super(activity, 3, StyleRes.dialog_theme);
        setLightStatusBar(!SettingsHolder.getInstance().isDarkTheme());
        setCanceledOnTouchOutside(false);

        this.activity = activity;
        this.mode = mode;
        this.listener = listener;
        this.phone = phone;


        // On each ON_RESUME of the host activity, this schedules refreshCode 300 ms later on the
        // main-thread handler; dismiss removes the observer.
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshCode();
                        }
                    }, 300);
                }
            }
        };
        activity.getLifecycle().addObserver(lifecycleObserver);
        if (activity instanceof GoogleAuthActivity) {
            purpose = "bind_google2FA";
        }
    }

    public static AppCompatActivity getActivity(VerifyCodeDialog dialog) {
        return dialog.activity;
    }

    public static int getCountdownSeconds(VerifyCodeDialog dialog) {
        return dialog.countdownSeconds;
    }

    public static void setCountdownSeconds(VerifyCodeDialog dialog, int seconds) {
        dialog.countdownSeconds = seconds;
    }

    /**
     * Ignores an empty or already-seen clipboard value and only shows the keyboard. Otherwise it
     * records the value in lastCode and either hides the keyboard and opens a new confirmation
     * dialog, or updates the confirmation dialog already showing.
     */
    private void refreshCode() {
        String candidate = readCandidateCode();
        if (TextUtils.isEmpty(candidate) || TextUtils.equals(lastCode, candidate)) {
            codeLayout.showKeyboard();
            return;
        }
        lastCode = candidate;
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            codeLayout.hideKeyboard();
            confirmDialog = new ConfirmCodeDialog(activity, candidate);
            confirmDialog.show();
        } else {
            confirmDialog.updateMessage(candidate);
        }
    }

    /**
     * Returns the clipboard text only when it passes isValidCode, else null, which refreshCode
     * treats as empty.
     */
    private static String readCandidateCode() {
        String clipText = AmountFormatter.getClipboardText(AppContextHolder.getContext());
        if (!isValidCode(clipText)) {
            return null;
        }
        return clipText;
    }

    /**
     * Exactly six digits, e.g. "042917". This must match the layout's codeLength of 6, or setCode
     * ignores the confirmed value.
     */
    private static boolean isValidCode(String text) {
        if (TextUtils.isEmpty(text) || text.length() != 6 || !TextUtils.isDigitsOnly(text)) {
            return false;
        }
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks whatever valid code is on the clipboard now as seen, or null if there is none, so a
     * code copied before the dialog opened is not offered on the next resume.
     */
    public static void rememberCurrentCode() {
        lastCode = readCandidateCode();
    }


    /**
     * Register-mode factory; purpose becomes "register" only when the host is LoginActivity.
     */
    public static VerifyCodeDialog newRegisterDialog(AppCompatActivity activity, String phone, DialogListener listener) {
        VerifyCodeDialog dialog = new VerifyCodeDialog(activity, registerMode, phone, listener);
        if (activity instanceof LoginActivity) {
            dialog.purpose = "register";
        }
        return dialog;
    }

    /**
     * Bind-mode factory with no phone; bindView then hides the resend button and uses the plain
     * hint.
     */
    public static VerifyCodeDialog newBindDialog(AppCompatActivity activity, DialogListener listener) {
        return new VerifyCodeDialog(activity, bindMode, null, listener);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.dialog_verify_code;
    }

    @Override
    public void dismiss() {
        // Cancelling the timer stops further ticks, and removing the observer stops resume checks
        // from reaching a dismissed dialog.
        super.dismiss();
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
        }

        activity.getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void bindView(View view) {
        view.findViewById(IdRes.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyCodeDialog.this.codeLayout.hideKeyboard();
                VerifyCodeDialog.this.dismiss();
            }
        });
        TextView vcLabel = view.findViewById(IdRes.tv_code_hint);
        if (this.mode == registerMode) {
            String template = StringUtils.formatResource(this.variant == 1 ? StringRes.verify_code_sent_hint : StringRes.verify_code_sent_hint, this.phone);
            // Splits the formatted hint around the phone so only the phone is HTML-escaped and
            // bolded. For example, the template "Sent to 5551234." gives "Sent to <b> 5551234
            // </b>.".
            int phoneIndex = template.indexOf(this.phone);
            String beforePhone = template.substring(0, phoneIndex);
            String afterPhone = template.substring(this.phone.length() + phoneIndex);
            vcLabel.setText(Html.fromHtml(beforePhone + "<b> " + TextUtils.htmlEncode(this.phone) + " </b>" + afterPhone));
        } else {
            vcLabel.setText(StringRes.verify_code_sent_hint);
        }

        this.codeLayout = view.findViewById(IdRes.code_input_layout);
        // Fires once the last cell receives a character, whether the user typed it or
        // ConfirmCodeDialog filled it through setCode.
        this.codeLayout.setInputCallback(new VerifyCodeInputLayout.InputCallback() {
            @Override
            public void onCodeComplete(String code) {
                VerifyCodeDialog.this.listener.verifyCode(VerifyCodeDialog.this, code);
            }
        });
        View sendCodeBtn = view.findViewById(IdRes.btn_resend);
        View helpBtn = view.findViewById(IdRes.btn_help);
        if (this.mode == registerMode) {
            final TextView noRecTv = view.findViewById(IdRes.tv_resend);
            final TextView countdownTv = view.findViewById(IdRes.tv_countdown);
            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.openHelp(VerifyCodeDialog.this.getContext());
                }
            });

            // Resend starts disabled; the countdown's zero branch enables it.
            sendCodeBtn.setEnabled(false);
            sendCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerifyCodeDialog.this.listener.sendCode(new DialogAction() {
                        @Override
                        public void onSuccess() {
                            // Restarting at 60 makes the next tick disable resend again and resume
                            // counting down.
                            VerifyCodeDialog.this.countdownSeconds = 60;
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            });

            // The first tick, after 10 ms, shows "(60s)", and one tick follows each second. The
            // 61st tick, about 60 s in, sees zero and enables resend.
            this.countdownSeconds = 60;
            this.countdownTimer = new Timer();
            this.countdownTimer.schedule(new CountdownTask(this, helpBtn, countdownTv, noRecTv, sendCodeBtn), 10, 1000);
            return;
        }
        // Bind mode offers no resend, so the button is removed from the layout (GONE).
        sendCodeBtn.setVisibility(8);
    }

    @Override
    public void show() {
        super.show();
        // Records the current clipboard code after showing, so only codes copied later bring up
        // the confirmation.
        rememberCurrentCode();
    }

    public void clearCodeInput() {
        this.codeLayout.resetCells(true);
    }

    /**
     * Shows the dialog without recording the clipboard first. With refresh true it checks the
     * clipboard at once, so an earlier copied code can still be offered if it differs from
     * lastCode.
     */
    public void showWithRefresh(boolean refresh) {
        super.show();
        if (refresh) {
            refreshCode();
        }
    }

    /**
     * Asks the user to accept a clipboard code. Cancel returns the keyboard to the input cells,
     * and confirm fills them through setCode.
     */
    public class ConfirmCodeDialog extends BaseDialog {
        public String message;
        public TextView messageView;

        public   ConfirmCodeDialog(Context context, String message) {
            super(context, 3);
            this.message = message;
        }

        @Override
        public int getLayoutId() {
            return LayoutRes.dialog_confirm_code;
        }

        @Override
        public void bindView(View rootView) {
            this.messageView = rootView.findViewById(IdRes.tv_message);
            this.messageView.setText(message);
            rootView.findViewById(IdRes.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmCodeDialog.this.dismiss();
                    VerifyCodeDialog.this.codeLayout.showKeyboard();
                }
            });
            rootView.findViewById(IdRes.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmCodeDialog.this.dismiss();
                    VerifyCodeDialog.this.codeLayout.setCode(ConfirmCodeDialog.this.message);
                }
            });
        }

        /**
         * Stores the message as well, so a later confirm fills the newest code; before bindView
         * sets messageView, only the field changes.
         */
        public void updateMessage(String message) {
            if (this.messageView != null) {
                this.messageView.setText(message);
            }
            this.message = message;

        }
    }

}
