/*
 * Timer job that, on each firing, hands a CountdownTick to the dialog's activity UI thread, so the
 * resend countdown views of a VerificationDialog are only changed on the UI thread.
 */
package com.dravadex.pro.view;

import android.view.View;
import android.widget.TextView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
   public final TextView labelView;
   public final TextView countdownView;
   public final View resendView;
   public final VerificationDialog dialog;
   public CountdownTask(VerificationDialog dialog, TextView labelView, View resendView, TextView countdownView) {
      super();
      this.dialog = dialog;
      this.labelView = labelView;
      this.resendView = resendView;
      this.countdownView = countdownView;
   }

   @Override
   public void run() {
      VerificationDialog.getActivity(this.dialog).runOnUiThread(new CountdownTick(this));
   }
}
