/*
 * Runs the security check that must pass before passkeys can be managed, then either unbinds one
 * passkey or opens PasskeyActivity with the resulting token. On start it asks PasskeyService for
 * authentication options for the user's email. If the account already has credentials, it runs a
 * platform passkey sign-in and sends the signed response to checkByPasskey. Otherwise it shows a
 * create/bind screen where an email code and, when TOTP is on, an authenticator code must both be
 * verified before checkFidoResult issues the token. Both paths share checkModel and expiredTime,
 * so a token that has not yet expired can be reused on the next action click without another
 * server check.
 */
package com.dravadex.pro.ui.setting.passkey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.GetCredentialException;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.passkey.model.PassKeyCheckModel;
import com.dravadex.pro.manager.passkey.model.PasskeyAuthModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.passkey.view.PasskeyItem;
import com.dravadex.pro.view.VerificationDialog;

import alert.UserManagerProvider;

import resources.AnimRes;

import app.callback.RequestCallback;

import app.callback.DialogAction;
import app.dialogs.DialogListenerUtils;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import passkey.PasskeyService;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;

import app.util.DisplayUtils;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in public fields written from network callbacks. The isDelete flag fixed at
 * launch decides what the final token is used for.
 */
public class PasskeyCreateActivity extends BaseActivity {

    public PasskeyItem totpItem;
    public PasskeyItem bindItem;
    /**
     * Set from the server's allowCredentials list and cleared by resetView; onActionClick branches
     * on it, and it is forwarded to PasskeyActivity.
     */
    public boolean hasCredentials;
    public TextView actionButton;
    public LinearLayout actionLayout;
    public ImageView loadingIcon;
    public LinearLayout tipLayout;
    public TextView resetText;
    /**
     * Last successful check result, kept so a repeat click can reuse its token while expiredTime
     * is still ahead.
     */
    public PassKeyCheckModel checkModel;
    public ImageView passkeyIcon;
    public boolean isDelete;
    public int deletePasskeyId;
    public String TAG = "PasskeySettingActivity";
    /**
     * Compared against System.currentTimeMillis(), so it holds an epoch time in milliseconds. At
     * its initial 0 the comparison is false on any real clock, so the first click always asks the
     * server.
     */
    public double expiredTime = 0;
    public TextView titleText;
    public TextView subtitleText;
    /**
     * Holds the string returned by verifyOtp, not the digits the user typed. It is set to a
     * non-blank placeholder in onCreate when TOTP is off.
     */
    public String totpCode;
    /**
     * Holds the non-blank string returned by verifyMailCode; it stays null until the email step
     * succeeds.
     */
    public String emailCode;
    /**
     * Read from the user's state in onCreate; when false, the TOTP row is hidden and
     * checkFidoResult receives an empty TOTP value.
     */
    public boolean totpEnabled = true;
    public View totpDivider;

    /**
     * Starts this screen; isDelete with id selects unbind mode for that passkey. onCreate reads
     * back isDelete and deletePasskeyId (default false and 0), while hasCredentials is set later
     * from the server response.
     */
    public static void launch(Context context, boolean hasCredentials, boolean isDelete, int id) {
        Intent intent = new Intent(context, PasskeyCreateActivity.class);
        intent.putExtra("hasPasskey", hasCredentials);
        intent.putExtra("isDelete", isDelete);
        intent.putExtra("deletePasskeyId", id);
        context.startActivity(intent);
    }

