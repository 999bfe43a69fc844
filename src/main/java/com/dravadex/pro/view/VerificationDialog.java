/*
 * Bottom-sheet dialog that collects one or two six-digit verification codes, depending on mode,
 * and hands them to a VerifyListener. initViews, run from the constructor, shows or hides the
 * input rows, resend link, help link and toggle by mode, and wires their listeners; finished
 * inputs and the submit button both route through submitCode. In SMS and call mode a Timer drives
 * CountdownTask once a second, counting 60 seconds down before resend is allowed. A lifecycle
 * observer and the static lastClipboardCode offer a newly copied six-digit code through
 * PasteCodeDialog when the activity resumes. dismiss cancels the timer and removes the observer.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import base.AppContextHolder;
import app.StyleRes;

import app.callback.DialogAction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import compat.ColorUtil;

import dialog.BaseDialog;

import workthread.MainThreadHandler;

import java.util.Timer;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import sheet.SheetIds;

import app.ui.AmountFormatter;
import app.ui.DialogUtils;

import app.util.StringUtils;

public class VerificationDialog extends BottomSheetDialog {
    /**
     * MODE_SMS uses only the first input and MODE_CALL uses both. MODE_DEFAULT has no initializer,
     * so it is 0, and it uses only the second input.
     */
    public static int MODE_SMS = 1;
    public static int MODE_CALL = 2;
    public static int MODE_DEFAULT;
    /**
     * Static, so every dialog instance shares it: a code already offered or captured by one dialog
     * is not offered again by another.
     */
    public static String lastClipboardCode;
    public final AppCompatActivity activity;
    public final int mode;
    public final VerifyListener listener;
    public String phoneNumber;
    public boolean showToggle;
    /**
     * Passed on to verifyPair; flipped by onToggleClick, and also picks the help text in
     * onHelpClick.
     */
    public boolean isExpanded;
    public CodeEditText firstCodeInput;
    public CodeEditText secondCodeInput;
    public LinearLayout toggleRow;
    public ImageView toggleIcon;
    public ImageView infoIcon;
    public Button submitButton;
    public TextView helpLink;
    public Timer countdownTimer;
    public Handler handler = new MainThreadHandler();
    public LifecycleObserver lifecycleObserver;
    /**
     * Seconds before resend is enabled. initViews and a successful requestCode set it to 60;
     * CountdownTick decrements it.
     */
    public int secondsLeft;
    /**
     * Stays empty until the matching input reports a finished entry, so submitCode's length checks
     * fail until then.
     */
    public String firstCode = "";
    public String secondCode = "";
    public boolean isVerified = false;
    public TextView messageView;
    public TextView hintView;
    public LinearLayout firstRow;
    public LinearLayout secondRow;
    /**
     * Kept so that a later clipboard check can update a paste prompt that is already showing
     * instead of opening a second one.
     */
    public PasteCodeDialog pasteDialog;

    public VerificationDialog(AppCompatActivity activity, int mode, String phoneNumber, boolean showToggle, boolean isExpanded, VerifyListener listener) {
        super(activity, StyleRes.dialogTheme);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialogBackground)));
        View root = LayoutInflater.from(activity).inflate(ResourceIdsB.verificationDialog, null);
        this.showToggle = showToggle;
        this.isExpanded = isExpanded;
        this.mode = mode;
        this.listener = listener;
        this.phoneNumber = phoneNumber;
        // setContentView must run before initViews, because initViews looks up the toggle row,
        // submit button and toggle icons through the dialog's own findViewById, which only finds
        // them once the content is set.
        setContentView(root);
        initViews(root);
        setCanceledOnTouchOutside(false);
        // Re-check the clipboard for a code shortly after the activity resumes
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkClipboardCode();
                        }
                    }, 300L);
                }
            }
        };
        // Added per dialog and removed again in dismiss, so clipboard checks only run while this
        // dialog is open.
        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * Passes MODE_DEFAULT and a null phone number, so initViews hides the first row, resend link
     * and help link and starts no countdown.
     */
    public static VerificationDialog createDefaultDialog(AppCompatActivity activity, String phoneNumber, VerifyListener listener) {
        return new VerificationDialog(activity, MODE_DEFAULT, null, false, false, listener);
    }

    /**
     * Returns the clipboard text only when it passes isValidCode, otherwise null, so callers never
     * receive partial or non-numeric text.
     */
    private static String readClipboardCode() {
        String code = AmountFormatter.getClipboardText(AppContextHolder.getContext());
        if (isValidCode(code)) {
            return code;
        }
        return null;
    }

    private void onCloseClick(View view) {
        firstCodeInput.hideKeyboard();
        dismiss();
    }

    /**
     * These static accessors let CountdownTask, CountdownTick and the anonymous listeners reach
     * the dialog's fields.
     */
    public static AppCompatActivity getActivity(VerificationDialog dialog) {
        return dialog.activity;
    }

    public static VerifyListener getListener(VerificationDialog dialog) {
        return dialog.listener;
    }

    public static int getMode(VerificationDialog dialog) {
        return dialog.mode;
    }

    public static String getPhoneNumber(VerificationDialog dialog) {
        return dialog.phoneNumber;
    }

    public static CodeEditText getFirstInput(VerificationDialog dialog) {
        return dialog.firstCodeInput;
    }

    public static CodeEditText getSecondInput(VerificationDialog dialog) {
        return dialog.secondCodeInput;
    }

    public static Handler getHandler(VerificationDialog dialog) {
        return dialog.handler;
    }

    public static int getSecondsLeft(VerificationDialog dialog) {
        return dialog.secondsLeft;
    }

    public static void setFirstCode(VerificationDialog dialog, String code) {
        dialog.firstCode = code;
    }

    public static void setSecondCode(VerificationDialog dialog, String code) {
        dialog.secondCode = code;
    }

    public static void setSecondsLeft(VerificationDialog dialog, int secondsLeft) {
        dialog.secondsLeft = secondsLeft;
    }

    public static void triggerClipboardCheck(VerificationDialog dialog) {
        dialog.checkClipboardCode();
    }

    public static void triggerSubmit(VerificationDialog dialog, boolean submit) {
        dialog.submitCode(submit);
    }

    /**
     * Offers a code only when it is valid and differs from lastClipboardCode. For example, if
     * show() captured "123456", finding "123456" again only hides the keyboard, while "654321" is
     * stored and offered. The keyboard is hidden in every branch except the one that updates an
     * open prompt.
     */
    private void checkClipboardCode() {
        String code = readClipboardCode();
        // TextUtils.equals accepts a null lastClipboardCode, which is what gets stored when the
        // clipboard held no valid code.
        if (!TextUtils.isEmpty(code) && !TextUtils.equals(lastClipboardCode, code)) {
            lastClipboardCode = code;
            if (pasteDialog != null && pasteDialog.isShowing()) {
                pasteDialog.updateCode(code);
                return;
            }
            firstCodeInput.hideKeyboard();
            pasteDialog = new PasteCodeDialog(activity, code);
            pasteDialog.show();
            return;
        }
        firstCodeInput.hideKeyboard();
    }

    // A valid code is exactly six digits
    private static boolean isValidCode(String code) {
        // Accepts only a non-empty, six-character, digits-only string. For example, "012345"
        // passes, while "12345" and "12a456" fail.
        boolean valid = true;
        if (!TextUtils.isEmpty(code) && code.length() == 6 && TextUtils.isDigitsOnly(code)) {
            try {
                Integer.parseInt(code);
            } catch (Exception e) {
                valid = false;
            }
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Records the current clipboard code, or null, without offering it. show() calls it so that a
     * code already on the clipboard before opening is not offered on the next resume.
     */
    public static void captureClipboardCode() {
        lastClipboardCode = readClipboardCode();
    }

    public static VerificationDialog createSmsDialog(AppCompatActivity activity, String phoneNumber, VerifyListener listener) {
        return new VerificationDialog(activity, MODE_SMS, phoneNumber, false, false, listener);
    }

    /**
     * Call mode always shows the toggle row, starting from the given isExpanded state.
     */
    public static VerificationDialog createCallDialog(AppCompatActivity activity, String phoneNumber, boolean isExpanded, VerifyListener listener) {
        return new VerificationDialog(activity, MODE_CALL, phoneNumber, true, isExpanded, listener);
    }

    /**
     * The two focus handlers keep the inputs' focus flags exclusive, and PasteCodeDialog reads the
     * first flag in call mode. Losing focus changes nothing, so the flag stays with the last
     * focused input.
     */
    public final void onFirstFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            firstCodeInput.setHasFocus(true);
            secondCodeInput.setHasFocus(false);
        }
    }

    public final void onSecondFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            firstCodeInput.setHasFocus(false);
            secondCodeInput.setHasFocus(true);
        }
    }

    /**
     * The button is the only path that submits with strict set, and call mode needs strict to send
     * its pair.
     */
    public final void onSubmitClick(View view) {
        submitCode(true);
    }

    /**
     * The icon is picked from the value before the flip, so going from expanded to collapsed shows
     * unchecked.
     */
    public final void onToggleClick(int checkedIcon, int uncheckedIcon, View view) {
        boolean isExpanded = this.isExpanded;
        this.isExpanded = !isExpanded;
        toggleIcon.setImageResource(isExpanded ? uncheckedIcon : checkedIcon);
    }

    /**
     * Shows the expanded help text only while the toggle is on and isVerified is false; otherwise
     * it shows the general help text.
     */
    public final void onHelpClick(View view) {
        if (isExpanded && !isVerified) {
            DialogUtils.showTitledDialog(activity, activity.getString(ResourceIds2.helpTitle), activity.getString(ResourceIds2.helpMessageExpanded)).show();
            return;
        }
        DialogUtils.showTitledDialog(activity, activity.getString(ResourceIds2.helpTitle), activity.getString(ResourceIds2.helpMessage)).show();
    }

    public void initViews(View view) {
        toggleRow = findViewById(ResourceIds.toggleRow);
        // The close and cancel buttons behave the same: they hide the first input's keyboard, then
        // dismiss, which also stops the countdown and the clipboard observer.
        view.findViewById(ResourceIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstCodeInput.hideKeyboard();
                dismiss();
            }
        });
        view.findViewById(ResourceIds.cancelButton).setOnClickListener(v -> onCloseClick(v));
        messageView = view.findViewById(ResourceIds.messageText);
        hintView = view.findViewById(ResourceIds.hintText);
        if (mode == MODE_SMS || mode == MODE_CALL) {
            // Wraps the phone number in a white font tag for Html.fromHtml. For example, formatted
            // text "Sent to 555" splits at index 8 into "Sent to " and "", giving "Sent to <font
            // color='#FFFFFF'> 555 </font>". This relies on phoneNumber being non-null and
            // appearing in the formatted text.
            String number = StringUtils.formatResource(ResourceIds2.codeSentHint, phoneNumber);
            int index = number.indexOf(phoneNumber);
            String before = number.substring(0, index);
            String after = number.substring(index + phoneNumber.length());
            number = before + "<font color='#FFFFFF'> " + phoneNumber + " </font>" + after;
            hintView.setText(Html.fromHtml(number));
        }
        firstRow = view.findViewById(ResourceIds.firstCodeRow);
        secondRow = view.findViewById(ResourceIds.secondCodeRow);
        // Row visibility by mode: SMS hides the second row, default mode hides the first row, and
        // call mode shows both.
        if (mode == MODE_SMS) {
            secondRow.setVisibility(View.GONE);
        }
        if (mode == MODE_DEFAULT) {
            firstRow.setVisibility(View.GONE);
        }
        firstCodeInput = view.findViewById(ResourceIds.firstCodeInput);
        secondCodeInput = view.findViewById(ResourceIds.secondCodeInput);
        firstCodeInput.setOnFocusChangeListener((v, hasFocus) -> onFirstFocusChange(v, hasFocus));
        secondCodeInput.setOnFocusChangeListener((v, hasFocus) -> onSecondFocusChange(v, hasFocus));
        // In call mode the first input starts flagged as focused, so a pasted code goes there
        // until the user focuses the second input.
        if (mode == MODE_CALL) {
            firstCodeInput.setHasFocus(true);
            secondCodeInput.setHasFocus(false);
        }
        // Finished entries store the text and submit non-strictly. SMS and default mode therefore
        // submit at once, while call mode waits for the submit button.
        firstCodeInput.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence text, int length) {
                setFirstCode(VerificationDialog.this, text.toString());
                triggerSubmit(VerificationDialog.this, false);
            }
        });
        secondCodeInput.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence text, int length) {
                setSecondCode(VerificationDialog.this, text.toString());
                triggerSubmit(VerificationDialog.this, false);
            }
        });
        submitButton = findViewById(ResourceIds.submitButton);
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        View resendLink = view.findViewById(ResourceIds.resendButton);
        helpLink = view.findViewById(ResourceIds.helpLink);
        if (mode == MODE_SMS || mode == MODE_CALL) {
            TextView label = view.findViewById(ResourceIds.resendLabel);
            TextView timer = view.findViewById(ResourceIds.resendCountdown);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = StringUtils.formatResource(ResourceIds2.codeHelpMessage, getPhoneNumber(VerificationDialog.this));
                    int index = content.indexOf(getPhoneNumber(VerificationDialog.this));
                    String before = content.substring(0, index);
                    String after = content.substring(index + getPhoneNumber(VerificationDialog.this).length());
                    content = before + "<font color='#FFFFFF'> " + getPhoneNumber(VerificationDialog.this) + " </font>" + after;
                    DialogUtils.showTitledDialog(getActivity(VerificationDialog.this), getActivity(VerificationDialog.this).getString(ResourceIds2.codeHelpTitle), Html.fromHtml(content)).show();
                }
            });
            // Resend starts disabled; CountdownTick enables it once secondsLeft reaches 0.
            resendLink.setEnabled(false);
            resendLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On success the countdown restarts from 60. The timer keeps running, so the
                    // next tick disables resend again. A failure leaves resend enabled.
                    getListener(VerificationDialog.this).requestCode(new DialogAction() {
                        @Override
                        public void onSuccess() {
                            setSecondsLeft(VerificationDialog.this, 60);
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            });
            // The first tick comes after 10 ms and then every 1000 ms on the Timer's own thread;
            // CountdownTask posts each tick to the UI thread.
            secondsLeft = 60;
            countdownTimer = new Timer();
            countdownTimer.schedule(new CountdownTask(this, label, resendLink, timer), 10L, 1000L);
        } else {
            // Without SMS or call mode there is no resend link and no help link.
            resendLink.setVisibility(View.GONE);
            helpLink.setVisibility(View.GONE);
            helpLink.setText(activity.getApplicationContext().getText(ResourceIds2.helpLinkText));
        }
        // This block runs only when showToggle is true, so the row is made visible here. Otherwise
        // the row keeps its layout visibility and its icons are never looked up.
        if (showToggle) {
            toggleRow.setVisibility(showToggle ? View.VISIBLE : View.GONE);
            toggleIcon = findViewById(ResourceIds.toggleIcon);
            infoIcon = findViewById(ResourceIds.infoIcon);
            int checkedIcon = ResourceIdsA.toggleChecked;
            final int uncheckedIcon = ResourceIdsA.toggleUnchecked;
            // The initial icon follows isExpanded: checked when expanded, unchecked otherwise.
            toggleIcon.setImageResource(isExpanded ? checkedIcon : uncheckedIcon);
            toggleRow.setOnClickListener(v -> onToggleClick(checkedIcon, uncheckedIcon, v));
            infoIcon.setOnClickListener(v -> onHelpClick(v));
        }
    }

    /**
     * Single-code modes submit as soon as their one code has at least six characters, whatever
     * strict is. Call mode sends both codes and isExpanded only when both have six or more
     * characters and strict is true. For example, finishing the second input with both inputs
     * filled does nothing until the button is pressed.
     */
    public final void submitCode(boolean strict) {
        if (mode == MODE_SMS && firstCode.length() >= 6) {
            listener.verifySingle(this, firstCode);
            return;
        }
        if (mode == MODE_DEFAULT && secondCode.length() >= 6) {
            listener.verifySingle(this, secondCode);
            return;
        }
        if (secondCode.length() >= 6 && firstCode.length() >= 6 && strict) {
            listener.verifyPair(this, firstCode, secondCode, isExpanded);
        }
    }

    /**
     * Only changes the row when it was found in the layout.
     */
    public void setToggleVisible(boolean visible) {
        if (toggleRow != null) {
            toggleRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    /**
     * Cancelling the timer stops further ticks from being posted to the activity, and removing the
     * observer stops resume-time clipboard checks; the close and cancel buttons reach both through
     * dismiss.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        activity.getLifecycle().removeObserver(lifecycleObserver);
    }

    @Override
    public void show() {
        super.show();
        // Captures the clipboard before any resume check can run, so only codes copied after
        // opening are offered.
        captureClipboardCode();
        // The sheet opens fully instead of at peek height.
        BottomSheetBehavior.from((View) findViewById(SheetIds.bottomSheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Resets only the input texts; this method itself does not change firstCode or secondCode.
     */
    public void clearInputs() {
        if (firstCodeInput != null) {
            firstCodeInput.setText("");
        }
        if (secondCodeInput != null) {
            secondCodeInput.setText("");
        }
    }

    /**
     * verifySingle serves SMS and default mode, verifyPair serves call mode, and requestCode is
     * called from the resend link and reports back through DialogAction.
     */
    public interface VerifyListener {
        void verifySingle(VerificationDialog dialog, String code);

        void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded);

        void requestCode(DialogAction action);
    }

    /**
     * Inner, non-static class, so its buttons can reach the enclosing dialog's inputs and mode; it
     * shows a clipboard code and, on confirm, writes the code into the input the mode calls for.
     */
    public class PasteCodeDialog extends BaseDialog {
        public TextView codeView;
        public String code;

        public PasteCodeDialog(Context context, String code) {
            super(context, 3);
            this.code = code;
        }

        @Override
        public int getLayoutId() {
            return ResourceIdsB.pasteCodeDialog;
        }

        @Override
        public void bindView(View view) {
            codeView = view.findViewById(ResourceIds.pasteCodeText);
            codeView.setText(code);
            // Cancel only closes the prompt and hides the keyboard. lastClipboardCode already
            // holds this code, so the same code is not offered again.
            view.findViewById(ResourceIds.pasteCancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    getFirstInput(VerificationDialog.this).hideKeyboard();
                }
            });
            view.findViewById(ResourceIds.pasteConfirmButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Target input: SMS goes to the first input, default mode to the second, and
                    // call mode to the first if its focus flag is set, otherwise the second.
                    dismiss();
                    if (getMode(VerificationDialog.this) == MODE_SMS) {
                        getFirstInput(VerificationDialog.this).setText(code);
                    } else if (getMode(VerificationDialog.this) == MODE_DEFAULT) {
                        getSecondInput(VerificationDialog.this).setText(code);
                    } else if (getFirstInput(VerificationDialog.this).focused) {
                        getFirstInput(VerificationDialog.this).setText(code);
                    } else {
                        getSecondInput(VerificationDialog.this).setText(code);
                    }
                }
            });
        }

        /**
         * Updates the stored code, and the visible text once bindView has run, so confirm uses the
         * newest clipboard code.
         */
        public void updateCode(String code) {
            if (codeView != null) {
                codeView.setText(code);
            }
            this.code = code;
        }
    }
}
