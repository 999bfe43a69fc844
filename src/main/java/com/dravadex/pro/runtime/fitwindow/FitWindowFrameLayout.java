/*
 * A root FrameLayout that takes system window insets and records them in insetRect. It publishes
 * the top and bottom values to InsetUtils and tells an optional listener, then lets the framework
 * apply whatever was not taken. Left, top and right are always consumed. The bottom is consumed
 * only when the window options report full screen; otherwise it stays in the Rect passed to the
 * superclass.
 */
package com.dravadex.pro.runtime.fitwindow;

import android.graphics.Rect;
import android.widget.FrameLayout;

import com.dravadex.pro.runtime.app.DravadexActivity;

import app.inset.InsetUtils;

import logging.AppLog;

public class FitWindowFrameLayout extends FrameLayout implements InsetRectProvider {
    public final DravadexActivity activity;
    public final DravadexActivity.WindowOptions insetsPolicy;
    public final Rect insetRect = new Rect();

    public WindowFitListener windowFitListener;

    public FitWindowFrameLayout(DravadexActivity activity, DravadexActivity.WindowOptions insetsPolicy) {
        super(activity);
        this.activity = activity;
        this.insetsPolicy = insetsPolicy;
        setFitsSystemWindows(true);
    }

    @Override
    public boolean fitSystemWindows(Rect insets) {
        //Pick the bottom if using full screen
        if (insets == null) {
            return false;
        }
        boolean isFullScreen = insetsPolicy.isFullScreen();

        //Left, top and right are always consumed
        insetRect.left = insets.left;
        insets.left = 0;

        insetRect.top = insets.top;
        insets.top = 0;

        insetRect.right = insets.right;
        insets.right = 0;

        // When not full screen, insetRect.bottom keeps its previous value (0 until a full-screen
        // pass sets it), and that value still goes to InsetUtils.
        if (isFullScreen) {
            insetRect.bottom = insets.bottom;
            insets.bottom = 0;
        }

        //Set the insets for everyone
        InsetUtils.setTopInset(insetRect.top);
        InsetUtils.setBottomInset(insetRect.bottom);

        if (windowFitListener != null) {
            windowFitListener.onWindowFit(insetRect);
        }

        // The Rect now holds only what was not consumed. For example, full-screen insets
        // (0,63,0,126) reach the superclass as (0,0,0,0).
        return super.fitSystemWindows(insets);
    }

    @Override
    public Rect getWindowInsetRect() {
        return insetRect;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Exceptions from child layout are logged and swallowed, so one failing child can leave
        // this pass incomplete without propagating.
        try {
            super.onLayout(changed, left, top, right, bottom);
        } catch (Exception e) {
            AppLog.withTag("FitWindowFrameLayout").error(e);
        }
    }

    public void setOnWindowFitListener(WindowFitListener listener) {
        this.windowFitListener = listener;
    }
}
