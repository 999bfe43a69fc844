package com.dravadex.pro.ui.main.home.alert;

import com.dravadex.pro.network.exception.DravadexException;

import app.firebase.FirebaseManager;
import app.callback.RequestCallback;
import resources.Strings;
import widget.ToastUtil;

/**
 * Handles the add-alert request. It keeps the activity until the request ends, and on success
 * reloads the list so the new alert appears.
 */
public class AddAlertCallback implements RequestCallback<String> {
    private final AlertSettingActivity activity;

    public AddAlertCallback(AlertSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(DravadexException e) {
        ToastUtil.showError(e.errorMsg);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String r) {
        FirebaseManager.getInstance().logEventWithValue("price_alert_set", "alert");
        activity.dismissLoadingDialog();
        ToastUtil.showInfoResId(Strings.operation_success);
        activity.loadAlerts();
    }
}
