package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;

import com.dravadex.pro.view.PinInputDialog;

import app.dialogs.SheetHelper;

/**
 * Connects the PIN dialog to confirmEmail. token is the prepareEmailReset response, and the entered
 * PIN is sent as the code.
 */
public class SendCodeDialogCallback implements PinInputDialog.Callback2  {
    public final SendCodeCallback callback;
    public final String token;

    public  SendCodeDialogCallback(SendCodeCallback callback,String token){
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onVerify(PinInputDialog dialog, String firstCode, String code) {
        ResetEmailActivity.confirmEmailWithDialog(callback.activity,dialog,code,callback.email,token);
    }

    @Override
    public void onCancel() {
        SheetHelper.cancel(this);
    }

    @Override
    public void requestResend(DialogAction action) {

    }

    @Override
    public void onComplete(PinInputDialog dialog, String firstCode, String code) {
        // Completion confirms the same way as onVerify.
        ResetEmailActivity.confirmEmailWithDialog(callback.activity,dialog,code,callback.email,token);
    }
}