    /**
     * Binds views, applies the TOTP setting, reads the launch extras, then starts loading
     * authentication options behind a loading dialog that loadAuthOptions dismisses on both
     * success and error.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
        setContentView(LayoutRes.activityPasskeyCreate);
        actionButton = findViewById(ResourceIds.actionButton);
        actionLayout = findViewById(ResourceIds.actionLayout);
        loadingIcon = findViewById(ResourceIds.loadingIcon);
        totpItem = findViewById(ResourceIds.totpItem);
        // Only a value of exactly 1 counts as enabled; any other value hides the TOTP row.
        totpEnabled = UserManagerProvider.getInstance().getUserStateInfo().totp == 1;
        totpDivider = findViewById(ResourceIds.totpDivider);
        if (!totpEnabled){
            totpItem.setVisibility(View.GONE);
            totpDivider.setVisibility(View.GONE);
            // updateBindState enables the action only when both codes are non-blank, so this
            // placeholder lets the email code alone complete the bind step. It is never sent,
            // because checkFidoResult gets "" when TOTP is off.
            totpCode = "otp";
        }
        bindItem = findViewById(ResourceIds.emailItem);
        tipLayout = findViewById(ResourceIds.tipLayout);
        resetText = findViewById(ResourceIds.resetText);
        passkeyIcon = findViewById(ResourceIds.passkeyIcon);
        titleText = findViewById(ResourceIds.titleText);
        subtitleText = findViewById(ResourceIds.subtitleText);
        Intent intent = getIntent();
        isDelete = intent.getBooleanExtra("isDelete", false);
        deletePasskeyId = intent.getIntExtra("deletePasskeyId", 0);
        showLoadingDialog();
        loadAuthOptions(UserManagerProvider.getInstance().getUserStateInfo().email);
        resetText.setOnClickListener(this::resetView);
        actionLayout.setOnClickListener(this::onActionClick);
        totpItem.setOnClickListener(this::showVerifyDialog);
        bindItem.setOnClickListener(this::onBindClick);
    }

    /**
     * Fetches passkey options for the email and picks the screen mode from the result. It is also
     * called again from onActionClick when no fresh token exists, which restarts the system
     * passkey prompt.
     */
    private void loadAuthOptions(String userEmail) {
        PasskeyService.getInstance().applyAuth(userEmail, new RequestCallback<PasskeyAuthModel>() {
            @Override
            public void onSuccess(PasskeyAuthModel passkeyAuthModel) {
                PasskeyAuth passkeyAuth;
                dismissLoadingDialog();
                titleText.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                // A non-empty allowCredentials list means at least one passkey is registered, so
                // the platform sign-in is started at once instead of waiting for a click.
                if (passkeyAuthModel.getAllowCredentials().size() > 0) {
                    hasCredentials = true;
                    actionLayout.setEnabled(true);
                    actionButton.setText(getText(StringRes.passkeyVerify));
                    actionButton.setTextColor(ContextCompat.getColor(getBaseContext(), ColorRes.textPrimary));
                    actionLayout.setBackground(ContextCompat.getDrawable(getBaseContext(), DrawableRes.bgButton));
                    loadingIcon.setVisibility(View.VISIBLE);
                    tipLayout.setVisibility(View.GONE);
                    resetText.setVisibility(View.GONE);
                    // The action button stays hidden while the system prompt is up; it comes back
                    // only through the error paths that show retry or the bind state.
                    actionLayout.setVisibility(View.GONE);
                    passkeyIcon.setVisibility(View.VISIBLE);
                    // Builds the sign-in request from the server's options with this activity as
                    // host; its callbacks run the server check or fall back to the bind screen.
                    passkeyAuth = new PasskeyAuth(passkeyAuthModel.getOptions(), PasskeyCreateActivity.this, new PasskeyAuth.AuthCallback() {
                        @Override
                        public void onSuccess(GetCredentialResponse credentialResponse) {
                            Credential credential = credentialResponse.getCredential();
                            // Only a PublicKeyCredential is sent on to the server;
                            // processCredential reports any other credential type as unsupported.
                            processCredential(credentialResponse, passkeyAuthModel);
                            if (!(credential instanceof PublicKeyCredential) && credential instanceof CustomCredential) {
                                CustomCredential customCredential = (CustomCredential) credential;
                                customCredential.getType();
                                customCredential.getData();
                            }
                        }

                        @Override
                        public void onError(GetCredentialException e) {
                            // A cancelled or failed system prompt switches to the bind screen with
                            // a retry label; a toast appears only when the exception carries a
                            // message.
                            loadingIcon.setVisibility(View.GONE);
                            actionButton.setText(StringRes.passkeyRetry);
                            dismissLoadingDialog();
                            if (e != null && e.getErrorMessage() != null) {
                                ToastHelper.showError(PasskeyAuth.describeError(e));
                            }
                            showUnboundState();
                        }

                        @Override
                        public void onTimeout(GetCredentialException e) {

                        }
                    });
                    passkeyAuth.authenticate();
                } else {
                    // No registered passkey: show the create state with the action disabled until
                    // updateBindState enables it after both codes pass.
                    hasCredentials = false;
                    tipLayout.setVisibility(View.VISIBLE);
                    resetText.setVisibility(View.GONE);
                    actionLayout.setEnabled(false);
                    actionButton.setTextColor(ContextCompat.getColor(getBaseContext(), ColorRes.textDisabled));
                    actionLayout.setBackground(ContextCompat.getDrawable(getBaseContext(), DrawableRes.bgButtonDisabled));
                    actionButton.setBackground(ContextCompat.getDrawable(getBaseContext(), DrawableRes.bgButtonDisabled));
                    actionButton.setText(getText(StringRes.passkeyCreate));
                    loadingIcon.setVisibility(View.GONE);
                    passkeyIcon.setImageResource(DrawableRes.imgPasskeyCreate);
                    passkeyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The cast assumes the icon sits in a LinearLayout. Its size is fixed to 128dp
                    // square, converted to pixels for the current density.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) passkeyIcon.getLayoutParams();
                    layoutParams.height = DisplayUtils.dpToPx(128.0F);
                    layoutParams.width = DisplayUtils.dpToPx(128.0F);
                    passkeyIcon.setLayoutParams(layoutParams);
                    titleText.setText(StringRes.createTitle);
                    subtitleText.setText(StringRes.createSubtitle);
                    actionLayout.setVisibility(View.VISIBLE);
                    passkeyIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(DravadexException dravadexException) {
                dismissLoadingDialog();
                ToastHelper.showError(dravadexException.errorMsg);
                finish();
            }
        });
    }

    /**
     * Turns the system's authentication JSON into the server check. The top-level id and type plus
     * the nested response object are sent with the challenge issued by applyAuth.
     */
    public final void processCredential(GetCredentialResponse credentialResponse, PasskeyAuthModel passkeyAuthModel) {
        JSONObject responseJsonObject = null;
        JSONObject jsonObject = null;
        if (credentialResponse.getCredential() instanceof PublicKeyCredential) {
            PublicKeyCredential publicKeyCredential = (PublicKeyCredential) credentialResponse.getCredential();
            String responseJson = publicKeyCredential.getAuthenticationResponseJson();
            try {
                jsonObject = new JSONObject(responseJson);
                // optJSONObject returns null if "response" is missing, so the server may receive a
                // null response object.
                responseJsonObject = jsonObject.optJSONObject("response");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PasskeyService.getInstance().checkByPasskey(passkeyAuthModel.getChallenge(), jsonObject.optString("id"), jsonObject.optString("type"), responseJsonObject, new RequestCallback<PassKeyCheckModel>() {
                @Override
                public void onSuccess(PassKeyCheckModel passKeyCheckModel) {
                    // Caches the result and its expiry before acting on the token, so a later
                    // click can reuse it while it is still valid.
                    checkModel = passKeyCheckModel;
                    expiredTime = passKeyCheckModel.getExpiredTime();
                    handleVerifyToken(passKeyCheckModel.getToken());
                }

                @Override
                public void onError(DravadexException dravadexException) {
                    // A rejected passkey check shows a retry button and the reset link so the user
                    // can switch to the bind flow.
                    loadingIcon.setVisibility(View.GONE);
                    actionButton.setText(StringRes.passkeyRetry);
                    actionLayout.setVisibility(View.VISIBLE);
                    resetText.setVisibility(View.VISIBLE);
                    ToastHelper.showError(dravadexException.errorMsg);
                }
            });
        } else {
            // Non-public-key credentials end here with only a toast; the loading icon and hidden
            // action layout are left as they were.
            ToastHelper.showErrorResId(StringRes.credentialNotSupported);
        }
    }

    /**
     * Moves from the passkey sign-in view to the create/bind view. Clearing hasCredentials routes
     * the next action click through checkFidoResult instead of loadAuthOptions.
     */
    private void resetView(View view) {
        hasCredentials = false;
        tipLayout.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.GONE);
        actionLayout.setEnabled(false);
        actionButton.setTextColor(ContextCompat.getColor(this, ColorRes.textDisabled));
        actionLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.bgButtonDisabled));
        actionButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.bgButtonDisabled));
        actionButton.setText(getText(StringRes.passkeyCreate));
        loadingIcon.setVisibility(View.GONE);
        passkeyIcon.setImageResource(DrawableRes.imgPasskeyCreate);
        passkeyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) passkeyIcon.getLayoutParams();
        layoutParams.height = DisplayUtils.dpToPx(128.0F);
        layoutParams.width = DisplayUtils.dpToPx(128.0F);
        passkeyIcon.setLayoutParams(layoutParams);
        titleText.setText(StringRes.createTitle);
        subtitleText.setText(StringRes.createSubtitle);
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Obtains a check token and hands it to submitCheckModel. A still-valid cached result is
     * reused; otherwise the passkey path restarts sign-in and the bind path asks the server to
     * check the two verified codes.
     */
    private void onActionClick(View view) {
        if (hasCredentials) {
            // Example: if expiredTime is 1,000 ms after the check and the click comes 500 ms
            // later, the cached token is submitted without a new request.
            if (checkModel != null && System.currentTimeMillis() < expiredTime) {
                submitCheckModel(checkModel);
            } else {
                // An expired or missing token restarts the whole sign-in, including a new
                // challenge from applyAuth.
                loadAuthOptions(UserManagerProvider.getInstance().getUserStateInfo().email);
            }
            // Switches to the verifying view after the request has started; in non-delete mode,
            // submitCheckModel may already have called finish by this point.
            actionLayout.setVisibility(View.GONE);
            resetText.setVisibility(View.GONE);
            loadingIcon.setVisibility(View.VISIBLE);
            passkeyIcon.setImageResource(DrawableRes.imgPasskeyVerify);
            titleText.setText(StringRes.verifying);
            subtitleText.setText(StringRes.verifying);
        } else {
            if (checkModel != null && System.currentTimeMillis() < expiredTime) {
                submitCheckModel(checkModel);
            } else {
                // Sends the stored server-returned codes. When TOTP is off, "" is sent instead of
                // the placeholder set in onCreate.
                PasskeyService.getInstance().checkFidoResult(emailCode, totpEnabled ? totpCode : "", new RequestCallback<PassKeyCheckModel>() {

                    @Override
                    public void onError(DravadexException dravadexException) {
                        ToastHelper.showError(dravadexException.errorMsg);
                        // Every error shows a toast, but only errorCode 200112 also redraws the
                        // bind state.
                        if (dravadexException.errorCode == 200112) {
                            showUnboundState();
                        }
                    }

                    @Override
                    public void onSuccess(PassKeyCheckModel passKeyCheckModel) {
                        checkModel = passKeyCheckModel;
                        expiredTime = passKeyCheckModel.getExpiredTime();
                        submitCheckModel(checkModel);
                    }
                });
            }
        }
    }

    /**
     * Uses a check result's token: unbind mode deletes deletePasskeyId and closes on success,
     * otherwise it opens PasskeyActivity and closes this screen. An unbind error here only shows a
     * message and keeps the screen open for another try.
     */
    public final void submitCheckModel(PassKeyCheckModel passKeyCheckModel) {
        if (isDelete) {
            PasskeyService.getInstance().unbindKey(passKeyCheckModel.getToken(), deletePasskeyId, new RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ToastHelper.showInfoResId(StringRes.deleteSuccess);
                    finish();
                }

                @Override
                public void onError(DravadexException dravadexException) {
                    ToastHelper.showInfo(dravadexException.errorMsg);
                }
            });
        } else {
            // Passes hasCredentials along so the next screen knows which path produced the token.
            PasskeyActivity.launch(PasskeyCreateActivity.this, hasCredentials, passKeyCheckModel.getToken());
            finish();
        }
    }

    /**
     * Same token handling as submitCheckModel but for the passkey-check path; here an unbind error
     * also closes the screen.
     */
    public final void handleVerifyToken(String token) {
        if (isDelete) {
            PasskeyService.getInstance().unbindKey(token, deletePasskeyId, new RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    ToastHelper.showInfoResId(StringRes.deleteSuccess);
                    finish();
                }

                @Override
                public void onError(DravadexException dravadexException) {
                    ToastHelper.showInfo(dravadexException.errorMsg);
                    finish();
                }
            });
        } else {
            PasskeyActivity.launch(PasskeyCreateActivity.this, hasCredentials, token);
            finish();
        }
    }

    /**
     * Prompts for the authenticator code; the dialog's resend hook does nothing here.
     */
    private void showVerifyDialog(View view) {
        VerificationDialog verificationDialog = VerificationDialog.createDefaultDialog(this, UserManagerProvider.getInstance().getUserStateInfo().email, new VerificationDialog.VerifyListener() {
            @Override
            public void requestCode(DialogAction action) {
            }

            @Override
            public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
                DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
            }

            @Override
            public void verifySingle(VerificationDialog sender, String code) {
                sender.dismiss();
                // The scene name "PasskeyBind" matches the one used for the email code, so both
                // codes are checked for the same operation.
                PasskeyService.getInstance().verifyOtp(code, "PasskeyBind", new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Stores the server's reply, not the typed code; updateBindState then
                        // marks the row and may enable the action.
                        totpCode = s;
                        updateBindState();
                    }

                    @Override
                    public void onError(DravadexException e) {
                        ToastHelper.showError(e.errorMsg);
                    }
                });
            }
        });
        verificationDialog.setToggleVisible(false);
        verificationDialog.setMessage(getString(StringRes.verifyCodeMessage));
        verificationDialog.show();
    }

    /**
     * Sends an email code first and opens the entry dialog only after the send succeeds.
     */
    private void onBindClick(View view) {
        // Disabled while the send is in flight so repeated taps cannot queue several emails; both
        // callbacks enable it again.
        bindItem.setEnabled(false);
        UserManagerProvider.getInstance().sendMailCode("PasskeyBind", "", "", new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                bindItem.setEnabled(true);
                VerificationDialog verificationDialog = VerificationDialog.createSmsDialog(PasskeyCreateActivity.this, UserManagerProvider.getInstance().getUserStateInfo().email, new VerificationDialog.VerifyListener() {
                    @Override
                    public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
                        DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
                    }

                    @Override
                    public void requestCode(final DialogAction action) {
                        showLoadingDialog();
                        // A resend calls action.onSuccess only after the send succeeds. On failure
                        // the dialog state is left unchanged.
                        UserManagerProvider.getInstance().sendMailCode("PasskeyBind", "", "", new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String message) {
                                getLogger().debug("requestSendEmailCode success");
                                dismissLoadingDialog();
                                action.onSuccess();
                            }

                            @Override
                            public void onError(DravadexException e) {
                                getLogger().errorMessage("requestSendEmailCode error: %s", e);
                                dismissLoadingDialog();
                                DravadexSnackbar.showError(e.errorMsg);
                            }
                        });
                    }

                    @Override
                    public void verifySingle(VerificationDialog dialog, String code) {
                        dialog.dismiss();
                        // Checks the typed email code; the dialog is dismissed before the result
                        // arrives, so a wrong code means tapping the row again to send a new code.
                        PasskeyService.getInstance().verifyMailCode(code, "PasskeyBind", new RequestCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                // A blank reply is ignored without a message, so emailCode stays
                                // unset and the action stays disabled.
                                if (StringUtils.isBlank(s)) {
                                    return;
                                }
                                emailCode = s;
                                updateBindState();
                            }

                            @Override
                            public void onError(DravadexException e) {
                                ToastHelper.showError(e.errorMsg);
                            }
                        });
                    }
                });
                verificationDialog.setToggleVisible(false);
                verificationDialog.setMessage(getString(StringRes.verifyCodeMessage));
                verificationDialog.show();
            }

            @Override
            public void onError(DravadexException e) {
                bindItem.setEnabled(true);
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    /**
     * Shows the bind screen after a passkey failure or server rejection. Both rows get their
     * default icons and arrows back, and the action button is turned off. The stored codes are not
     * cleared.
     */
    public final void showUnboundState() {
        totpItem.setLeftIc(DrawableRes.icTotp);
        totpItem.setTrailingIconVisible(true);
        bindItem.setLeftIc(DrawableRes.icEmail);
        bindItem.setTrailingIconVisible(true);
        // The button is disabled even though it takes the enabled background and text color;
        // updateBindState turns it back on.
        actionButton.setEnabled(false);
        actionButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.bgButton));
        actionButton.setTextColor(ContextCompat.getColor(this, ColorRes.textPrimary));
        actionLayout.setVisibility(View.VISIBLE);
        resetText.setVisibility(View.VISIBLE);
        passkeyIcon.setImageResource(DrawableRes.imgPasskeyBind);
        titleText.setText(StringRes.bindTitle);
        subtitleText.setText(StringRes.bindSubtitle);
    }

    /**
     * Marks each row whose code is present and enables the action only when both are non-blank.
     * Example: with TOTP off, totpCode is "otp", so one successful email check enables the button.
     */
    public final void updateBindState() {
        if (!StringUtils.isBlank(totpCode)) {
            totpItem.setLeftIc(DrawableRes.icChecked);
            totpItem.setTrailingIconVisible(false);
        }
        if (!StringUtils.isBlank(emailCode)) {
            bindItem.setLeftIc(DrawableRes.icChecked);
            bindItem.setTrailingIconVisible(false);
        }
        // Both the layout that carries the click listener and the inner button are enabled,
        // because other paths disable them separately.
        if (!StringUtils.isBlank(totpCode) && !StringUtils.isBlank(emailCode)) {
            actionButton.setEnabled(true);
            actionButton.setBackground(ContextCompat.getDrawable(this, DrawableRes.bgButton));
            actionButton.setTextColor(ContextCompat.getColor(this, ColorRes.textPrimary));
            actionLayout.setBackground(ContextCompat.getDrawable(this, DrawableRes.bgButton));
            actionLayout.setEnabled(true);
        }
    }
}
