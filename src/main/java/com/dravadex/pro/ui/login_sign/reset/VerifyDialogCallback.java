/*
 * Answers the code-entry dialog by sending every event back to the activity: a resend restarts
 * startMailReset for the same email, and both completion and explicit verification call
 * verifyCode, so either route applies the server's reply in the same way.
 */
package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;
import app.dialogs.SheetHelper;

import com.dravadex.pro.view.PinInputDialog;

class VerifyDialogCallback implements PinInputDialog.Callback2 {
    final SendCodeCallback parent;

    public VerifyDialogCallback(SendCodeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void requestResend(DialogAction action) {
        this.parent.host.startMailReset(action, this.parent.email);
    }

    @Override
    public void onComplete(PinInputDialog dialog, String code, String secondCode) {
        this.parent.host.verifyCode(dialog, code, secondCode, this.parent.email);
    }

    @Override
    public void onVerify(PinInputDialog dialog, String code, String secondCode) {
        this.parent.host.verifyCode(dialog, code, secondCode, this.parent.email);
    }

    @Override
    public void onCancel() {
        SheetHelper.cancel(this);
    }
}
