/*
 * Handles the reply to a string request made during the Turnstile fallback, reaching the activity
 * and the pending dialog action through the CloudflareVerifyCallback, ResetVerifyCallback and
 * ResetTimeoutTask chain. It closes the loading dialog in both outcomes, then either reports
 * success to the dialog action or shows the error message. It mirrors the inner callback of
 * verifyWithGoogle.
 */
package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

public class ResetSubmitCallback implements RequestCallback<String>{

    public final CloudflareVerifyCallback cloudflareCallback;

    public ResetSubmitCallback(CloudflareVerifyCallback cloudflareCallback) {
        this.cloudflareCallback = cloudflareCallback;
    }

    @Override
    public void onSuccess(String result) {
        // Each hop in this chain is a final field set in a constructor, so it depends on every
        // link having been built with a non-null value.
        cloudflareCallback.verifyCallback.resetTask.activity.dismissLoadingDialog();
        cloudflareCallback.verifyCallback.resetTask.dialogAction.onSuccess();
    }

    @Override
    public void onError(DravadexException e) {
        cloudflareCallback.verifyCallback.resetTask.activity.dismissLoadingDialog();
        DravadexSnackbar.showError(e.errorMsg);
    }
}
