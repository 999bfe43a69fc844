package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.manager.UserManager;
import com.dravadex.pro.network.exception.DravadexException;

import alert.UserManagerProvider;

import app.callback.RequestCallback;
import app.captcha2.TurnstileDialog;
import ui2.DravadexSnackbar;

/**
 * Turnstile steps of the password reset, by the constructor used.
 * Made with the Google path's timeout task, it is the Turnstile dialog's callback: the token is
 * first checked by the server and only then used to request the reset code.
 * Made with a ResetVerifyCallback and the token, it runs after the server accepts the Turnstile
 * token. The same token is then sent with the reset request, tagged "Cloudflare".
 */
public class CloudflareVerifyCallback implements TurnstileDialog.TurnstileCallback, RequestCallback<Boolean> {
    final GoogleResetTimeoutTask timeoutTask;
    public final ResetVerifyCallback verifyCallback;
    public final String token;

    public CloudflareVerifyCallback(GoogleResetTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
        this.verifyCallback = null;
        this.token = null;
    }

    public CloudflareVerifyCallback(ResetVerifyCallback verifyCallback, String token) {
        this.timeoutTask = null;
        this.verifyCallback = verifyCallback;
        this.token = token;
    }

    @Override
    public void onToken(String token) {
        UserManager.getInstance().verifyTurnstile(token, new CloudflareTokenCallback(this, token));
    }

    @Override
    public void onPageShown() {
        // The challenge page is now visible, so the loading spinner started by startGoogleReset is
        // removed.
        timeoutTask.host.dismissLoadingDialog();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onError(DravadexException e) {
        verifyCallback.resetTask.activity.verifyDialog.dismiss();
        DravadexSnackbar.showError(e.errorMsg);
    }

    @Override
    public void onSuccess(Boolean result) {
        // verifyDialog is set here, because ResetTimeoutTask created it before showing it.
        verifyCallback.resetTask.activity.verifyDialog.dismiss();
        UserManagerProvider.getInstance().sendPublicMailCode(
                verifyCallback.resetTask.action,
                verifyCallback.resetTask.email,
                token,
                "Cloudflare",
                new ResetSubmitCallback(this));
    }
}
