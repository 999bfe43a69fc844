/*
 * Request callback for the unbind confirmation. On success it shows the operation_success toast
 * and calls LoginActivity.startLoginClearTop with the owning SecurityCheckActivity and the value
 * 6. On error it only shows the server's error message in a toast and stays on the page.
 */
package com.dravadex.pro.ui.setting.account;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.login_sign.LoginActivity;

import app.callback.RequestCallback;
import app.resources.ResourceIds2;
import ui2.ToastHelper;

/**
 * 某些操作执行成功后，提示并重新登录
 */
public class LoginRedirectCallback implements RequestCallback<String> {

    private final SecurityCheckActivity activity;

    public LoginRedirectCallback(SecurityCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String data) {
        ToastHelper.showInfoResId(ResourceIds2.operation_success);
        LoginActivity.startLoginClearTop(activity, 6);
    }

    @Override
    public void onError(DravadexException error) {
        ToastHelper.showError(error.errorMsg);
    }
}
