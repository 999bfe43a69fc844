package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.manager.UserManager;

import app.captcha2.TurnstileDialog;

/**
 * The Turnstile token is first checked by the server and only then used to request the reset code.
 */
class CloudflareVerifyCallback implements TurnstileDialog.TurnstileCallback {
    final GoogleResetTimeoutTask timeoutTask;

    public CloudflareVerifyCallback(GoogleResetTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void onToken(String token) {
        UserManager.getInstance().verifyTurnstile(token, new CloudflareTokenCallback(this, token));
    }

    @Override
    public void onPageShown() {
        // The challenge page is now visible, so the loading spinner started by startGoogleReset is
        // removed.
        timeoutTask.host.dismissLoadingDialog();
    }

    @Override
    public void onError() {

    }
}
