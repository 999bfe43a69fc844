/*
 * Answers the code-entry dialog opened after a code is sent: a resend request restarts the mail
 * captcha flow for the same email, and a completed code goes to preparePasswordReset, whose reply
 * OtpVerifyCallback applies to the activity and this dialog.
 */
package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;
import app.dialogs.SheetHelper;

import com.dravadex.pro.view.PinInputDialog;

import alert.UserManagerProvider;

class OtpDialogCallback implements PinInputDialog.Callback2 {
    final SendCodeCallback parent;

    public OtpDialogCallback(SendCodeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void requestResend(DialogAction action) {
        this.parent.host.startMailReset(action, this.parent.email);
    }

    @Override
    public void onComplete(PinInputDialog dialog, String code, String secondCode) {
        UserManagerProvider.getInstance().preparePasswordReset(this.parent.email, code, new OtpVerifyCallback(this, dialog));
    }

    @Override
    public void onCancel() {
        SheetHelper.cancel(this);
    }

    @Override
    public void onVerify(PinInputDialog dialog, String code, String secondCode) {
    }
}
