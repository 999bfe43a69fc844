/*
 * Shows a live camera barcode scanner and lets a CaptureManager run the decoding, passing each
 * lifecycle step on to it. onCreate must set the camera settings on the view before the manager is
 * built, because the manager is created around that view.
 */
package com.dravadex.pro.ui.setting.account;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

public class CaptureActivity extends AppCompatActivity {

    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.a2);
        barcodeView = findViewById(ResourceIds.wx);
        // Continuous autofocus and automatic torch are set before the CaptureManager takes over
        // the view.
        CameraSettings cameraSettings = new CameraSettings();
        cameraSettings.setFocusMode(CameraSettings.FocusMode.CONTINUOUS);
        cameraSettings.setAutoTorchEnabled(true);
        cameraSettings.setAutoFocusEnabled(true);
        cameraSettings.setContinuousFocusEnabled(true);
        barcodeView.setCameraSettings(cameraSettings);
        captureManager = new CaptureManager(this, barcodeView);
        // Reads scan options from the launching intent and restores any saved state; decode() then
        // starts scanning.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super so the manager releases its resources as the activity goes away.
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance to consume a key, and only keys it does not
        // handle reach the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
