/*
 * Confirms a login requested by scanning a QR code. The screen shows the location, address and
 * device strings from the launch intent, and on confirmation it sends the scanned code to
 * MessageManager.confirmQrScan. A successful reply shows a success toast and closes the screen. An
 * error shows the server message and leaves the screen open, so the user can confirm again or
 * cancel.
 */
package com.dravadex.pro.ui.login_sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.RequestCallback;
import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;
import ui2.ToastHelper;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;

public class ScanLoginActivity extends BaseActivity {

    public Button confirmButton;
    public TextView locationText, addressText, deviceText, cancelText;
    public String code;

    private void initViews() {
        locationText = findViewById(ResourceIds.tv_location);
        addressText = findViewById(ResourceIds.tv_address);
        deviceText = findViewById(ResourceIds.tv_device);
        confirmButton = findViewById(ResourceIds.btn_confirm);
        cancelText = findViewById(ResourceIds.tv_cancel);
        // Extras are read with the keys written by launch, and any missing extra yields null. The
        // code is kept in a field so the confirm button can send it later.
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelText.setOnClickListener(this::onCancelClicked);
        locationText.setText(intent.getStringExtra("locationIp"));
        addressText.setText(intent.getStringExtra("addressIp"));
        deviceText.setText(intent.getStringExtra("device"));
    }

    private void onConfirmClicked(View v) {
        confirmLogin(code);
    }

    private void onCancelClicked(View v) {
        finish();
    }

    public static void launch(Context context, String code, String locationIp, String addressIp, String device) {
        Intent intent = new Intent(context, ScanLoginActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("locationIp", locationIp);
        intent.putExtra("addressIp", addressIp);
        intent.putExtra("device", device);
        context.startActivity(intent);
    }

    public final void confirmLogin(String code) {
        showLoadingDialog();
        // The loading dialog opened above is dismissed on both outcomes before any toast appears,
        // so repeated confirm attempts each get their own dialog.
        MessageManager.getInstance().confirmQrScan(code, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(String response) {
                dismissLoadingDialog();
                ToastHelper.showInfoResId(Strings.login_success);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_scan_login);
        initViews();
    }
}
