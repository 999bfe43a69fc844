/*
 * Base activity that places every content view inside a FitWindowFrameLayout configured from
 * WindowOptions, logs lifecycle calls when logging is enabled, and passes runtime permission
 * results to a single callback. onCreate calls the configureWindow hook, so subclasses can set
 * options, and then setupWindow builds the layout and installs it as the real content. The
 * setContentView overrides add views into that layout, so they work only after super.onCreate has
 * run. Permission requests use request code 10001 and keep their callback until the matching
 * result arrives.
 */
package com.dravadex.pro.runtime.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.permission.PermissionCallback;
import app.permission.PermissionUtils;

import app.util.AppConfig;

import base.Colors;
import base.ViewIds;

import logging.AppLog;
import logging.Logger;

import compat.ColorUtil;

import ui.FrameTracer;

import com.dravadex.pro.runtime.fitwindow.FitWindowFrameLayout;
import com.dravadex.pro.runtime.fitwindow.InsetRectProvider;

import java.util.Arrays;
import java.util.List;

public class DravadexActivity extends AppCompatActivity {
    /**
     * Read once when the class loads, so changing AppLog later does not affect these lifecycle
     * logs.
     */
    public static boolean logEnabled = AppLog.isEnabled();
    /**
     * configureWindow changes this object before setupWindow reads it, so options set after
     * onCreate do not reach the layout that was already built.
     */
    public final WindowOptions windowOptions = new WindowOptions();

    public FitWindowFrameLayout fitWindowLayout;
    public View contentView;
    public PermissionCallback permissionCallback;

    /**
     * True from onResume until onStop, and onPause does not clear it.
     */
    public boolean resumed;

    public static View getContentViewOf(DravadexActivity activity) {
        return activity.contentView;
    }

    public final FitWindowFrameLayout getFitWindowLayout() {
        return fitWindowLayout;
    }

    public final WindowOptions getWindowOptions() {
        return windowOptions;
    }

    public final Logger getLogger() {
        return AppLog.withTag(getClass().getSimpleName());
    }

    /**
     * Hook called once in onCreate before the layout is built. It is empty here, so a subclass
     * overrides it to set options.
     */
    public void configureWindow(WindowOptions windowOptions) {

    }

    public final void setupWindow() {
        fitWindowLayout = new FitWindowFrameLayout(this, windowOptions);
        fitWindowLayout.setId(ViewIds.fitWindowLayout);
        // When the layout reports insets, the content's top margin is set to the top inset so the
        // content sits below it. Nothing happens if no content view has been set yet.
        fitWindowLayout.setOnWindowFitListener(new InsetRectProvider.WindowFitListener() {
            @Override
            public void onWindowFit(Rect insetRect) {
                if (getContentViewOf(DravadexActivity.this) != null) {
                    // The cast holds because FrameLayout converts the plain params given in
                    // setContentView into its own params type.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getContentViewOf(DravadexActivity.this).getLayoutParams();
                    lp.topMargin = insetRect.top;
                    getContentViewOf(DravadexActivity.this).setLayoutParams(lp);
                }
            }
        });

        // An explicit backgroundColor wins, otherwise the themed window background colour is used.
        // useThemeBackground is not read here.
        if (windowOptions.backgroundColor != null) {
            fitWindowLayout.setBackgroundColor(windowOptions.backgroundColor);
        } else {
            fitWindowLayout.setBackgroundColor(ColorUtil.getColor(this, Colors.windowBackground));
        }

        // super.setContentView is needed because this class's own overrides would try to add the
        // layout into itself.
        super.setContentView(fitWindowLayout);
    }

    public final void requestPermissionsFor(PermissionCallback callback, List<String> permissions) {
        // Returns silently, without ever calling the callback, when checks are disabled or an
        // argument is null. Only one callback is held, so a second request before a result
        // replaces the first.
        if (!AppConfig.permissionCheckEnabled || callback == null || permissions == null) {
            return;
        }

        AppLog.withTag("AppPermissions").debug("activity requestPermissions: %s", permissions.toString());

        String[] permissionArray = permissions.toArray(new String[permissions.size()]);
        permissionCallback = callback;
        requestPermissions(permissionArray, 10001);
    }

    public final void onImmersiveChanged(boolean immersive) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (logEnabled) {
            getLogger().debug("onCreate");
        }
        configureWindow(windowOptions);
        setupWindow();
        new FrameTracer(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logEnabled) {
            getLogger().debug("onDestroy");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (logEnabled) {
            getLogger().debug("onNewIntent");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (logEnabled) {
            getLogger().debug("onPause");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10001) {
            AppLog.withTag("AppPermissions").debug("onRequestPermissionsResult, permissions=%s, grantResults=%s",
                Arrays.toString(permissions), Arrays.toString(grantResults));

            // The callback is cleared before it is called, so a callback that requests again
            // registers a fresh one.
            PermissionCallback callback = permissionCallback;
            permissionCallback = null;

            List<String> granted = PermissionUtils.getGranted(permissions, grantResults);
            // An empty permissions array means the request was interrupted, so it is not all granted.
            if (permissions.length > 0 && granted.size() == permissions.length) {
                if (callback != null) {
                    callback.onAllGranted();
                }
                return;
            }

            // The callback gets the denied list and whether any of those permissions is
            // permanently denied.
            List<String> denied = PermissionUtils.getDenied(permissions, grantResults);
            if (callback != null) {
                callback.onResult(denied, PermissionUtils.anyPermanentlyDenied(this, denied));
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (logEnabled) {
            getLogger().debug("onRestart");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (logEnabled) {
            getLogger().debug("onResume");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (logEnabled) {
            getLogger().debug("onStart");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (logEnabled) {
            getLogger().debug("onStop");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated against fitWindowLayout for its params but not attached, then
        // goes through setContentView(View).
        setContentView(LayoutInflater.from(this).inflate(layoutResID, fitWindowLayout, false));
    }

    @Override
    public void setContentView(View view) {
        // Each call adds another child without removing earlier ones, and contentView points at
        // the latest child. fitWindowLayout must already exist.
        this.contentView = view;
        fitWindowLayout.addView(view, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    public final class WindowOptions {
        public boolean translucent;

        public boolean fullScreen;

        public boolean lightStatusBar;

        public Integer statusBarColor;
        public Integer backgroundColor;

        public boolean useThemeStatusBar;
        public boolean useThemeBackground;

        /**
         * Translucent counts as full screen.
         */
        public boolean isFullScreen() {
            return translucent || fullScreen;
        }

        public boolean isLightStatusBar() {
            // Full screen also forces a light status bar.
            return lightStatusBar || fullScreen;
        }

        /**
         * Both setters turn off the matching theme flag and return this object, so calls can be
         * chained.
         */
        public DravadexActivity.WindowOptions setStatusBarColor(int color) {
            statusBarColor = color;
            useThemeStatusBar = false;
            return this;
        }

        public DravadexActivity.WindowOptions setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            this.useThemeBackground = false;
            return this;
        }
    }
}
