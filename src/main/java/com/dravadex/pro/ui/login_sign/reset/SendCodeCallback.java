package com.dravadex.pro.ui.login_sign.reset;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

/**
 * Handles the reply to resetPassword. The response string is passed on as the token for
 * verifyEmailCode, and the PIN dialog is opened for the new address.
 */
public class SendCodeCallback implements RequestCallback<String>  {
    public final ResetEmailActivity activity;
    public final String email;

    public  SendCodeCallback(ResetEmailActivity activity,String email){
        this.activity = activity;
        this.email = email;
    }

    @Override
    public void onSuccess(String response) {
        // The dialog is stored on the activity, and the lines below read it back from there.
        ResetEmailActivity.setVerifyDialog(activity,
                PinInputDialog.createForNewAutoSubmit(activity, email,
                        new SendCodeDialogCallback(this,response)));

        ResetEmailActivity.getVerifyDialog(activity).setInputState(5);

        ResetEmailActivity.getVerifyDialog(activity).show();
    }

    @Override
    public void onError(DravadexException error) {
        DravadexSnackbar.showError(error.errorMsg);
    }

}
