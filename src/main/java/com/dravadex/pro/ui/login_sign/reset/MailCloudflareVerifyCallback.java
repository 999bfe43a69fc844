/*
 * Receives the Turnstile dialog's events on the resend path: each token goes to the server for
 * checking through a MailCloudflareTokenCallback, which then resends the code, and the activity's
 * loading dialog closes once the page is shown.
 */
package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.manager.UserManager;

import app.captcha2.TurnstileDialog;

class MailCloudflareVerifyCallback implements TurnstileDialog.TurnstileCallback {
    final MailResetTimeoutTask timeoutTask;

    public MailCloudflareVerifyCallback(MailResetTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onToken(String token) {
        UserManager.getInstance().verifyTurnstile(token, new MailCloudflareTokenCallback(this, token));
    }

    @Override
    public void onPageShown() {
        timeoutTask.host.dismissLoadingDialog();
    }

    @Override
    public void onError() {

    }
}
