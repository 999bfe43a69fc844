/*
 * One step of the resend countdown, run on the UI thread. While the dialog's secondsLeft is above
 * zero, it greys out and disables the resend view, shows the remaining seconds and decrements the
 * counter. Once the counter reaches zero, it enables the resend view, restores its colours and
 * clears the countdown text.
 */
package com.dravadex.pro.view;

import android.widget.TextView;

import compat.ColorUtil;

import app.resources.ColorRes;
import app.resources.ResourceIdsA;

public class CountdownTick implements Runnable {
   public final CountdownTask task;
   public CountdownTick(CountdownTask countdownTask) {
      super();
      this.task = countdownTask;
   }

   @Override
   public void run() {
      if(VerificationDialog.getSecondsLeft(task.dialog) <= 0) {
         task.labelView.setTextColor(ColorUtil.getColor(VerificationDialog.getActivity(task.dialog), ColorRes.resendEnabledText));
         task.resendView.setEnabled(true);
         task.countdownView.setText("");
         task.resendView.setBackground(ColorUtil.getDrawable(VerificationDialog.getActivity(task.dialog), ResourceIdsA.resendEnabledBackground));
      } else {
         task.labelView.setTextColor(ColorUtil.getColor(VerificationDialog.getActivity(task.dialog), ColorRes.resendDisabledText));
         task.resendView.setEnabled(false);
         TextView textView = task.countdownView;
         VerificationDialog verificationDialog = task.dialog;
         // The value shown is read before the decrement. Starting from 60, the first tick shows
         // "(60s)" and stores 59, the sixtieth shows "(1s)" and stores 0, and the sixty-first
         // enables resend.
         int secondsLeft = VerificationDialog.getSecondsLeft(verificationDialog);
         VerificationDialog.setSecondsLeft(verificationDialog, secondsLeft-1);
         textView.setText("("+secondsLeft+"s)");

         task.resendView.setBackground(ColorUtil.getDrawable(VerificationDialog.getActivity(task.dialog), ResourceIdsA.resendDisabledBackground));
      }
   }
}
