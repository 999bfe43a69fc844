/*
 * Shows the user's daily and monthly withdrawal limits and lets the user set new ones. onCreate
 * loads the current configuration to fill the range and usage labels. Confirming checks the two
 * amounts and opens a VerificationDialog; its WithdrawConfirmListener sends them with the entered
 * code, and WithdrawResultCallback closes this screen on success. Both inputs get the same
 * DecimalInputFilter, built with the argument 2.
 */
package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.RequestCallback;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.StringUtils;

import widget.DecimalInputFilter;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.WithdrawalSetEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.VerificationDialog;

import ui2.DravadexSnackbar;

public class ChangeLimitActivity extends BaseActivity {

    public TextView dailyLimitText;
    public TextView dailyUsedText;
    public EditText dailyLimitInput;
    public TextView monthlyLimitText;
    public TextView monthlyUsedText;
    public EditText monthlyLimitInput;
    public Button confirmButton;
    public TextView titleText;
    public TextView subtitleText;
    public Button saveButton;
    public TextView helpText;

    private void initViews() {
        dailyUsedText = findViewById(ResourceIds.Wn);
        dailyLimitInput = findViewById(ResourceIds.R3);
        dailyLimitText = findViewById(ResourceIds.Un);
        monthlyUsedText = findViewById(ResourceIds.uq);
        monthlyLimitInput = findViewById(ResourceIds.W3);
        monthlyLimitText = findViewById(ResourceIds.sq);
        confirmButton = findViewById(ResourceIds.t0);
        titleText = findViewById(ResourceIds.X5);
        subtitleText = findViewById(ResourceIds.W5);
        saveButton = findViewById(ResourceIds.Vk);
        helpText = findViewById(ResourceIds.Ap);
        dailyLimitInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        monthlyLimitInput.setFilters(new InputFilter[]{new DecimalInputFilter(2)});
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        validateAndConfirm();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeLimitActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.l0);
        initViews();
        // Runs after initViews because the response is written into the label views found there.
        loadWithdrawalSettings();
    }

    private void loadWithdrawalSettings() {
        showLoadingDialog();
        UserSettingManager.getInstance().getWithdrawalConfig(new RequestCallback<WithdrawalSetEntity>() {
            @Override
            public void onError(DravadexException exception) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(WithdrawalSetEntity config) {
                dismissLoadingDialog();
                // Negative amounts mean no limit
                String dailyLimit = config.getDailyWithdrawAmount() < 0 ? "∞" : String.valueOf(config.getDailyWithdrawAmount());
                String monthlyLimit = config.getMonthlyWithdrawAmount() < 0 ? "∞" : String.valueOf(config.getMonthlyWithdrawAmount());
                // The maximum values follow the same negative-means-unlimited rule, so a negative
                // daily maximum is shown as the range "0 - ∞".
                String dailyLimitInfo = StringUtils.formatResource(StringIds.U6, "0 - " + (config.getDailyMaxAmount() < 0 ? "∞" : config.getDailyMaxAmount()));
                String monthlyLimitInfo = StringUtils.formatResource(StringIds.U6, "0 - " + (config.getMonthlyMaxAmount() < 0 ? "∞" : config.getMonthlyMaxAmount()));

                dailyLimitText.setText(dailyLimitInfo);
                monthlyLimitText.setText(monthlyLimitInfo);
                // Shows the amount used over the current limit as used/limit, with ∞ on the right
                // when the limit is negative.
                dailyUsedText.setText(StringUtils.formatResource(StringIds.X6, config.getDailyUsedAmount() + "/" + dailyLimit));
                monthlyUsedText.setText(StringUtils.formatResource(StringIds.X6, config.getMonthlyUsedAmount() + "/" + monthlyLimit));
            }
        });
    }

    public final void validateAndConfirm() {
        // Both strings pass through replaceCommaWithDot before the checks, and these same strings
        // are the ones later submitted.
        String dailyLimit = StringUtils.replaceCommaWithDot(dailyLimitInput.getText().toString());
        String monthlyLimit = StringUtils.replaceCommaWithDot(monthlyLimitInput.getText().toString());

        // Both fields must be filled in and the daily amount must not exceed the monthly one; each
        // side goes through parseDoubleOr with 0.0 as its fallback argument. Example: daily 500
        // with monthly 300 shows the error, while 300 with 300 passes.
        if (!TextUtils.isEmpty(dailyLimit) && !TextUtils.isEmpty(monthlyLimit) &&
                !(StringUtils.parseDoubleOr(dailyLimit, 0.0) > StringUtils.parseDoubleOr(monthlyLimit, 0.0))) {
            // The listener holds the checked strings, so the submitted values are the ones from
            // this moment even if the fields change while the dialog is open.
            VerificationDialog dialog = VerificationDialog.createDefaultDialog(this, "", new WithdrawConfirmListener(this, dailyLimit, monthlyLimit));
            dialog.setMessage(getString(StringIds.Y2));
            dialog.setToggleVisible(false);
            dialog.show();
        } else {
            DravadexSnackbar.showErrorResId(StringIds.w6);
        }
    }
}
