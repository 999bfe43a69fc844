package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import ui2.DravadexSnackbar;

/**
 * After the server accepts the token, the dialog closes and the code is resent in mode 1, so
 * success runs the resend's action, which restarts the code dialog's countdown.
 */
class MailCloudflareTokenCallback implements RequestCallback<Boolean> {
    final MailCloudflareVerifyCallback verifyCallback;
    final String token;

    public MailCloudflareTokenCallback(MailCloudflareVerifyCallback verifyCallback, String token) {
        this.verifyCallback = verifyCallback;
        this.token = token;
    }


    @Override
    public void onSuccess(Boolean data) {
        verifyCallback.timeoutTask.host.cloudflareDialog.dismiss();
        verifyCallback.timeoutTask.host.sendCode(verifyCallback.timeoutTask.email, this.token, verifyCallback.timeoutTask.dialogAction, "Cloudflare", 1);
    }

    @Override
    public void onError(DravadexException e) {
        verifyCallback.timeoutTask.host.cloudflareDialog.dismiss();
        DravadexSnackbar.showError(e.errorMsg);
    }
}
