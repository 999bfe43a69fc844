/*
 * Handles the reply to the limit change: a failure keeps the dialog open for another try, while a
 * success announces the new limits over EventBus and closes both the dialog and the limit screen.
 */
package com.dravadex.pro.ui.setting.account;

import app.callback.RequestCallback;
import app.resources.StringIds;

import bean.StringPair;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.VerificationDialog;

import org.greenrobot.eventbus.EventBus;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class WithdrawResultCallback implements RequestCallback<String> {

    public final WithdrawConfirmListener confirmListener;
    public final VerificationDialog verificationDialog;

    public WithdrawResultCallback(WithdrawConfirmListener confirmListener, VerificationDialog verificationDialog) {
        this.confirmListener = confirmListener;
        this.verificationDialog = verificationDialog;
    }

    @Override
    public void onError(final DravadexException exception) {
        // The inputs are cleared only while the dialog is still on screen, so the user can enter a
        // fresh code.
        if (verificationDialog != null && verificationDialog.isShowing()) {
            verificationDialog.clearInputs();
        }

        DravadexSnackbar.forDialog(verificationDialog).error(exception.errorMsg);
    }

    @Override
    public void onSuccess(String data) {
        ToastHelper.showInfoResId(StringIds.fc);
        // Subscribers receive the submitted daily and monthly strings, daily first.
        EventBus.getDefault().post(new StringPair(confirmListener.dailyLimit, confirmListener.monthlyLimit));
        verificationDialog.dismiss();
        confirmListener.activity.finish();
    }
}
