package com.dravadex.pro.ui.login_sign.reset;

import app.captcha2.TurnstileDialog;

/**
 * Counterpart of GoogleResetTimeoutTask for the resend flow. It marks the timeout and shows or
 * reloads the shared Turnstile dialog.
 */
class MailResetTimeoutTask implements Runnable {
    final ResetPasswordActivity host;
    final String email;

    public MailResetTimeoutTask(ResetPasswordActivity host, String email) {
        this.host = host;
        this.email = email;
    }

    @Override
    public void run() {
        host.timedOut = true;
        if (host.cloudflareDialog == null) {
            host.cloudflareDialog = new TurnstileDialog(host, new MailCloudflareVerifyCallback(this));
        } else {
            host.cloudflareDialog.reload();
        }
        host.cloudflareDialog.show();
    }
}
