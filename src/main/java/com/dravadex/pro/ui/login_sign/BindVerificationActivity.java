/*
 * Takes a verification code, plus a six-character OTP when isOtp is set. It sends both, with the
 * email and code received from start, to UserManager.confirmEmailLogin. onCreate has to read the
 * extras before initViews, because initViews hides the OTP row based on isOtp. Only one input
 * keeps focus at a time, and a touch outside both clears focus and hides the keyboard. On success
 * it shows a toast, opens MainTabActivity and finishes; on failure it shows the error message in a
 * snackbar.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.view.CodeEditText;
import com.dravadex.pro.view.input.TextInputLayout;

import app.callback.RequestCallback;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.util.KeyboardUtils;
import app.util.StringUtils;

import input.InputCallback;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

/**
 * BindVerificationActivity:绑定验证码页面
 *
 * <p>输入验证码（可选 Otp 验证码）并提交绑定
 */
public class BindVerificationActivity extends BaseActivity {

  public ImageView backIcon;
  public TextInputLayout inputLayout;
  public Button submitButton;
  public String email;
  public String code;
  public boolean isOtp;
  public CodeEditText codeEditText;
  public LinearLayout otpContainer;

  /**
   * The email and code are not used on screen. They are stored and passed unchanged as the first
   * two arguments of confirmEmailLogin.
   */
  public static void start(Context context, String email, String code, boolean isOtp) {
    Intent intent = new Intent(context, BindVerificationActivity.class);
    intent.putExtra("email", email);
    intent.putExtra("code", code);
    intent.putExtra("isOtp", isOtp);
    context.startActivity(intent);
  }

  private void initViews() {
    backIcon = findViewById(ResourceIds.backIcon);
    submitButton = findViewById(ResourceIds.submitButton);
    inputLayout = findViewById(ResourceIds.inputLayout);
    inputLayout.setInputType(3);
    inputLayout.setHintText(getResources().getString(ResourceIds2.bindHint));
    codeEditText = findViewById(ResourceIds.codeEditText);
    // The OTP field starts without focus, so neither input looks active until one is touched.
    codeEditText.setHasFocus(false);
    inputLayout.setOnInputCallback(
        new InputCallback() {

          // Gaining focus here clears the OTP field's focus flag, which mirrors
          // onCodeFocusChanged. The other overrides only delegate to the interface defaults.
          @Override
          public void onFocusChanged(boolean hasFocus) {
            InputCallback.super.onFocusChanged(hasFocus);
            if (hasFocus) {
              codeEditText.setHasFocus(false);
            }
          }

          @Override
          public void onEditorAction(int position) {
            InputCallback.super.onEditorAction(position);
          }

          @Override
          public void onTextChanged(String text, boolean hasFocus) {
            InputCallback.super.onTextChanged(text, hasFocus);
          }

          @Override
          public boolean hasInputError(String text) {
            return InputCallback.super.hasInputError(text);
          }
        });
    codeEditText.setOnFocusChangeListener(this::onCodeFocusChanged);
    otpContainer = findViewById(ResourceIds.otpContainer);
    // When isOtp is false the OTP row is hidden, and onSubmitClicked then skips its length check.
    if (!isOtp) {
      otpContainer.setVisibility(View.GONE);
    }
    backIcon.setOnClickListener(this::onBackClicked);
    submitButton.setOnClickListener(this::onSubmitClicked);
  }

  /**
   * Keeps focus exclusive: focusing the OTP field marks it focused and clears the main input's
   * focus.
   */
  public final void onCodeFocusChanged(View view, boolean hasFocus) {
    if (hasFocus) {
      codeEditText.setHasFocus(true);
      inputLayout.clearInputFocus();
    }
  }

  public final void onBackClicked(View view) {
    finish();
  }

  public final void onSubmitClicked(View view) {
    String inputCode = inputLayout.getText();
    String otpCode = codeEditText.getText().toString();
    // The main code must pass StringUtils.isValidPassword. Otherwise the emptyCodeError snackbar
    // is shown and nothing is sent.
    if (!StringUtils.isValidPassword(inputCode)) {
      DravadexSnackbar.showErrorResId(ResourceIds2.emptyCodeError);
      return;
    }
    // In OTP mode a code shorter than six characters is rejected; for example, "12345" gives the
    // codeLengthError snackbar. Outside OTP mode, whatever the hidden field holds is still sent.
    if (isOtp && otpCode.length() < 6) {
      DravadexSnackbar.showErrorResId(ResourceIds2.codeLengthError);
      return;
    }
    submitVerification(inputCode, otpCode);
  }

  /**
   * Passes the fixed flag true as the fifth argument. The callback handles both outcomes on this
   * screen.
   */
  public final void submitVerification(String inputCode, String otpCode) {
    UserManager.getInstance()
        .confirmEmailLogin(
            email,
            code,
            inputCode,
            otpCode,
            true,
            new RequestCallback<TUserInfo>() {

              @Override
              public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
              }

              @Override
              public void onSuccess(TUserInfo userInfo) {
                ToastHelper.showInfoResId(ResourceIds2.bindSuccess);
                // finish() follows the start so that back from the main tabs doesn't come back
                // here.
                MainTabActivity.start(BindVerificationActivity.this);
                finish();
              }
            });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIdsB.bindVerificationLayout);
    Intent intent = getIntent();
    email = intent.getStringExtra("email");
    code = intent.getStringExtra("code");
    isOtp = intent.getBooleanExtra("isOtp", false);
    initViews();
  }

  /**
   * Only touches not consumed by child views reach here. The first touch clears whichever input is
   * focused, hides the keyboard and consumes the event. The touch goes to the superclass only when
   * neither input is focused.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (inputLayout.hasEditTextFocus()) {
      inputLayout.clearInputFocus();
      KeyboardUtils.hideKeyboard(BindVerificationActivity.this, inputLayout);
      return true;
    } else if (codeEditText.getHasFocus()) {
      codeEditText.setHasFocus(false);
      KeyboardUtils.hideKeyboard(BindVerificationActivity.this, inputLayout);
      return true;
    }
    return super.onTouchEvent(event);
  }
}
