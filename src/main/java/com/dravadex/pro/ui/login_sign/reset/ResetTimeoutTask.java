/*
 * Runs when the verifier misses its 20-second deadline or fails, and shows a Turnstile challenge
 * in its place. It first raises the activity's timedOut flag, then opens or reloads the activity's
 * single TurnstileDialog with a fresh ResetVerifyCallback tied to this task.
 */
package com.dravadex.pro.ui.login_sign.reset;

import app.captcha2.TurnstileDialog;

import app.callback.DialogAction;

public class ResetTimeoutTask implements Runnable {

    /**
     * These fields keep the arguments of one verifyWithGoogle call for the callbacks that later
     * finish the resend.
     */
    public final ResetSecuritySettingActivity activity;
    public final String action;
    public final String email;
    public final DialogAction dialogAction;

    public ResetTimeoutTask(ResetSecuritySettingActivity activity, String action, String email, DialogAction dialogAction) {
        this.activity = activity;
        this.action = action;
        this.email = email;
        this.dialogAction = dialogAction;
    }

    @Override
    public void run() {
        // Raised first so that a verifier answer arriving after this point is ignored.
        activity.timedOut = true;
        // One dialog is kept per activity and reloaded on later timeouts, its token then serving
        // this task's resend.
        if (activity.verifyDialog == null) {
            activity.verifyDialog = new TurnstileDialog(activity, new ResetVerifyCallback(this));
        } else {
            // A new callback is set before the reload, so tokens from the reused dialog serve this
            // task rather than an earlier one.
            activity.verifyDialog.callback = new ResetVerifyCallback(this);
            activity.verifyDialog.reload();
        }
        activity.verifyDialog.show();
    }
}
