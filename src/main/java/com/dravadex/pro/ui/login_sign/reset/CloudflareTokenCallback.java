/*
 * Handles the server's check of a Turnstile token on the first-request path: either way it closes
 * the activity's Turnstile dialog, then on acceptance requests the code for the timed-out task's
 * account with that token, and on failure shows the server's message.
 */
package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import ui2.DravadexSnackbar;

class CloudflareTokenCallback implements RequestCallback<Boolean> {
    final CloudflareVerifyCallback verifyCallback;
    final String token;

    public CloudflareTokenCallback(CloudflareVerifyCallback verifyCallback, String token) {
        this.verifyCallback = verifyCallback;
        this.token = token;
    }


    @Override
    public void onSuccess(Boolean data) {
        verifyCallback.timeoutTask.host.cloudflareDialog.dismiss();
        // Mode 2 and a null dialog action are the same arguments startGoogleReset passes, so both
        // captcha sources end in one sendCode call.
        verifyCallback.timeoutTask.host.sendCode(verifyCallback.timeoutTask.account, this.token, null, "Cloudflare", 2);
    }

    @Override
    public void onError(DravadexException e) {
        verifyCallback.timeoutTask.host.cloudflareDialog.dismiss();
        DravadexSnackbar.showError(e.errorMsg);
    }
}
