/*
 * Binds an authenticator (TOTP) to the account in two verification steps. On creation it fetches
 * the OTP secret and URI, renders the URI as a QR code and the secret as copyable text, and only
 * then enables the bind button. Tapping bind asks for an authenticator code. When the server
 * accepts it, the returned code is kept in token, an email code is requested, and an email-code
 * dialog opens whose confirmation sends token plus that code and closes the screen on success.
 * inputDialog points at the dialog most recently opened, so errors can appear inside it while it
 * is showing.
 */
package com.dravadex.pro.ui.setting.google;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.TOtpData;
import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.view.input.VerifyCodeDialog;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.util.DisplayUtils;

import app.ui.QrCodeUtils;
import app.ui.AmountFormatter;

import app.callback.RequestCallback;

import alert.UserManagerProvider;

import ui2.DravadexSnackbar;

import ui.click.DebouncedClickListener;

import app.callback.DialogAction;
import verify.ResultCallbacks;

public class GoogleAuthActivity extends BaseActivity {
    public ImageView qrImage;
    public TextView secretText;
    public View copyButton;
    public Button bindButton;
    public VerifyCodeDialog inputDialog;

    /**
     * Result code from the accepted authenticator-code step; confirmBind sends it, so the email
     * step depends on bindOtp having succeeded first.
     */
    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_google_auth);
        initViews();
        loadOtpData();
    }

    /**
     * The loading dialog covers the request and is dismissed on both outcomes; on error the bind
     * button stays disabled because showOtpData never runs.
     */
    private void loadOtpData() {
        showLoadingDialog();
        UserSettingManager.getInstance().getOtp(new RequestCallback<TOtpData>() {
            @Override
            public void onSuccess(TOtpData data) {
                dismissLoadingDialog();
                showOtpData(data);
            }
            
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    private void showOtpData(TOtpData data) {
        String secret = data.otpSecret;
        // The QR side is fixed at 120 dp and converted to pixels, so it keeps the same physical
        // size on every screen density; the URI is drawn black on white.
        int qrSize = DisplayUtils.dpToPx(120.0F);
        
        Bitmap qrCode = QrCodeUtils.encodeQrCode(data.otpUri, qrSize, qrSize, "0", Color.BLACK, Color.WHITE, null, 0.2F);
        
        qrImage.setImageBitmap(qrCode);
        secretText.setText(secret);
        // The listener is set here rather than in initViews because it needs the fetched secret.
        copyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AmountFormatter.copyText(GoogleAuthActivity.this, secret);
                DravadexSnackbar.showInfo(getString(ResourceIds2.copied_to_clipboard));
            }
        });


        // Enabled only once OTP data is shown, so the bind flow cannot start before a secret
        // exists.
        bindButton.setEnabled(true);
        bindButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showGoogleCodeVerifyDialog();
            }
        });

    }

    private void initViews() {
        qrImage = findViewById(ResourceIds.iv_qr_image);
        secretText = findViewById(ResourceIds.tv_secret);
        copyButton = findViewById(ResourceIds.btn_copy);
        bindButton = findViewById(ResourceIds.btn_bind);
        bindButton.setEnabled(false);
    }


    /**
     * If this screen is already in the task, CLEAR_TOP closes the activities above it rather than
     * stacking a second copy on top.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, GoogleAuthActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    /**
     * Second step. The resend action passes the dialog's own DialogAction to sendUnbindEmailCode,
     * so a resend reports back to this dialog instead of opening another one.
     */
    public final void showEmailCodeVerifyDialog() {
        getLogger().debug("showEmailCodeVerifyDialog");
        VerifyCodeDialog dialog = VerifyCodeDialog.newRegisterDialog(this, UserManagerProvider.getInstance().getUserStateInfo().email, new VerifyCodeDialog.DialogListener() {

            @Override
            public void sendCode(DialogAction listener) {
                getLogger().debug("confirmBindGoogleOtp onResend");
                sendUnbindEmailCode(listener);
            }

            @Override
            public void verifyCode(VerifyCodeDialog dialog, String code) {
                getLogger().debug("confirmBindGoogleOtp");
                // On failure the code input is cleared and the dialog stays open for another try.
                UserSettingManager.getInstance().confirmBind(token, code, new RequestCallback<String>() {

                    @Override
                    public void onError(DravadexException e) {
                        getLogger().errorMessage("confirmBindGoogleOtp error: %s", e);
                        dismissLoadingDialog();
                        dialog.clearCodeInput();
                        // Errors show inside the dialog while it is open and fall back to a
                        // screen-level snackbar otherwise; sendUnbindEmailCode uses the same rule.
                        if (inputDialog != null && inputDialog.isShowing()) {
                            DravadexSnackbar.forDialog(inputDialog).error(e.errorMsg);
                        }else {
                            DravadexSnackbar.showError(e.errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        getLogger().debug("confirmBindGoogleOtp success");
                        dismissLoadingDialog();
                        // Success on the second step finishes the screen, which ends the flow.
                        finish();
                    }
                });
            }
        });

        dialog.show();
        inputDialog = dialog;
    }

    /**
     * First step, in which the user types the code shown by the authenticator app.
     */
    public final void showGoogleCodeVerifyDialog() {
        getLogger().debug("showGoogleCodeVerifyDialog");
        VerifyCodeDialog dialog = VerifyCodeDialog.newBindDialog(this, new VerifyCodeDialog.DialogListener() {

            @Override
            public void sendCode(DialogAction listener) {
                ResultCallbacks.handleSendCode(this, listener);
            }

            @Override
            public void verifyCode(VerifyCodeDialog dialog, String code) {
                showLoadingDialog();
                getLogger().debug("bindGoogleOtp");
                UserSettingManager.getInstance().bindOtp(code, new RequestCallback<VerifyEntity>() {

                    @Override
                    public void onError(DravadexException e) {
                        getLogger().errorMessage("bindGoogleOtp error: %s", e);
                        dismissLoadingDialog();
                        // A rejected code closes the dialog, so the user has to tap bind again to
                        // retry.
                        dialog.dismiss();
                        DravadexSnackbar.showError(e.errorMsg);
                    }

                    @Override
                    public void onSuccess(VerifyEntity result) {
                        getLogger().debug("bindGoogleOtp success");
                        dialog.dismiss();
                        // Stored for confirmBind; passing null as the listener makes
                        // sendUnbindEmailCode open the email dialog once the mail is sent.
                        token = result.code;
                        sendUnbindEmailCode(null);
                    }

                });
            }

        });
        dialog.showWithRefresh(false);
        inputDialog = dialog;
    }

    /**
     * With a listener this acts as a resend and reports success or failure to that listener. With
     * null it is the first send and, on success, opens the email dialog. The mail type string is
     * passed through as written.
     */
    public final void sendUnbindEmailCode(DialogAction listener) {
        getLogger().debug("requestSendEmailCode");
        showLoadingDialog();
        UserManagerProvider.getInstance().sendMailCode("OtpUnbind", "", "", new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                getLogger().errorMessage("requestSendEmailCode error: %s", e);
                dismissLoadingDialog();
                if (listener != null) {
                    listener.onFailure();
                }
                if (inputDialog != null && inputDialog.isShowing()) {
                    DravadexSnackbar.forDialog(inputDialog).error(e.errorMsg);
                }else {
                    DravadexSnackbar.showError(e.errorMsg);
                }
            }

            @Override
            public void onSuccess(String result) {
                getLogger().debug("requestSendEmailCode success");
                dismissLoadingDialog();
                if (listener != null) {
                    listener.onSuccess();
                }else {
                    showEmailCodeVerifyDialog();
                }
            }

        });
    }
}
