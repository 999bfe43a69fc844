/*
 * Lets the user choose one of two ways to reset a security setting for the account whose email and
 * code arrive in the launching intent. Option 0 fetches a token through prepareOtpReset, opens a
 * PIN dialog and confirms the entered code with confirmOtpReset before moving on to
 * ResetConfirmActivity. Option 1 hands the code and email to ResetEmailActivity. A resend from the
 * PIN dialog races the verifier against a 20-second timer, and ResetTimeoutTask swaps in a
 * Turnstile dialog when the timer fires first. The activity shares timeoutTask, timedOut and
 * verifyDialog with ResetTimeoutTask and its callbacks.
 */
package com.dravadex.pro.ui.login_sign.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;

import alert.UserManagerProvider;

import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import app.dialogs.SheetHelper;
import app.resources.ColorRes;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.resources.Strings;
import app.captcha2.TurnstileDialog;
import app.util.StringUtils;

import app.callback.DialogAction;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class ResetSecuritySettingActivity extends BaseActivity {

    public RelativeLayout optionOneLayout;
    public ImageView optionOneIcon;
    public RelativeLayout optionTwoLayout;
    public ImageView optionTwoIcon;
    public Button nextButton;
    public TextView optionOneLabel;
    public TextView optionTwoLabel;
    /**
     * 0 routes Next to the PIN flow and 1 to the email flow; only the two option click handlers
     * change it.
     */
    public int selectedOption = 0;
    public String email;
    public String code;
    public PinInputDialog captchaDialog;
    public final MRTDDocumentService verifier = new PlayServicesCaptcha(this);
    /**
     * Bound to the main looper so the timeout runs on the UI thread; removeCallbacks must go
     * through this same handler to cancel it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every verifyWithGoogle call, so removeCallbacks cancels only the most recently
     * scheduled task.
     */
    public Runnable timeoutTask;
    /**
     * Set by ResetTimeoutTask.run; once true, verifier results that arrive late return without
     * sending anything.
     */
    public boolean timedOut = false;
    /**
     * Created on the first timeout by ResetTimeoutTask and reused on later ones.
     */
    public TurnstileDialog verifyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityResetSecuritySetting);
        initViews();
    }

    private void initViews() {
        findViewById(ResourceIds.backButton).setOnClickListener(this::onBackClicked);
        Intent intent = getIntent();
        // Either extra is null if the caller left it out; email also fills the option two label.
        email = intent.getStringExtra("email");
        code = intent.getStringExtra("code");
        optionOneLayout = findViewById(ResourceIds.optionOneLayout);
        optionOneIcon = findViewById(ResourceIds.optionOneIcon);
        optionTwoLayout = findViewById(ResourceIds.optionTwoLayout);
        optionTwoIcon = findViewById(ResourceIds.optionTwoIcon);
        nextButton = findViewById(ResourceIds.nextButton);
        optionOneLabel = findViewById(ResourceIds.optionOneLabel);
        optionTwoLabel = findViewById(ResourceIds.optionTwoLabel);
        optionOneLayout.setOnClickListener(this::onOptionOneClicked);
        optionTwoLayout.setOnClickListener(this::onOptionTwoClicked);
        // The email is formatted into the tip text, so a null email reaches formatResource
        // unchanged.
        optionTwoLabel.setText(
                StringUtils.formatResource(
                        Strings.resetViaEmailTip,
                        email));
        nextButton.setOnClickListener(this::onNextClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Marks option one checked and dims option two; the radio state lives only in these icons and
     * colours.
     */
    private void onOptionOneClicked(View view) {
        selectedOption = 0;
        optionOneIcon.setImageResource(Drawables.radioChecked);
        optionOneLabel.setTextColor(ContextCompat.getColor(this, ColorRes.textPrimary));
        optionTwoIcon.setImageResource(Drawables.radioUnchecked);
        optionTwoLabel.setTextColor(ContextCompat.getColor(this, ColorRes.textSecondary));
    }

    private void onOptionTwoClicked(View view) {
        selectedOption = 1;
        optionOneIcon.setImageResource(Drawables.radioUnchecked);
        optionOneLabel.setTextColor(ContextCompat.getColor(this, ColorRes.textSecondary));
        optionTwoIcon.setImageResource(Drawables.radioChecked);
        optionTwoLabel.setTextColor(ContextCompat.getColor(this, ColorRes.textPrimary));
    }

    private void onNextClicked(View view) {
        if (selectedOption == 0) {
            requestVerification(code);
        } else {
            // The arguments go in as (code, email), the reverse of this class's own start(context,
            // email, code).
            ResetEmailActivity.start(this, code, email);
            finish();
        }
    }

    public static void start(Context context, String email, String code) {
        Intent intent = new Intent(context, ResetSecuritySettingActivity.class);
        intent.putExtra("email", email);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /**
     * Success alone triggers the move to ResetConfirmActivity; the returned Boolean is not read.
     * The PIN dialog is dismissed only on success, so after an error it stays open for another
     * attempt.
     */
    public final void verifyResetCode(String token, String code, PinInputDialog dialog) {
        UserManagerProvider.getInstance().confirmOtpReset(token, code, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ResetConfirmActivity.start(
                        ResetSecuritySettingActivity.this, 0,
                        ResetSecuritySettingActivity.this.email);
                ToastHelper.showInfoResId(Strings.verifySuccess);
                dialog.dismiss();
                ResetSecuritySettingActivity.this.finish();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    /**
     * Races the Google check against a 20-second timer. Whichever finishes first decides the token
     * source sent with the reset: "Google" or "Cloudflare". A failed Google check starts the
     * Turnstile fallback at once.
     */
    public final void verifyWithGoogle(String action, DialogAction dialogAction, String email) {
        // Holds this call's action, email and dialogAction so the Turnstile fallback can finish
        // the same resend.
        timeoutTask = new ResetTimeoutTask(
                this,
                action,
                email,
                dialogAction);
        // Falls back to the Turnstile challenge if the Google check does not answer in time
        mainHandler.postDelayed(
                timeoutTask,
                20000L);
        verifier.verify(
                action,
                new MRTDDocumentService.ResultCallback() {
                    @Override
                    public void onSuccess(int requestId, String token) {
                        // The timer is cancelled before the timedOut check so a pending fallback
                        // cannot also fire after the answer arrives.
                        mainHandler.removeCallbacks(
                                timeoutTask);
                        if (timedOut) return;
                        // "Google" tells the server which kind of token accompanies the mail-code
                        // request.
                        UserManagerProvider.getInstance().sendPublicMailCode(
                                action,
                                email,
                                token,
                                "Google",
                                new RequestCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // Closes the loading dialog opened by requestResend in
                                        // both outcomes.
                                        dismissLoadingDialog();
                                        dialogAction.onSuccess();
                                    }

                                    @Override
                                    public void onError(DravadexException e) {
                                        dismissLoadingDialog();
                                        DravadexSnackbar.showError(e.errorMsg);
                                    }
                                });
                    }

                    @Override
                    public void onError(int requestId, String errorMessage) {
                        // A failed check cancels the scheduled timer and then runs the same task
                        // at once on this thread, so the fallback starts only once.
                        mainHandler.removeCallbacks(
                                timeoutTask);
                        if (timedOut) return;
                        timeoutTask.run();
                    }
                });
    }

    public final void requestVerification(String code) {
        UserManagerProvider.getInstance().prepareOtpReset(code, new RequestCallback<String>() {
            @Override
            public void onSuccess(String token) {
                // Built only after prepareOtpReset returns its token, which both verify paths pass
                // on to verifyResetCode.
                captchaDialog = PinInputDialog.createForBoth(ResetSecuritySettingActivity.this, email, new PinInputDialog.Callback2() {
                    @Override
                    public void onCancel() {
                        SheetHelper.cancel(this);
                    }

                    @Override
                    public void onVerify(PinInputDialog dialog, String code, String secondCode) {
                        // onVerify and onComplete behave the same way: both check the entered code
                        // against the token from prepareOtpReset.
                        verifyResetCode(token, code, dialog);
                    }

                    @Override
                    public void onComplete(PinInputDialog dialog, String code, String secondCode) {
                        verifyResetCode(token, code, dialog);
                    }

                    @Override
                    public void requestResend(DialogAction dialogAction) {
                        // The loading dialog stays up until the mail-code request answers or the
                        // Turnstile page is shown.
                        showLoadingDialog();
                        verifyWithGoogle("OtpReset", dialogAction, email);
                    }
                });
                captchaDialog.setResultCode(4);
                captchaDialog.show();
            }
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

        });
    }
}
