/*
 * Receives the Turnstile dialog's events for one ResetTimeoutTask. A token is passed to
 * verifyTurnstile along with a new CloudflareVerifyCallback holding this object and the token.
 * Showing the challenge page closes the loading dialog opened for the resend.
 */
package com.dravadex.pro.ui.login_sign.reset;

import app.captcha2.TurnstileDialog;

import com.dravadex.pro.manager.UserManager;

public class ResetVerifyCallback implements TurnstileDialog.TurnstileCallback {
    public final ResetTimeoutTask resetTask;


    public ResetVerifyCallback(ResetTimeoutTask resetTask) {
        this.resetTask = resetTask;
    }

    @Override
    public void onToken(String token) {
        // Each token gets its own CloudflareVerifyCallback, which keeps both the token and this
        // callback.
        UserManager.getInstance().verifyTurnstile(token, new CloudflareVerifyCallback(this, token));
    }

    @Override
    public void onPageShown() {
        // Closes the loading dialog from requestResend, because once the page is shown, the send
        // callbacks have not yet run.
        resetTask.activity.dismissLoadingDialog();
    }

    @Override
    public void onError() {
    }
}
