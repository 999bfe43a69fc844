/*
 * Receives events from the Turnstile captcha dialog on the email-change screen. A returned token
 * goes to the server for checking through CaptchaVerifyCallback, and the loading dialog closes
 * once the captcha page appears.
 */
package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.manager.UserManager;

import app.captcha2.TurnstileDialog;

public class CaptchaCallback implements TurnstileDialog.TurnstileCallback{
    public final ResetEmailActivity activity;
    public final String email;
    public final String password;

    public CaptchaCallback(ResetEmailActivity activity,String email,String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onToken(String token) {
        UserManager.getInstance().verifyTurnstile(token, new CaptchaVerifyCallback(this,token));
    }

    @Override
    public void onPageShown() {
        // When verifyWithLoginVerifier timed out, this is where the loading dialog it showed
        // finally closes.
        activity.dismissLoadingDialog();
    }

    @Override
    public void onError() {

    }
}
