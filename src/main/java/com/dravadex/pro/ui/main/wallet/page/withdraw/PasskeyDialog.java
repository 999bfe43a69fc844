/*
 * Runs a passkey sign-in inside a bottom sheet as soon as its views are bound, and reports the
 * outcome to a PasskeyListener. bindView finds the views and starts PasskeyAuth with the stored
 * request JSON. If the result holds a public-key credential, the dialog closes and the listener
 * gets the response together with the challenge given at construction. On error the listener is
 * told and the sheet switches to a failed state. From there, Retry goes back to the progress state
 * and starts a new attempt, while Cancel closes the sheet and calls onCancel.
 */
package com.dravadex.pro.ui.main.wallet.page.withdraw;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.credentials.exceptions.GetCredentialException;

import com.dravadex.textview.RegularTextView;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PublicKeyCredential;

import ui2.ToastHelper;

import dialog.BaseBottomSheetDialog;

import com.dravadex.pro.ui.setting.passkey.PasskeyAuth;

public class PasskeyDialog extends BaseBottomSheetDialog {

    /**
     * Each attempt hands requestJson to PasskeyAuth unchanged, while challenge is only passed back
     * to the listener on success.
     */
    public String requestJson;
    public String challenge;
    public PasskeyListener listener;
    public Context context;

    public ImageView closeButton;
    public ImageView iconView;
    public ImageView statusIcon;
    public TextView titleText;
    public RegularTextView messageText;
    public TextView retryText;
    public TextView cancelText;

    /**
     * onError can fire once per failed attempt, so with retries one dialog may report several
     * errors before it reports a verification or a cancel.
     */
    public interface PasskeyListener {
        void onVerified(GetCredentialResponse response, String challenge);
        void onError(GetCredentialException error);
        void onCancel();
    }

    public PasskeyDialog(Context context, String requestJson, String challenge, PasskeyListener listener) {
        super(context);
        this.context = context;
        this.requestJson = requestJson;
        this.challenge = challenge;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_passkey_verify;
    }

    @Override
    public void bindView(View view) {
        // All views must be found before startPasskeyAuth runs, because its error callback calls
        // showRetry, which touches statusIcon, iconView, the texts and both buttons.
        closeButton = findViewById(ResourceIds.iv_close);
        closeButton.setOnClickListener(this::onCloseClick);
        iconView = findViewById(ResourceIds.iv_passkey_icon);
        titleText = findViewById(ResourceIds.tv_passkey_title);
        messageText = findViewById(ResourceIds.tv_passkey_message);
        retryText = findViewById(ResourceIds.tv_retry);
        cancelText = findViewById(ResourceIds.tv_cancel);
        statusIcon = findViewById(ResourceIds.iv_progress);

        startPasskeyAuth();

        retryText.setOnClickListener(this::onRetryClick);
        cancelText.setOnClickListener(this::onCancelClick);
    }

    /**
     * Closing only dismisses; unlike Cancel, it does not notify the listener.
     */
    private void onCloseClick(View v) {
        dismiss();
    }

    private void onRetryClick(View v) {
        showProgress();
        startPasskeyAuth();
    }

    private void onCancelClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Every call builds a new PasskeyAuth, so a retry starts a fresh request built from the same
     * requestJson.
     */
    private void startPasskeyAuth() {
        new PasskeyAuth(requestJson, context, new PasskeyAuth.AuthCallback() {
            @Override
            public void onSuccess(GetCredentialResponse response) {
                dismiss();
                // Only a public-key credential counts as a successful verification
                if (response.getCredential() instanceof PublicKeyCredential) {
                    if (listener != null) {
                        // The listener gets the challenge given at construction, not one taken from
                        // the response.
                        listener.onVerified(response, challenge);
                    }
                } else {
                    ToastHelper.showErrorResId(StringIds.passkey_verify_failed);
                    dismiss();
                }
            }

            @Override
            public void onError(GetCredentialException e) {
                // The listener hears about the error before the sheet changes, and the dialog
                // stays open so the user can retry or cancel.
                if (listener != null) {
                    listener.onError(e);
                }
                showRetry();
            }

            @Override
            public void onTimeout(GetCredentialException e) {

            }
        }).authenticate();
    }

    /**
     * Retry and cancel are hidden while an attempt runs, so a second attempt cannot be started
     * from this state.
     */
    public final void showProgress() {
        statusIcon.setVisibility(View.VISIBLE);
        retryText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        iconView.setImageResource(DrawableIds.ic_passkey);
        titleText.setText(StringIds.passkey_verifying);
        messageText.setText(StringIds.passkey_verifying_tip);
    }

    /**
     * This is the failed state, and it is the only state in which retryText and cancelText are
     * visible.
     */
    public final void showRetry() {
        statusIcon.setVisibility(View.GONE);
        iconView.setImageResource(DrawableIds.ic_passkey_failed);
        titleText.setText(StringIds.passkey_failed_title);
        messageText.setText(StringIds.passkey_failed_tip);
        retryText.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
    }
}
