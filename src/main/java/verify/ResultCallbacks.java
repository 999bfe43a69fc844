package verify;

import com.dravadex.pro.view.input.VerifyCodeDialog;

import app.callback.DialogAction;

/**
 * The default answer of a VerifyCodeDialog.DialogListener whose dialog has no resend button (the
 * bind dialog): no code is sent, so the call does nothing.
 */
public class ResultCallbacks {
    public static void handleSendCode(VerifyCodeDialog.DialogListener listener, DialogAction action) {}
}
