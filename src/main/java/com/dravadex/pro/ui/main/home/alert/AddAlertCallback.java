/*
 * Handles the reply to an alert-creation request made from AlertSettingActivity: either outcome
 * closes the activity's loading dialog, an error shows its message in a toast, and success logs an
 * analytics event, shows a success toast and reloads the alert list.
 */
package com.dravadex.pro.ui.main.home.alert;

import com.dravadex.pro.network.exception.DravadexException;

import app.firebase.FirebaseManager;
import app.callback.RequestCallback;
import resources.Strings;
import ui2.ToastHelper;

public class AddAlertCallback implements RequestCallback<String> {
    private final AlertSettingActivity activity;

    public AddAlertCallback(AlertSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(DravadexException e) {
        ToastHelper.showError(e.errorMsg);
        activity.dismissLoadingDialog();
    }

    @Override
    public void onSuccess(String r) {
        FirebaseManager.getInstance().logEventWithValue("price_alert_set", "alert");
        activity.dismissLoadingDialog();
        ToastHelper.showInfoResId(Strings.operation_success);
        activity.loadAlerts();
    }
}
