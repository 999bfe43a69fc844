/*
 * Shows a dialog for entering one or two six-digit codes in one of three modes: MODE_ONE uses the
 * first input, MODE_NEW the second, and MODE_BOTH both. Each input's finish listener stores its
 * text in code1 or code2 and passes them to Callback2.onComplete, in MODE_BOTH only once both hold
 * six or more characters; the submit button instead passes them to onVerify after length checks.
 * In MODE_ONE and MODE_BOTH a one-second Timer counts down from 60 before resend is enabled. While
 * shown, a lifecycle observer checks the clipboard after activity resumes and offers a new code
 * through CodeHintDialog; dismiss cancels the timer and removes that observer.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.callback.DialogAction;
import compat.ColorUtil;
import base.AppContextHolder;
import core.SettingsHolder;
import app.resources.ColorRes;
import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.Styles;
import app.ui.AmountFormatter;
import app.ui.DialogUtils;
import app.util.StringUtils;
import dialog.BaseDialog;
import workthread.MainThreadHandler;

import java.util.Timer;
import java.util.TimerTask;

public class PinInputDialog extends BaseDialog {
    /**
     * Shared by all instances: the last clipboard code seen, so updateCode offers each clipboard
     * code once. It is set by refreshCachedCode during show and by updateCode.
     */
    public static String lastFetchedCode;
    public static int MODE_ONE = 1;
    /**
     * Not assigned, so it holds the int default 0; bindView, submitCode and CodeHintDialog compare
     * mode against these three values.
     */
    public static int MODE_NEW;
    public static int MODE_BOTH = 3;
    public final AppCompatActivity activity;
    public final Callback2 callback;
    public final int mode;
    public String phoneNumber;
    public CodeHintDialog confirmDialog;
    public String code1 = "";
    public String code2 = "";
    public CodeEditText firstCodeInput;
    public CodeEditText secondCodeInput;
    /**
     * Seconds left before resend is allowed; decremented once per timer tick and reset to 60 by
     * startCountdown or a successful resend.
     */
    public int countdownSeconds;
    public Timer timer;
    public TextView submitButton;
    public TextView resendLabel;
    public TextView countdownLabel;
    public Handler handler = new MainThreadHandler();
    public int resultCode;
    /**
     * When true, bindView shows the submit button and wires it to submitCode; when false the
     * button is left as the layout defines it, with no listener.
     */
    public boolean showSubmit = true;
    public LifecycleObserver lifecycleObserver;
    /**
     * Set by show; the first delayed ON_RESUME check clears it instead of reading the clipboard.
     */
    public boolean ready = true;
    public View infoButton;
    public View resendButton;
    public LinearLayout codeSectionLayout;
    public TextView titleText;
    public TextView hintText;

    /**
     * MODE_ONE and MODE_BOTH put phoneNumber into the hint, so those modes need a non-null number
     * that the formatted hint text contains.
     */
    public PinInputDialog(AppCompatActivity activity, int mode, String phoneNumber, Callback2 callback) {
        super(activity, 3, Styles.dialogStyle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hideSystemUi();
        super.setLightStatusBar(!SettingsHolder.getInstance().isDarkTheme());
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
        this.phoneNumber = phoneNumber;
    }

    public static PinInputDialog createForBoth(AppCompatActivity activity, String phoneNumber, Callback2 callback) {
        return new PinInputDialog(activity, MODE_BOTH, phoneNumber, callback);
    }

    public static PinInputDialog createForOne(AppCompatActivity activity, String phoneNumber, Callback2 callback) {
        return new PinInputDialog(activity, MODE_ONE, phoneNumber, callback);
    }

    public static PinInputDialog createForOneAutoSubmit(AppCompatActivity application, String phoneNumber, Callback2 callback) {
        PinInputDialog dialog = new PinInputDialog(application, MODE_ONE, phoneNumber, callback);
        dialog.showSubmit = true;
        return dialog;
    }

    public static PinInputDialog createForNew(AppCompatActivity application, String phoneNumber, Callback2 callback) {
        // MODE_NEW dialogs carry a null phone number; bindView builds no phone hint for them and
        // their info button cancels instead of showing the number.
        return new PinInputDialog(application, MODE_NEW, null, callback);
    }

    public static PinInputDialog createForNewAutoSubmit(AppCompatActivity application, String phoneNumber, Callback2 callback) {
        PinInputDialog dialog = new PinInputDialog(application, MODE_NEW, null, callback);
        dialog.showSubmit = true;
        return dialog;
    }

    public static void refreshCachedCode() {
        // Called from show, so a code already on the clipboard when the dialog opens counts as
        // seen and is not offered by updateCode.
        lastFetchedCode = readClipboardCode();
    }

    public static String readClipboardCode() {
        // Returns the clipboard text only when isValidCode accepts it, else null.
        final String code = AmountFormatter.getClipboardText(AppContextHolder.getContext());
        if (isValidCode(code)) {
            return code;
        } else {
            return null;
        }
    }

    // A valid code is exactly six digits.
    public static boolean isValidCode(String content) {
        // Null or empty fails first; then "12345" fails on length, "12a456" on the digit check,
        // and "123456" passes every check.
        if (TextUtils.isEmpty(content)) return false;
        if (content.length() != 6) return false;
        if (!TextUtils.isDigitsOnly(content)) return false;
        try {
            Integer.parseInt(content);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return Layouts.pinInputDialog;
    }

    @Override
    public void dismiss() {
        // The timer is cancelled so its task stops posting countdown updates to a closed dialog's
        // views; the observer is removed so later resumes no longer read the clipboard.
        super.dismiss();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        activity.getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void bindView(View view) {
        // Closing hides any open keyboard and dismisses without calling Callback2.onCancel, unlike
        // the cancel button.
        view.findViewById(Ids.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstCodeInput != null)
                    firstCodeInput.hideKeyboard();
                if (secondCodeInput != null)
                    secondCodeInput.hideKeyboard();
                dismiss();
            }
        });

        resendButton = view.findViewById(Ids.resendButton);
        infoButton = view.findViewById(Ids.infoButton);
        codeSectionLayout = view.findViewById(Ids.codeSection);
        titleText = view.findViewById(Ids.titleText);
        hintText = view.findViewById(Ids.hintText);
        // Any mode other than MODE_ONE and MODE_NEW gets the MODE_BOTH title.
        if (mode == MODE_ONE) {
            titleText.setText(Strings.pinTitleOne);
        } else if (mode == MODE_NEW) {
            titleText.setText(Strings.pinTitleNew);
        } else {
            titleText.setText(Strings.pinTitleBoth);
        }
        if (mode == MODE_ONE || mode == MODE_BOTH) {
            // Wraps the phone number in a white font tag inside the formatted hint. Example: hint
            // "Code sent to 555" with number "555" gives start 13 and end 16, so the text becomes
            // "Code sent to <font color='#FFFFFF'> 555 </font>" plus an empty tail. indexOf
            // returns -1 when the hint lacks the number, and substring then throws.
            String hint = StringUtils.formatResource(Strings.phoneHint, phoneNumber);
            StringBuilder sb = new StringBuilder();
            int start = hint.indexOf(phoneNumber);
            sb.append(hint.substring(0, start));
            sb.append("<font color='#FFFFFF'> ").append(phoneNumber).append(" </font>");
            int end = start + phoneNumber.length();
            sb.append(hint.substring(end));
            hintText.setText(Html.fromHtml(sb.toString()));
        }
        submitButton = findViewById(Ids.submitButton);
        LinearLayout secondCodeLayout = findViewById(Ids.secondCodeLayout);

        firstCodeInput = view.findViewById(Ids.firstCodeInput);
        firstCodeInput.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {

            @Override
            public void onTextFinish(CharSequence text, int length) {
                code1 = text.toString();
                if (mode == MODE_BOTH) {
                    // Move on to the second input once the first code is complete.
                    if (code1.length() >= 6 && code2.length() <= 0 && !secondCodeInput.focused) {
                        // Jumps only when the second input is still empty and not flagged focused,
                        // so finishing the first code again does not pull focus from a second code
                        // being typed.
                        secondCodeInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) PinInputDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(secondCodeInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                // In MODE_BOTH the codes are reported here only when the second already has six or
                // more characters; otherwise the second input's listener reports them when it
                // finishes. Other modes report at once with no length check.
                if (mode == MODE_BOTH) {
                    if (code2.length() >= 6) {
                        // setEnabled(false) follows onComplete, so the button ends disabled even
                        // if the callback calls reset during onComplete.
                        submitButton.setBackgroundResource(Drawables.submitDisabledBackground);
                        submitButton.setTextColor(ColorUtil.getColor(activity, ColorRes.submitDisabledText));
                        callback.onComplete(PinInputDialog.this, code1, code2);
                        submitButton.setEnabled(false);
                    }
                } else {
                    submitButton.setBackgroundResource(Drawables.submitDisabledBackground);
                    submitButton.setTextColor(ColorUtil.getColor(activity, ColorRes.submitDisabledText));
                    callback.onComplete(PinInputDialog.this, code1, code2);
                    submitButton.setEnabled(false);
                }
            }
        });

        secondCodeInput = view.findViewById(Ids.secondCodeInput);
        // The two focus listeners keep the inputs' own focus flags exclusive: whichever input
        // gains focus is marked and the other cleared. Losing focus changes nothing, so the flag
        // keeps the last focused input, which CodeHintDialog uses in MODE_BOTH to choose the input
        // to fill.
        firstCodeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                firstCodeInput.setHasFocus(true);
                secondCodeInput.setHasFocus(false);
            }
        });
        secondCodeInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                firstCodeInput.setHasFocus(false);
                secondCodeInput.setHasFocus(true);
            }
        });
        // MODE_BOTH starts with the first input marked, so a code confirmed before any focus
        // change goes to the first input.
        if (mode == MODE_BOTH) {
            firstCodeInput.setHasFocus(true);
            secondCodeInput.setHasFocus(false);
        }
        secondCodeInput.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {

            @Override
            public void onTextFinish(CharSequence text, int length) {
                code2 = text.toString();
                // Mirrors the first listener: in MODE_BOTH both codes are reported only once the
                // first has six or more characters.
                if (mode == MODE_BOTH) {
                    if (code1.length() >= 6) {
                        callback.onComplete(PinInputDialog.this, code1, code2);
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(ColorUtil.getColor(activity, ColorRes.submitDisabledText));
                        submitButton.setBackgroundResource(Drawables.submitDisabledBackground);
                    }
                } else {
                    // In MODE_ONE and MODE_NEW the second input's text is reported as soon as it
                    // finishes.
                    submitButton.setBackgroundResource(Drawables.submitDisabledBackground);
                    callback.onComplete(PinInputDialog.this, code1, code2);
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(ColorUtil.getColor(activity, ColorRes.submitDisabledText));
                }
            }
        });

        TextView cancelView = view.findViewById(Ids.cancelButton);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is told before dismiss cancels the timer and removes the lifecycle
                // observer.
                callback.onCancel();
                dismiss();
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In MODE_NEW, or any mode besides MODE_ONE and MODE_BOTH, the info button acts as
                // cancel; otherwise it shows a dialog with the phone number highlighted as in the
                // hint.
                if (mode != MODE_ONE && mode != MODE_BOTH) {
                    callback.onCancel();
                    dismiss();
                } else {
                    String phoneHint = StringUtils.formatResource(Strings.phoneInfoMessage, phoneNumber);
                    StringBuilder sb = new StringBuilder();
                    int start = phoneHint.indexOf(phoneNumber);
                    sb.append(phoneHint.substring(0, start));
                    sb.append("<font color='#FFFFFF'> ").append(phoneNumber).append(" </font>");
                    int end = start + phoneNumber.length();
                    sb.append(phoneHint.substring(end));
                    DialogUtils.showTitledDialog(context, context.getString(Strings.phoneInfoTitle), Html.fromHtml(sb.toString())).show();
                }
            }
        });
        if (mode == MODE_ONE || mode == MODE_BOTH) {
            if (mode == MODE_ONE) {
                secondCodeLayout.setVisibility(View.GONE);
            }
            resendLabel = view.findViewById(Ids.resendLabel);
            countdownLabel = view.findViewById(Ids.countdownLabel);
            // The info button stays invisible and resend disabled until the countdown reaches zero
            // and enables both.
            infoButton.setVisibility(View.INVISIBLE);
            resendButton.setEnabled(false);
            resendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The caller performs the resend and reports the outcome through the
                    // DialogAction.
                    callback.requestResend(new DialogAction() {

                        @Override
                        public void onSuccess() {
                            // The timer keeps ticking at zero, so resetting the count restarts the
                            // 60-second wait; a failure leaves it at zero and resend stays
                            // enabled.
                            countdownSeconds = 60;
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            });
            startCountdown();
        } else {
            // MODE_NEW hides the code section and starts no countdown or resend.
            codeSectionLayout.setVisibility(View.GONE);
        }
        if (showSubmit) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener((v) -> {
                submitCode(v);
            });
        }
    }

    private void submitCode(View v) {
        // The button is disabled before the checks, so an early return leaves it disabled until
        // reset or resetSecondCode enables it again.
        submitButton.setEnabled(false);
        if (callback != null) {
            // Each mode needs its own codes at six or more characters: MODE_ONE code1, MODE_NEW
            // code2, MODE_BOTH both. Example: in MODE_ONE with code1 "12345" the length 5 is below
            // 6, so onVerify is not called.
            if (mode == MODE_ONE) {
                if (code1.length() < 6)
                    return;
            } else if (mode == MODE_NEW) {
                if (code2.length() < 6) {
                    return;
                }
            } else if (mode == MODE_BOTH) {
                if (code1.length() < 6 || code2.length() < 6) {
                    return;
                }
            }
            if (mode == MODE_BOTH) {
                if (code2.length() < 6) {
                    return;
                }
            }

            callback.onVerify(this, code1, code2);
        }
    }

    /**
     * Runs 300 ms after each activity resume except the first one after show.
     */
    public final void updateCode() {
        final String code = readClipboardCode();
        // No new valid six-digit code is on the clipboard, so nothing is offered.
        if (TextUtils.isEmpty(code) || code.equals(lastFetchedCode)) {
            if (secondCodeInput != null)
                secondCodeInput.hideKeyboard();
            return;
        }
        lastFetchedCode = code;
        // A hint dialog already on screen is updated in place instead of a second one being
        // opened.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.setHintText(code);
            return;
        }
        if (secondCodeInput != null)
            secondCodeInput.hideKeyboard();

        // The hint dialog fills an input only if the user confirms.
        confirmDialog = new CodeHintDialog(activity, code);
        confirmDialog.show();
    }

    @Override
    public void show() {
        super.show();
        ready = true;
        // A new observer is built on each show and removed by dismiss. Adding it while the
        // activity is already resumed replays ON_RESUME at once, which is the resume the ready
        // flag skips.
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    // The first resume after showing is skipped; later ones look for a code in the clipboard.
                    PinInputDialog.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PinInputDialog.this.ready) {
                                PinInputDialog.this.ready = false;
                            } else {
                                PinInputDialog.this.updateCode();
                            }
                        }
                    }, 300);
                }
            }
        };
        if (activity != null) {
            activity.getLifecycle().addObserver(lifecycleObserver);
        }
        refreshCachedCode();
    }

    public void reset() {
        // Clears inputs and stored codes together, so submitCode's length checks fail until new
        // codes are entered, and re-enables the submit button that submitCode or a finish listener
        // disabled.
        firstCodeInput.setText("");
        secondCodeInput.setText("");
        code1 = "";
        code2 = "";
        submitButton.setEnabled(true);
    }

    public void resetSecondCode() {
        // Keeps code1, so in MODE_BOTH only the second code must be entered again.
        secondCodeInput.setText("");
        code2 = "";
        submitButton.setEnabled(true);
    }

    public void startCountdown() {
        // Any previous timer is cancelled first so two tasks never decrement the same count. Ticks
        // start after 10 ms and repeat every 1000 ms; each posts its view updates to the
        // activity's UI thread.
        countdownSeconds = 60;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the first tick shows "(60s)" and leaves 59; the 60th shows
                        // "(1s)" and leaves 0, and the next tick, about 60 s after start, enables
                        // resend, shows the info button and clears the label. The timer keeps
                        // running at zero until dismiss cancels it.
                        if (countdownSeconds <= 0) {
                            infoButton.setVisibility(View.VISIBLE);
                            countdownLabel.setText("");
                            resendLabel.setTextColor(ColorUtil.getColor(activity, ColorRes.resendEnabled));
                            resendButton.setEnabled(true);
                        } else {
                            resendLabel.setTextColor(ColorUtil.getColor(activity, ColorRes.resendDisabled));
                            resendButton.setEnabled(false);
                            int seconds = countdownSeconds;
                            countdownSeconds--;
                            countdownLabel.setText("(" + seconds + "s)");
                        }
                    }
                });
            }
        }, 10, 1000);
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        // hintText is assigned in bindView, so in MODE_ONE and MODE_BOTH this must be called after
        // the views are bound; the highlighting matches bindView's hint.
        this.phoneNumber = phoneNumber;
        if (mode == MODE_ONE || mode == MODE_BOTH) {
            String hint = StringUtils.formatResource(Strings.phoneHint, phoneNumber);
            StringBuilder sb = new StringBuilder();
            int start = hint.indexOf(this.phoneNumber);
            sb.append(hint.substring(0, start));
            sb.append("<font color='#FFFFFF'> ").append(this.phoneNumber).append(" </font>");
            int end = start + this.phoneNumber.length();
            sb.append(hint.substring(end));
            hintText.setText(Html.fromHtml(sb.toString()));
        }
    }

    /**
     * Implemented by the caller: onComplete comes from an input finishing, onVerify from the
     * submit button after its length checks, onCancel from the cancel button or MODE_NEW's info
     * button, and requestResend from the resend button.
     */
    public interface Callback2 {

        void onCancel();

        void requestResend(DialogAction action);

        void onVerify(PinInputDialog dialog, String code1, String code2);

        void onComplete(PinInputDialog dialog, String code1, String code2);
    }

    /**
     * An inner class, so its buttons reach the outer dialog's mode and inputs; it shows one
     * clipboard code and, on confirm, writes it into an input.
     */
    public class CodeHintDialog extends BaseDialog {
        public String code;
        public TextView codeText;

        public CodeHintDialog(Context context, String code) {
            super(context, 3);
            this.code = code;
        }

        @Override
        public int getLayoutId() {
            return Layouts.codeHintDialog;
        }

        @Override
        public void bindView(View v) {
            codeText = v.findViewById(Ids.hintCodeText);
            codeText.setText(code);
            // Cancel closes only this hint; the outer dialog stays open.
            v.findViewById(Ids.hintCancelButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    if (firstCodeInput != null)
                        firstCodeInput.hideKeyboard();
                }
            });
            v.findViewById(Ids.hintConfirmButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                    // MODE_ONE fills the first input, MODE_NEW the second, and MODE_BOTH whichever
                    // input's focus flag is set.
                    if (mode == MODE_ONE) {
                        firstCodeInput.setText(code);
                    } else if (mode == MODE_NEW) {
                        secondCodeInput.setText(code);
                    } else if (firstCodeInput.focused) {
                        firstCodeInput.setText(code);
                    } else {
                        secondCodeInput.setText(code);
                    }
                }
            });
        }

        public void setHintText(String text) {
            // Updates both the shown text and the stored code, so confirming writes the newest
            // code; codeText is null until bindView runs.
            if (codeText != null)
                codeText.setText(text);
            this.code = text;
        }
    }
}
