/*
 * Timer task that, on each tick, wraps itself in a CountdownTickRunnable and posts it to the
 * dialog's activity UI thread, because Timer runs its tasks on a background thread and the
 * countdown views may only be touched on the UI thread.
 */
package com.dravadex.pro.view.input;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {

    public final VerifyCodeDialog dialog;
    public final View helpView;
    public final TextView countdownText;
    public final TextView resendText;
    public final View resendButton;

    public CountdownTask(VerifyCodeDialog dialog, View helpView, TextView countdownTv, TextView noRecTv, View sendCodeBtn) {
        this.dialog = dialog;
        this.helpView = helpView;
        this.countdownText = countdownTv;
        this.resendText = noRecTv;
        this.resendButton = sendCodeBtn;
    }

    @Override
    public void run() {
        VerifyCodeDialog.getActivity(dialog).runOnUiThread(new CountdownTickRunnable(this));
    }
    
}
