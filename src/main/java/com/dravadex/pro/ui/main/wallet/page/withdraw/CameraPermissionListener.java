/*
 * Receives the camera permission outcome for the withdraw page: on full grant it opens the barcode
 * scanner through the activity's scan launcher with a custom capture screen, and otherwise it
 * shows a camera permission dialog.
 */
package com.dravadex.pro.ui.main.wallet.page.withdraw;

import com.journeyapps.barcodescanner.ScanOptions;

import com.dravadex.pro.ui.setting.account.CaptureActivity;

import app.permission.PermissionCallback;
import app.resources.ResourceIds2;
import app.ui.DialogUtils;

import java.util.List;

// Open the camera scan
public class CameraPermissionListener implements PermissionCallback {
    private final WithdrawActivity withdrawActivity;

    public CameraPermissionListener(WithdrawActivity withdrawActivity) {
        this.withdrawActivity = withdrawActivity;
    }

    /**
     * Neither argument is read, so the same dialog appears whatever doNotAskAgain says.
     */
    @Override
    public void onResult(List<String> permissions, boolean doNotAskAgain) {
        DialogUtils.showPermissionDialog(this.withdrawActivity, ResourceIds2.permission_name_camera, ResourceIds2.permission_hint_camera);
    }

    @Override
    public void onAllGranted() {
        ScanOptions options = new ScanOptions();
        options.setCaptureActivity(CaptureActivity.class);
        WithdrawActivity.getScanLauncher(this.withdrawActivity).launch(options);
    }
}
