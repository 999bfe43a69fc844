/*
 * Reports the outcome of the camera permission request: when every requested permission is granted
 * it opens the camera through UpdateProfileActivity, otherwise it shows a permission dialog.
 */
package com.dravadex.pro.ui.setting.account;

import com.dravadex.pro.R;

import app.permission.PermissionCallback;

import app.ui.DialogUtils;

import java.util.List;

public class CameraPermissionCallback implements PermissionCallback {
        public final UpdateProfileActivity activity;

        public CameraPermissionCallback(UpdateProfileActivity activity) {
            this.activity = activity;
        }

        /**
         * The dialog appears for any denial, whatever the deny list holds and whether or not
         * isAlwaysDeny is set.
         */
        @Override
        public void onResult(List<String> deny, boolean isAlwaysDeny) {
            DialogUtils.showPermissionDialog(activity, R.string.permission_title, R.string.camera_permission_message);
        }

        @Override
        public void onAllGranted() {
            UpdateProfileActivity.launchCameraStatic(activity);
        }
    }
