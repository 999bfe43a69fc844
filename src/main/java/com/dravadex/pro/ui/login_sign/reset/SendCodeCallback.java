package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

/**
 * Handles a reply to a reset-code request, by the constructor used.
 * Made with a ResetEmailActivity, it handles the reply to prepareEmailReset: the response string is
 * passed on as the token for verifyEmailCode, and the PIN dialog is opened for the new address.
 * Made with a ResetPasswordActivity, it handles the reset-code request for every captcha path:
 * mode picks the follow-up, 1 runs the resend action, 2 and 3 show the PIN dialog.
 */
public class SendCodeCallback implements RequestCallback<String>  {
    public final ResetEmailActivity activity;
    public final String email;
    final ResetPasswordActivity host;
    final int mode;
    final DialogAction action;

    public  SendCodeCallback(ResetEmailActivity activity,String email){
        this.activity = activity;
        this.email = email;
        this.host = null;
        this.mode = 0;
        this.action = null;
    }

    public SendCodeCallback(ResetPasswordActivity host, int mode, DialogAction action, String email) {
        this.activity = null;
        this.host = host;
        this.mode = mode;
        this.action = action;
        this.email = email;
    }

    @Override
    public void onSuccess(String response) {
        if (this.host == null) {
            // The dialog is stored on the activity, and the lines below read it back from there.
            ResetEmailActivity.setVerifyDialog(activity,
                    PinInputDialog.createForNewAutoSubmit(activity, email,
                            new SendCodeDialogCallback(this,response)));

            ResetEmailActivity.getVerifyDialog(activity).setResultCode(5);

            ResetEmailActivity.getVerifyDialog(activity).show();
            return;
        }
        ResetPasswordActivity.loggerOf(this.host).debug("requestSendEmailCode success");
        if (this.mode == 1) {
            this.host.dismissLoadingDialog();
            if (this.action != null) {
                this.action.onSuccess();
            }
        } else if (this.mode == 2) {
            ResetPasswordActivity.loggerOf(this.host).debug("requestSendEmailCode success");
            this.host.dismissLoadingDialog();
            // The PIN dialog is created once per address and then reused. On reuse only its
            // countdown restarts, and the listener set at creation, bound to that address, stays.
            if (this.host.verifyDialog == null || !this.email.equals(this.host.verifyDialog.phoneNumber)) {
                this.host.verifyDialog = PinInputDialog.createForOne(this.host, this.email, new VerifyDialogCallback(this));
            } else {
                this.host.verifyDialog.startCountdown();
            }
            this.host.verifyDialog.setResultCode(1);
            this.host.verifyDialog.show();
        } else if (mode == 3) {
            if (this.host.verifyDialog == null || !this.email.equals(this.host.verifyDialog.phoneNumber)) {
                this.host.verifyDialog = PinInputDialog.createForOne(this.host, this.email, new OtpDialogCallback(this));
            } else {
                this.host.verifyDialog.startCountdown();
            }
            this.host.verifyDialog.setResultCode(1);
            this.host.verifyDialog.show();

        }
    }

    @Override
    public void onError(DravadexException error) {
        if (this.host != null) {
            ResetPasswordActivity.loggerOf(this.host).errorMessage("requestSendEmailCode error: %s", error);
            this.host.dismissLoadingDialog();
        }
        DravadexSnackbar.showError(error.errorMsg);
    }

}
