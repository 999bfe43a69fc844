package com.dravadex.pro.ui.login_sign.reset;

import app.callback.DialogAction;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

/**
 * Handles the reset-code request for every captcha path. mode picks the follow-up: 1 runs the
 * resend action, 2 and 3 show the PIN dialog.
 */
class SendCodeCallback implements RequestCallback<String> {
    final ResetPasswordActivity host;
    final int mode;
    final DialogAction action;
    final String email;

    public SendCodeCallback(ResetPasswordActivity host, int mode, DialogAction action, String email) {
        this.host = host;
        this.mode = mode;
        this.action = action;
        this.email = email;
    }

    @Override
    public void onSuccess(String data) {
        ResetPasswordActivity.loggerOf(this.host).debug("requestSendEmailCode success");
        if (this.mode == 1) {
            this.host.dismissLoadingDialog();
            if (this.action != null) {
                this.action.onSuccess();
            }
        } else if (this.mode == 2) {
            ResetPasswordActivity.loggerOf(this.host).debug("requestSendEmailCode success");
            this.host.dismissLoadingDialog();
            // The PIN dialog is created once per activity and then reused. On reuse only its
            // countdown restarts, and the listener set at creation stays.
            if (this.host.verifyDialog == null) {
                this.host.verifyDialog = PinInputDialog.createForOne(this.host, this.email, new VerifyDialogCallback(this));
            } else {
                this.host.verifyDialog.startCountdown();
            }
            this.host.verifyDialog.setResultCode(1);
            this.host.verifyDialog.show();
        } else if (mode == 3) {
            if (this.host.verifyDialog == null) {
                this.host.verifyDialog = PinInputDialog.createForOne(this.host, this.email, new OtpDialogCallback(this));
            } else {
                this.host.verifyDialog.startCountdown();
            }
            this.host.verifyDialog.setResultCode(1);
            this.host.verifyDialog.show();

        }
    }

    @Override
    public void onError(DravadexException e) {
        ResetPasswordActivity.loggerOf(this.host).errorMessage("requestSendEmailCode error: %s", e);
        this.host.dismissLoadingDialog();
        DravadexSnackbar.showError(e.errorMsg);
    }
}
