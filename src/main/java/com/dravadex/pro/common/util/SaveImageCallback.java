/*
 * Handles the storage-permission outcome for ImageShowActivity's save button: onAllGranted
 * downloads the activity's image URL through ImageDownloader, and onResult shows a permission
 * dialog.
 */
package com.dravadex.pro.common.util;

import app.permission.PermissionCallback;
import app.resources.ResourceIds2;
import app.ui.DialogUtils;
import app.ui.ImageDownloader;
import ui2.ToastHelper;

import java.util.List;

public class SaveImageCallback implements PermissionCallback {
    public final ImageShowActivity imageActivity;

    public SaveImageCallback(ImageShowActivity imageActivity){
        this.imageActivity = imageActivity;
    }

    @Override
    public void onResult(List<String> permissionList, boolean allGranted) {
        DialogUtils.showPermissionDialog(imageActivity, ResourceIds2.permissionDialogTitle,ResourceIds2.permissionDialogMessage);
    }

    @Override
    public void onAllGranted() {
        // Any exception from the download is caught and shown as a "save error" toast, so it never
        // reaches the activity.
        try {
            ImageDownloader.download(imageActivity,ImageShowActivity.getImageUrl(imageActivity));
        } catch (Exception e) {
            ToastHelper.showInfo("save error");
        }
    }

}
