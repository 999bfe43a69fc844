/*
 * Verification page for the actions picked by the type extra. onCreate reads type, codeType and
 * operation from the intent that start() builds, then initViews hides the input set codeType
 * leaves out. Unless codeType is 2, initViews asks UserManagerProvider for a mail code; on success
 * it starts a one-second countdown that locks the send-code view. Two text watchers copy each
 * input into firstInput/secondInput and restyle the submit button. On confirm, onConfirmClick
 * checks the inputs codeType requires, then sends them to UserSettingManager with
 * LoginRedirectCallback for type 7 or WhiteListCallback for types 4 to 6.
 */
package com.dravadex.pro.ui.setting.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import compat.ColorUtil;
import ui2.DravadexSnackbar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安全验证页面
 */
public class SecurityCheckActivity extends BaseActivity {

    /**
     * These keys are written by start() and read back in onCreate, so both sides must use the same
     * constants.
     */
    public static final String KEY_CHOOSE_TYPE = "type";
    public static final String KEY_CODE_TYPE = "codeType";
    public static final String KEY_OPERATION = "operation";

    public TextView titleView;
    public EditText firstEdit;
    public TextView submitButton;
    //邮箱验证码
    public TextView phoneCodeLabel;
    public TextView emailCodeLabel;
    public EditText secondEdit;
    public LinearLayout phoneContainer;
    public int type, codeType;
    /**
     * These hold the last text of each input so that either watcher can check both lengths. They
     * start as empty strings, so the length checks never see null.
     */
    public String firstInput = "";
    public String secondInput = "";
    public boolean operation;
    /**
     * The timer exists only after a mail code was sent successfully. onDestroy cancels it and
     * clears the reference.
     */
    public Timer timer;
    public int countdown;
    /**
     * This is set to this in onCreate before initViews, because the request callback, the timer
     * task and updateConfirmButton all reach the activity through it.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activity_security_check);
        activity = this;
        Intent intent = getIntent();
        // If an extra is missing, the defaults are type 4, codeType 1 and operation true.
        type = intent.getIntExtra(KEY_CHOOSE_TYPE, 4);
        codeType = intent.getIntExtra(KEY_CODE_TYPE, 1);
        operation = intent.getBooleanExtra(KEY_OPERATION, true);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this cancel, the timer thread would keep posting ticks to a finished activity.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        titleView = findViewById(ResourceIds.tv_send_code);
        firstEdit = findViewById(ResourceIds.et_first_code);
        submitButton = findViewById(ResourceIds.tv_confirm);
        phoneCodeLabel = findViewById(ResourceIds.tv_first_code_label);
        emailCodeLabel = findViewById(ResourceIds.tv_second_code_label);
        secondEdit = findViewById(ResourceIds.et_second_code);
        phoneContainer = findViewById(ResourceIds.ll_send_code);

        // codeType 1 hides the second code input and codeType 2 hides the first code row. Any
        // other value keeps both inputs visible.
        if (codeType == 1) {
            emailCodeLabel.setVisibility(View.GONE);
            secondEdit.setVisibility(View.GONE);
        } else if (codeType == 2) {
            phoneCodeLabel.setVisibility(View.GONE);
            phoneContainer.setVisibility(View.GONE);
        }

        // For codeType 2 no code is requested and no countdown starts, so titleView keeps its
        // layout state.
        if (codeType != 2) {
            showLoadingDialog();
            String scene = "";
            // Only types 4 to 7 choose a named scene; any other type keeps the initial value.
            if (type == 4) {
                scene = "WithdrawSecurityWhitelist";
            } else if (type == 5) {
                scene = "WithdrawSecurityAddressBook";
            } else if (type == 6) {
                scene = "WithdrawSecurityNewAddress";
            } else if (type == 7) {
                scene = "OtpUnbind";
            }

            UserManagerProvider.getInstance().sendMailCode(
                    scene, "", "",
                    new RequestCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            getLogger().debug("requestSendEmailCode success");
                            dismissLoadingDialog();
                            // The request can finish after the page is closed. A timer created at
                            // that point would never be cancelled, because onDestroy has already
                            // run.
                            if (activity.isDestroyed()) {
                                return;
                            }
                            timer = new Timer();
                            countdown = 60;
                            // The first tick runs after 10 ms and each later one every 1000 ms.
                            // Because countdown-- is a post-decrement, the label shows (60s), then
                            // (59s) and so on down to (1s). On the 61st tick countdown is 0 and
                            // the view is re-enabled.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(() -> {
                                        // Once countdown is 0 the timer is not stopped. Each later
                                        // tick applies the enabled style again until onDestroy
                                        // cancels the timer.
                                        if (countdown <= 0) {
                                            titleView.setText(ResourceIds2.send_code);
                                            titleView.setEnabled(true);
                                            titleView.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_enabled));
                                            titleView.setTextColor(ColorUtil.getColor(activity, ColorRes.send_code_enabled));
                                        } else {
                                            titleView.setEnabled(false);
                                            titleView.setText(getText(ResourceIds2.send_code)
                                                    + "(" + countdown-- + "s)");
                                            titleView.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_disabled));
                                            titleView.setTextColor(ColorUtil.getColor(activity, ColorRes.button_text_disabled));
                                        }
                                    });
                                }
                            }, 10, 1000);
                        }

                        @Override
                        public void onError(DravadexException error) {
                            getLogger().errorMessage("requestSendEmailCode error: %s", error);
                            dismissLoadingDialog();
                            DravadexSnackbar.showError(error.errorMsg);
                        }
                    });
        }

        // Both watchers call updateConfirmButton after each edit, passing the two stored texts.
        // That method only restyles the button; clicks always reach onConfirmClick.
        submitButton.setOnClickListener(this::onConfirmClick);

        firstEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field must be updated before the call, because the other watcher reads it as
                // its partner value.
                firstInput = s.toString();
                updateConfirmButton(firstInput, secondInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        secondEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                secondInput = s.toString();
                updateConfirmButton(firstInput, secondInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * This reads the inputs directly rather than the cached fields and checks them only for
     * emptiness, not for the 6-character length that the button styling uses. For codeType 1, an
     * empty first code is rejected while the second input is ignored. For codeType 2 the reverse
     * applies. Any other codeType needs both codes.
     */
    private void onConfirmClick(View v) {
        String firstCode = firstEdit.getText().toString();
        String secondCode = secondEdit.getText().toString();
        if (codeType == 1 && TextUtils.isEmpty(firstCode)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.first_code_empty);
            return;
        }
        if (codeType == 2 && TextUtils.isEmpty(secondCode)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.second_code_empty);
            return;
        }
        // Both codes are only required when both inputs are shown
        if (codeType != 1 && codeType != 2
                && (TextUtils.isEmpty(firstCode) || TextUtils.isEmpty(secondCode))) {
            DravadexSnackbar.showErrorResId(ResourceIds2.code_empty);
            return;
        }

        // Types outside 4 to 7 pass validation and then send nothing.
        if (type == 7) {
            // confirmUnbind takes the second code first and the first code second. switchWhiteList
            // takes them in the opposite order and also receives operation and type.
            UserSettingManager.getInstance().confirmUnbind(secondCode, firstCode, new LoginRedirectCallback(this));
        } else if (type == 4 || type == 5 || type == 6) {
            UserSettingManager.getInstance().switchWhiteList(firstCode, secondCode, operation, type, new WhiteListCallback(this));
        }
    }

    public static void start(Context context, int type, int codeType, boolean operation) {
        Intent intent = new Intent(context, SecurityCheckActivity.class);
        intent.putExtra(KEY_CHOOSE_TYPE, type);
        intent.putExtra(KEY_CODE_TYPE, codeType);
        intent.putExtra(KEY_OPERATION, operation);
        context.startActivity(intent);
    }

    /**
     * Each accepted case needs at least 6 characters. For example, with codeType 1, first text
     * "12345" falls through to the both-inputs branch and is styled disabled, while "123456" is
     * styled enabled. A short code under codeType 1 or 2 can never pass the last branch, because
     * that branch also needs the same code to be 6 long.
     */
    public final void updateConfirmButton(String firstInput, String secondInput) {
        if (codeType == 1 && firstInput.length() >= 6) {
            submitButton.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_enabled));
            submitButton.setTextColor(getColor(ColorRes.button_text_enabled));
        } else if (codeType == 2 && secondInput.length() >= 6) {
            submitButton.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_enabled));
            submitButton.setTextColor(getColor(ColorRes.button_text_enabled));
        } else if (firstInput.length() >= 6 && secondInput.length() >= 6) {
            submitButton.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_enabled));
            submitButton.setTextColor(getColor(ColorRes.button_text_enabled));
        } else {
            submitButton.setBackground(ColorUtil.getDrawable(activity, ResourceIdsA.bg_button_disabled));
            submitButton.setTextColor(getColor(ColorRes.button_text_disabled));
        }
    }

}
