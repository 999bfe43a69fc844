package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;

import alert.UserManagerProvider;

import app.callback.RequestCallback;

/**
 * Runs after the server accepts the Turnstile token. The same token is then sent with the reset
 * request, tagged "Cloudflare".
 */
public class CloudflareVerifyCallback implements RequestCallback<Boolean> {
    public final ResetVerifyCallback verifyCallback;
    public final String token;


    public CloudflareVerifyCallback(ResetVerifyCallback verifyCallback, String token) {
        this.verifyCallback = verifyCallback;
        this.token = token;
    }

    @Override
    public void onError(DravadexException e) {
    }

    @Override
    public void onSuccess(Boolean result) {
        // verifyDialog is set here, because ResetTimeoutTask created it before showing it.
        verifyCallback.resetTask.activity.verifyDialog.dismiss();
        UserManagerProvider.getInstance().resetPassword(
                verifyCallback.resetTask.action,
                verifyCallback.resetTask.email,
                token,
                "Cloudflare",
                new ResetSubmitCallback(this));
    }
}
