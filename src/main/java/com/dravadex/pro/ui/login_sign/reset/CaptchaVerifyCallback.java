/*
 * Handles the server's check of a Turnstile token. On success it closes the captcha dialog and
 * requests the email code with that token, labelled "Cloudflare". On failure it only shows the
 * error text, and the captcha dialog stays open.
 */
package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;

import ui2.ToastHelper;

public class CaptchaVerifyCallback implements RequestCallback<Boolean>{
    public final CaptchaCallback callback;
    public final String token;
    public CaptchaVerifyCallback(CaptchaCallback callback,String token) {
        this.callback = callback;
        this.token = token;
    }
    @Override
    public void onSuccess(Boolean response) {
        callback.activity.captchaDialog.dismiss();
        ResetEmailActivity.sendCodeAfterVerify(callback.activity,callback.email, callback.password, token, "Cloudflare");
    }

    @Override
    public void onError(DravadexException error) {
        ToastHelper.showError(error.errorMsg);
    }

}
