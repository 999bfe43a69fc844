package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;
import app.captcha2.TurnstileDialog;

/**
 * Counterpart of GoogleResetTimeoutTask for the resend flow. It marks the timeout and shows or
 * reloads the shared Turnstile dialog, whose token then resends the code for this task's email.
 */
class MailResetTimeoutTask implements Runnable {
    final ResetPasswordActivity host;
    final String email;
    final DialogAction dialogAction;

    public MailResetTimeoutTask(ResetPasswordActivity host, String email, DialogAction dialogAction) {
        this.host = host;
        this.email = email;
        this.dialogAction = dialogAction;
    }

    @Override
    public void run() {
        host.timedOut = true;
        if (host.cloudflareDialog == null) {
            host.cloudflareDialog = new TurnstileDialog(host, new MailCloudflareVerifyCallback(this));
        } else {
            host.cloudflareDialog.callback = new MailCloudflareVerifyCallback(this);
            host.cloudflareDialog.reload();
        }
        host.cloudflareDialog.show();
    }
}
