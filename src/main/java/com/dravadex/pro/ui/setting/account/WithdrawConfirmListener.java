/*
 * Connects the verification dialog to the withdrawal-limit request. It keeps the activity and the
 * two checked limit strings, and verifySingle sends them with the entered code, passing the result
 * to a WithdrawResultCallback tied to this listener and the dialog.
 */
package com.dravadex.pro.ui.setting.account;

import app.callback.DialogAction;

import app.dialogs.DialogListenerUtils;

import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.view.VerificationDialog;

public class WithdrawConfirmListener implements VerificationDialog.VerifyListener {

    public final ChangeLimitActivity activity;
    public final String dailyLimit;
    public final String monthlyLimit;

    public WithdrawConfirmListener(ChangeLimitActivity activity, String dailyLimit, String monthlyLimit) {
        this.activity = activity;
        this.dailyLimit = dailyLimit;
        this.monthlyLimit = monthlyLimit;
    }

    @Override
    public void requestCode(DialogAction action) {
        activity.showLoadingDialog();
    }

    @Override
    public void verifySingle(VerificationDialog dialog, String code) {
        // On success the callback reads the limits and the activity back from this listener.
        UserSettingManager.getInstance().setWithdrawLimit(dailyLimit, monthlyLimit, code, new WithdrawResultCallback(this, dialog));
    }

    @Override
    public void verifyPair(VerificationDialog dialog, String emailCode, String smsCode, boolean isLink) {
        DialogListenerUtils.verifyPair(this, dialog, emailCode, smsCode, isLink);
    }
}
