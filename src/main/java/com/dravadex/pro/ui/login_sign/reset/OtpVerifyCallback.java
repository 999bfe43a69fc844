/*
 * Applies the server's reply to a submitted reset code: on success it closes the code dialog and,
 * if a code came back, moves the activity from the email step to the password step; on failure it
 * shows the error inside the dialog and resets its input for another try.
 */
package com.dravadex.pro.ui.login_sign.reset;

import android.text.TextUtils;
import android.view.View;

import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.PinInputDialog;

import app.callback.RequestCallback;

import resources.StringIds;

import ui2.DravadexSnackbar;

public class OtpVerifyCallback implements RequestCallback<VerifyEntity>{
    final OtpDialogCallback owner;
    final PinInputDialog dialog;

    public OtpVerifyCallback(OtpDialogCallback owner, PinInputDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(VerifyEntity data) {
        this.dialog.dismiss();
        // A reply with an empty or null code leaves the activity on the email step, with the
        // dialog already closed.
        if (TextUtils.isEmpty(data.code)) return;
        this.owner.parent.host.emailLayout.setVisibility(View.GONE);
        this.owner.parent.host.passwordLayout.setVisibility(View.VISIBLE);
        this.owner.parent.host.submitButton.setText(this.owner.parent.host.getText(StringIds.submit_reset));
        this.owner.parent.host.codeVerified = true;
        this.owner.parent.host.resetCode = data.code;
        // Kept for resetPassword, which then requires at least 6 characters in codeInput and sends
        // them.
        this.owner.parent.host.otpEnabled = data.otpEnable;
        this.owner.parent.host.otpLayout.setVisibility(data.otpEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError(DravadexException e) {
        DravadexSnackbar.forDialog(this.dialog).error(e.errorMsg);
        this.dialog.reset();
    }
}
