/*
 * Forwards the registration-options request result to PasskeyActivity: success starts the
 * credential request, and failure shows an error.
 */
package com.dravadex.pro.ui.setting.passkey;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import ui2.ToastHelper;

public class StartRegisterCallback implements RequestCallback<String> {
    public final PasskeyActivity activity;

    public StartRegisterCallback(PasskeyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        activity.startRegistration(data);
    }

    @Override
    public void onError(DravadexException e) {
        ToastHelper.showError(e.errorMsg);
        // Without this the loading dialog shown by onRegisterClick would stay open.
        activity.dismissLoadingDialog();
    }
}
