package com.dravadex.pro.ui.login_sign.reset;

import app.captcha2.TurnstileDialog;

/**
 * Runs 20 s after startGoogleReset unless cancelled. It marks the timeout and shows the Turnstile
 * dialog, reusing one instance, whose token then requests the code for this task's account.
 */
class GoogleResetTimeoutTask implements Runnable {
    final ResetPasswordActivity host;
    final String account;

    public GoogleResetTimeoutTask(ResetPasswordActivity host, String account) {
        this.host = host;
        this.account = account;
    }

    @Override
    public void run() {
        // Showing a dialog on a finishing or destroyed activity would fail, so the task does
        // nothing then.
        if (host.isFinishing() || host.isDestroyed()) return;
        host.timedOut = true;
        if (host.cloudflareDialog == null) {
            host.cloudflareDialog = new TurnstileDialog(host, new CloudflareVerifyCallback(this));
        } else {
            host.cloudflareDialog.callback = new CloudflareVerifyCallback(this);
            host.cloudflareDialog.reload();
        }
        host.cloudflareDialog.show();
    }
}
