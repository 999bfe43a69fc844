/*
 * One countdown tick on the UI thread. While the dialog's remaining seconds are positive, it greys
 * out and disables resend, shows e.g. "(60s)" and decrements the count. Once the count reaches
 * zero, it shows the help view, clears the countdown text and re-enables resend.
 */
package com.dravadex.pro.view.input;

import app.resources.ColorRes;

import androidx.core.content.ContextCompat;

public class CountdownTickRunnable implements Runnable{

    public final CountdownTask task;

    public CountdownTickRunnable(CountdownTask countdownTask) {
        this.task = countdownTask;
    }

    @Override
    public void run() {
        // Ticks keep arriving after zero, so this branch reapplies the enabled state every second
        // until a successful resend puts the count back to 60 or dismiss cancels the timer.
        if (VerifyCodeDialog.getCountdownSeconds(task.dialog) <= 0) {
            this.task.helpView.setVisibility(0);
            this.task.countdownText.setText("");
            this.task.resendText.setTextColor(ContextCompat.getColor(VerifyCodeDialog.getActivity(this.task.dialog), ColorRes.text_enabled));
            this.task.resendButton.setEnabled(true);
            return;
        }
        this.task.resendText.setTextColor(ContextCompat.getColor(VerifyCodeDialog.getActivity(this.task.dialog), ColorRes.text_disabled));
        this.task.resendButton.setEnabled(false);
        this.task.countdownText.setText("(" + VerifyCodeDialog.getCountdownSeconds(this.task.dialog) + "s)");
        VerifyCodeDialog.setCountdownSeconds(this.task.dialog, VerifyCodeDialog.getCountdownSeconds(this.task.dialog) - 1);
    }
}
