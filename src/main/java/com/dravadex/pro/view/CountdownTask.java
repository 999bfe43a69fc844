package com.dravadex.pro.view;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so it touches no views and only posts a CountdownTick to the UI
 * thread.
 */
public class CountdownTask extends TimerTask {
   public final TextView labelView;
   public final TextView countdownView;
   public final View resendView;
   public final VerificationDialog dialog;
   public CountdownTask(VerificationDialog verificationDialog, TextView textView, View view, TextView textView2) {
      super();
      this.dialog = verificationDialog;
      this.labelView = textView;
      this.resendView = view;
      this.countdownView = textView2;
   }

   @Override
   public void run() {
      VerificationDialog.getActivity(this.dialog).runOnUiThread(new CountdownTick(this));
   }
}
