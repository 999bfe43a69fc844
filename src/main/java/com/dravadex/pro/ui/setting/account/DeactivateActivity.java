/*
 * Closes the user's account after a reason and a verification code. The user picks one of three
 * reasons; the third takes free text. Either button then leads to deactivate. The deactivate
 * button calls it with canHold false. confirmText first runs checkAccountBalance and calls
 * deactivate(true) only when that succeeds. deactivate checks confirmEnabled and the reason, then
 * opens a VerificationDialog. With totp equal to 1 it uses the authenticator code. Otherwise it
 * sends an e-mail code first. submitWithVerification posts the closure with the reason and, on
 * success, restarts login.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.DialogAction;
import app.dialogs.DialogListenerUtils;

import alert.UserManagerProvider;

import app.callback.RequestCallback;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.view.VerificationDialog;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

public class DeactivateActivity extends BaseActivity {
    private TextView emailText, confirmText;

    private LinearLayout
            reasonOptionOne, reasonOptionTwo, reasonOptionThree;
    private ImageView reasonCheckOne, reasonCheckTwo, reasonCheckThree;

    private Button deactivateButton;

    /**
     * Null until a reason is chosen. Options one and two set it from string resources. Option
     * three sets it to "" and then follows the typed text. An empty or null value blocks
     * deactivate.
     */
    private String reason;

    private EditText reasonInput;

    /**
     * Starts true, so the deactivate button works before any balance check. After a failed check
     * both paths are blocked until a later check succeeds.
     */
    private boolean confirmEnabled = true;

    private void initViews() {
        emailText = findViewById(R.id.email_text);

        reasonOptionOne = findViewById(R.id.reason_one_view);
        reasonOptionTwo = findViewById(R.id.reason_two_view);
        reasonOptionThree = findViewById(R.id.reason_third_view);

        reasonCheckOne = findViewById(R.id.reason_one_check);
        reasonCheckTwo = findViewById(R.id.reason_two_check);
        reasonCheckThree = findViewById(R.id.reason_third_check);

        deactivateButton = findViewById(R.id.deactivate_button);
        // confirmText is bound to R.id.send_mail_code_text. Its click runs the balance check and
        // then deactivate(true).
        confirmText = findViewById(R.id.send_mail_code_text);

        reasonInput = findViewById(R.id.reason_input);

        emailText.setText(UserManagerProvider.getInstance().getUserStateInfo().email);

        reasonOptionOne.setOnClickListener(this::onReasonOneClick);
        reasonOptionTwo.setOnClickListener(this::onReasonTwoClick);
        reasonOptionThree.setOnClickListener(this::onReasonThreeClick);

        deactivateButton.setOnClickListener(this::onDeactivateClick);

        confirmText.setOnClickListener(this::onEmailCodeClick);
    }

    private void onReasonOneClick(View v) {
        reason = getString(com.dravadex.pro.R.string.deactivate_reason_one);
        reasonCheckOne.setImageResource(com.dravadex.pro.R.drawable.ic_checked);
        reasonCheckTwo.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);
        reasonCheckThree.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);

        // Hiding the input keeps its text. Example: type "moving", pick option one, then pick
        // option three again. reason is "" while the box still shows "moving", until the text is
        // edited.
        reasonInput.setVisibility(View.GONE);
    }

    private void onReasonTwoClick(View v) {
        reason = getString(com.dravadex.pro.R.string.deactivate_reason_two);

        reasonCheckOne.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);
        reasonCheckTwo.setImageResource(com.dravadex.pro.R.drawable.ic_checked);
        reasonCheckThree.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);

        reasonInput.setVisibility(View.GONE);
    }

    private void onReasonThreeClick(View v) {
        reason = "";

        reasonCheckOne.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);
        reasonCheckTwo.setImageResource(com.dravadex.pro.R.drawable.ic_uncheck);
        reasonCheckThree.setImageResource(com.dravadex.pro.R.drawable.ic_checked);

        reasonInput.setVisibility(View.VISIBLE);
        // Each click on option three adds another TextWatcher. They all write the same value to
        // reason.
        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // reason mirrors the whole text, so clearing the box empties reason and blocks
                // submission.
                reason = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onDeactivateClick(View v) {
        // false selects the deactivate_warn_1 message and is passed on as canHold to
        // confirmAccountClosure.
        deactivate(false);

    }

    private void onEmailCodeClick(View v) {
        // Only this path runs the balance check before the dialog.
        requestDeleteCode();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DeactivateActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deactivate);
        initViews();
    }

    private void deactivate(boolean canHold) {
        // This branch is reached only after checkAccountBalance has failed.
        if (!confirmEnabled) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.withdraw_balance_need);
            return;
        }

        if (TextUtils.isEmpty(reason)) {
            DravadexSnackbar.showErrorResId(com.dravadex.pro.R.string.select_reason);
            return;
        }

        // Without TOTP the closure is confirmed with an e-mail code
        if (UserManagerProvider.getInstance().getUserStateInfo().totp != 1) {
            showLoadingDialog();
            // The dialog opens only after this first send succeeds. Unlike ChangePasswordActivity,
            // the address argument here is empty.
            UserManagerProvider.getInstance().sendMailCode("DeleteAccount", "", "", new RequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    getLogger().debug("requestSendEmailCode success");
                    dismissLoadingDialog();
                    VerificationDialog dialog = VerificationDialog.createSmsDialog(DeactivateActivity.this,
                            UserManagerProvider.getInstance().getUserStateInfo().email,
                            new VerificationDialog.VerifyListener() {
                                @Override
                                public void requestCode(DialogAction action) {
                                    showLoadingDialog();
                                    UserManagerProvider.getInstance().sendMailCode("DeleteAccount", "", "", new RequestCallback<String>() {
                                        @Override
                                        public void onSuccess(String s) {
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
                                    // In e-mail mode the code goes in the code argument and totp
                                    // is empty. The TOTP branch swaps them.
                                    submitWithVerification(canHold, "", code, dialog);
                                }

                                @Override
                                public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
                                    // Pair input is delegated to DialogListenerUtils together with
                                    // this listener.
                                    DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
                                }
                            });
                    // Both branches configure the dialog the same way. canHold picks
                    // deactivate_warn_2 over deactivate_warn_1.
                    dialog.setToggleVisible(false);
                    if (canHold) {
                        dialog.setMessage(getString(R.string.deactivate_warn_2));
                    } else {
                        dialog.setMessage(getString(R.string.deactivate_warn_1));
                    }
                    dialog.show();
                }

                @Override
                public void onError(DravadexException e) {
                    getLogger().errorMessage("requestSendEmailCode error: %s", e);
                    dismissLoadingDialog();
                    DravadexSnackbar.showError(e.errorMsg);
                }
            });

        } else {
            VerificationDialog dialog = VerificationDialog.createDefaultDialog(DeactivateActivity.this,
                    UserManagerProvider.getInstance().getUserStateInfo().email,
                    new VerificationDialog.VerifyListener() {
                        @Override
                        public void requestCode(DialogAction action) {

                        }

                        @Override
                        public void verifySingle(VerificationDialog dialog, String code) {
                            submitWithVerification(canHold, code, "", dialog);
                        }

                        @Override
                        public void verifyPair(VerificationDialog dialog, String first, String second, boolean isExpanded) {
                            DialogListenerUtils.verifyPair(this, dialog, first, second, isExpanded);
                        }
                    });
            dialog.setToggleVisible(false);
            if (canHold) {
                dialog.setMessage(getString(R.string.deactivate_warn_2));
            } else {
                dialog.setMessage(getString(R.string.deactivate_warn_1));
            }
            dialog.show();
        }

    }

    private void submitWithVerification(boolean canHold, String totp, String code,
                                        VerificationDialog dialog) {
        // reason is read when the request is made, not when the dialog opened.
        UserSettingManager.getInstance().confirmAccountClosure(canHold, totp, code, reason, new RequestCallback<String>() {

            @Override
            public void onSuccess(String data) {
                // The dialog closes only on success. On error it stays open behind the toast, so
                // the user can enter another code.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastHelper.showInfoResId(com.dravadex.pro.R.string.re_login_hint);
                LoginActivity.restartLogin();
            }

            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    private void requestDeleteCode() {
        UserSettingManager.getInstance().checkAccountBalance(new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Set back to true so a successful recheck clears an earlier failure before
                // deactivate reads it.
                confirmEnabled = true;
                deactivate(true);
            }

            @Override
            public void onError(DravadexException e) {
                confirmEnabled = false;
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }
}
