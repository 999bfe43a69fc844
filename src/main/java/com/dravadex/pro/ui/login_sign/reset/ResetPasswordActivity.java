/*
 * Drives a two-step password reset screen. The first submit validates the email, starts the
 * authManager captcha check and posts a 20-second timeout; a token that comes in time requests a
 * mail code, otherwise the timeout task shows a Turnstile dialog and timedOut makes a late token
 * be ignored. When a code dialog's code is verified, the callbacks show the password fields and
 * set codeVerified and resetCode, so the next submit calls resetPassword. Resends from the code
 * dialog run the same captcha-versus-timeout race with mode 1.
 */
package com.dravadex.pro.ui.login_sign.reset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.CodeEditText;
import com.dravadex.pro.view.PinInputDialog;
import com.dravadex.pro.view.input.TextInputLayout;

import app.callback.RequestCallback;
import app.captcha.MRTDDocumentService;
import app.captcha.PlayServicesCaptcha;
import app.captcha2.TurnstileDialog;
import app.resources.ResourceIds;
import resources.StringIds;
import resources.LayoutIds;
import app.util.KeyboardUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import app.callback.DialogAction;

import logging.Logger;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class ResetPasswordActivity extends BaseActivity {

   public ImageView backButton;
   public TextInputLayout accountInput;
   public TextInputLayout newPasswordInput;
   public TextInputLayout confirmPasswordInput;
   public Button submitButton;
   public LinearLayout passwordLayout;
   public LinearLayout emailLayout;
   public LinearLayout otpLayout;
   public CodeEditText codeInput;
   /**
    * Set only by the verify callbacks once the server returns a code; it switches the submit
    * button from requesting a code to resetting the password.
    */
   public boolean codeVerified = false;
   public PinInputDialog verifyDialog;
   /**
    * Code returned by preparePasswordReset and passed to confirmPasswordReset; empty until
    * verification succeeds.
    */
   public String resetCode = "";
   public boolean otpEnabled;
   public final MRTDDocumentService authManager = new PlayServicesCaptcha(this);
   /**
    * Created by whichever timeout task fires first and reused afterwards: later tasks swap its
    * callback and reload it.
    */
   public TurnstileDialog cloudflareDialog;
   public final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Only the latest posted timeout is held, since each start method overwrites it; the captcha
    * callback and onDestroy remove this one.
    */
   public Runnable timeoutTask;
   /**
    * Cleared at each start and set when a timeout fires; the captcha callbacks check it so a token
    * arriving after the Turnstile dialog took over sends no second request.
    */
   public boolean timedOut = false;

   public static void start(Context context) {
      Intent intent = new Intent(context, ResetPasswordActivity.class);
      // If this screen is already in the task, the activities above it are cleared instead of
      // another copy being stacked on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
   }

   // Gives the callbacks in this package access to the activity's logger.
   public static Logger loggerOf(ResetPasswordActivity activity) {
      return activity.getLogger();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.activity_reset_password);
      bindViews();
   }

   @Override
   public void onDestroy() {
      // Removing the pending timeout keeps it from opening a dialog for a destroyed screen.
      if (handler != null && timeoutTask != null) {
         handler.removeCallbacks(timeoutTask);
      }
      super.onDestroy();
   }

   private void bindViews() {
      backButton = findViewById(ResourceIds.back_button);
      accountInput = findViewById(ResourceIds.email_input);
      submitButton = findViewById(ResourceIds.submit_button);
      passwordLayout = findViewById(ResourceIds.password_layout);
      emailLayout = findViewById(ResourceIds.email_layout);
      otpLayout = findViewById(ResourceIds.otp_layout);
      codeInput = findViewById(ResourceIds.otp_code_input);
      newPasswordInput = findViewById(ResourceIds.new_password_input);
      confirmPasswordInput = findViewById(ResourceIds.confirm_password_input);
      accountInput.setInputType(4);
      accountInput.setHintText(this.getResources().getString(StringIds.email_hint));
      newPasswordInput.setInputType(3);
      newPasswordInput.setHintText(this.getResources().getString(StringIds.new_password_hint));
      confirmPasswordInput.setInputType(3);
      confirmPasswordInput.setHintText(this.getResources().getString(StringIds.confirm_password_hint));
      backButton.setOnClickListener(this::onBackClicked);
      submitButton.setOnClickListener(this::onSubmitClicked);
   }

   private void onBackClicked(View view) {
      finish();
   }

   private void onSubmitClicked(View view) {
      if (codeVerified) {
         resetPassword(resetCode);
      } else {
         startGoogleReset();
      }
   }

   public final void startMailReset(final DialogAction dialogAction, final String email) {
      // Reset before posting the new timeout so a flag left by an earlier run cannot swallow this
      // token.
      timedOut = false;


      timeoutTask = new MailResetTimeoutTask(this, email, dialogAction);
      // If no token arrives within 20 000 ms, MailResetTimeoutTask shows the Turnstile dialog
      // instead.
      handler.postDelayed(timeoutTask, 20000);

      MRTDDocumentService.ResultCallback callback = new MRTDDocumentService.ResultCallback() {
         @Override
         public void onSuccess(int result, String token) {
            // Removed first, so when the token beats the 20-second mark the Turnstile dialog never
            // appears.
            handler.removeCallbacks(timeoutTask);
            if (timedOut) return; // bỏ qua luôn
            // Mode 1 and the dialog's action are the same arguments MailCloudflareTokenCallback
            // passes, so both resend paths end here alike.
            sendCode(email, token, dialogAction, "Google", 1);
         }

         @Override
         public void onError(int errorCode, String message) {

         }
      };

      authManager.verify("MailResetPasswordCode",callback);
   }

   public void sendCode(String account, String token, DialogAction dialogAction, String captchaType, final int mode) {
      // Every request uses the MailResetPasswordCode action; mode, dialog action and account go
      // only to SendCodeCallback, which handles the reply.
      UserManagerProvider.getInstance().sendPublicMailCode("MailResetPasswordCode", account, token, captchaType, new SendCodeCallback(this,mode,dialogAction,account));
   }

   void verifyCode(final PinInputDialog verifyDialog, String code,final String secondCode,final String email) {
      // Reply handling matches OtpVerifyCallback: errors stay in the dialog, success switches to
      // the password step.
      UserManagerProvider.getInstance().preparePasswordReset(email, code, new RequestCallback<VerifyEntity>() {
         @Override
         public void onError(final DravadexException exception) {
            DravadexSnackbar.forDialog(verifyDialog).error(exception.errorMsg);
            verifyDialog.reset();
         }

         @Override
         public void onSuccess(VerifyEntity data) {
            verifyDialog.dismiss();
            // A reply without a code keeps the email step, with the dialog already closed.
            if (TextUtils.isEmpty(data.code)) return;
            ResetPasswordActivity.this.emailLayout.setVisibility(View.GONE);
            ResetPasswordActivity.this.passwordLayout.setVisibility(View.VISIBLE);
            ResetPasswordActivity.this.submitButton.setText(ResetPasswordActivity.this.getText(StringIds.submit_reset));
            ResetPasswordActivity.this.codeVerified = true;
            ResetPasswordActivity.this.resetCode = data.code;
            ResetPasswordActivity.this.otpEnabled = data.otpEnable;
            ResetPasswordActivity.this.otpLayout.setVisibility(data.otpEnable ? View.VISIBLE : View.GONE);
         }
      });
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // A touch outside the fields clears focus from the first focused input in this order, hides
      // the keyboard and consumes the event.
      if (accountInput.hasEditTextFocus()) {
         accountInput.clearInputFocus();
         KeyboardUtils.hideKeyboard(ResetPasswordActivity.this, accountInput);
         return true;
      }
      if (newPasswordInput.hasEditTextFocus()) {
         newPasswordInput.clearInputFocus();
         KeyboardUtils.hideKeyboard(ResetPasswordActivity.this, newPasswordInput);
         return true;
      }
      if (confirmPasswordInput.hasEditTextFocus()) {
         confirmPasswordInput.clearInputFocus();
         KeyboardUtils.hideKeyboard(ResetPasswordActivity.this, confirmPasswordInput);
         return true;
      }
      return super.onTouchEvent(event);
   }

   public final void resetPassword(String code) {
      String password = newPasswordInput.getText();
      String confirmPassword = confirmPasswordInput.getText();
      // Checks run in order: matching passwords, then strength, then an OTP of at least 6
      // characters when enabled; the first failure shows its message and nothing is sent.
      if (!password.equals(confirmPassword)) {
         DravadexSnackbar.showErrorResId(StringIds.passwords_not_match);
      } else if (!StringUtils.isValidStrongPassword(password)) {
         DravadexSnackbar.showErrorResId(StringIds.password_invalid);
      } else {
         if (otpEnabled && codeInput.getText().length() < 6) {
            DravadexSnackbar.showErrorResId(StringIds.otp_code_invalid);
            return;
         }
         showLoadingDialog();
         // With OTP off, an empty string is sent in place of the OTP.
         UserManagerProvider.getInstance().confirmPasswordReset(otpEnabled ? codeInput.getText().toString() : "", code, password, new RequestCallback<String>() {
            public void onError(DravadexException exception) {
               DravadexSnackbar.showError(exception.errorMsg);
               // Only for error 100004 is the OTP field cleared as well; the password fields keep
               // their text.
               if (exception.errorCode == 100004) {
                  codeInput.setText("");
               }
               dismissLoadingDialog();
            }

            public void onSuccess(String data) {
               dismissLoadingDialog();
               ToastHelper.showInfoResId(StringIds.reset_password_success);
               finish();
            }
         });
      }
   }

   public final void startGoogleReset() {
      timedOut = false;
      final String account = this.accountInput.getText();
      // An invalid email stops here, so no captcha check or timeout is started.
      if (!StringUtils.isValidEmail(account)) {
         DravadexSnackbar.showErrorResId(StringIds.email_invalid);
      } else {
         showLoadingDialog();

         // ⏱️ Tạo task timeout mới
         timeoutTask = new GoogleResetTimeoutTask(this, account);
         // If the captcha gives no token within 20 000 ms, GoogleResetTimeoutTask shows the
         // Turnstile dialog for this account.
         handler.postDelayed(timeoutTask, 20_000);

         MRTDDocumentService.ResultCallback callback = new MRTDDocumentService.ResultCallback() {
            @Override
            public void onSuccess(int result, String token) {
               handler.removeCallbacks(timeoutTask);
               if (timedOut) return; // bỏ qua luôn
               // Mode 2 with no dialog action marks the first code request, the same arguments
               // CloudflareTokenCallback uses.
               sendCode(account, token, null, "Google", 2);
            }

            @Override
            public void onError(int errorCode, String message) {
               // The timeout stays posted here, so the Turnstile dialog can still appear once 20
               // seconds pass.
               dismissLoadingDialog();
            }
         };

         // ✅ Gọi verify
         authManager.verify("ResetPassword", callback);
      }
   }

}
