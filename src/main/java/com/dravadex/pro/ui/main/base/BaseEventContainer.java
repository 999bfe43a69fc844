/*
 * Watches every touch passing through this frame layout and, only in non-release builds, opens the
 * debug selector after a long, still press. The down handler stores the press time and position in
 * public fields, and the up handler compares against them before normal dispatch continues.
 */
package com.dravadex.pro.ui.main.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dravadex.pro.ui.debug.DebugSelectActivity;

import logging.AppLog;

import app.util.AppConfig;

/**
 * Container that opens the debug selector after a long press without movement
 * (only when not a release build).
 */
public class BaseEventContainer extends FrameLayout {

    /**
     * Starts at -100 so that an up event with no recorded down is measured from a point far from
     * any real touch.
     */
    public float downX = -100;
    public float downY = -100;
    public long downTime = 0;

    public BaseEventContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        AppLog.debug(this.getClass() + ": dispatchTouchEvent " + ev.getAction());
        if (!AppConfig.isRelease()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    long time = System.currentTimeMillis() - downTime;
                    float dX = Math.abs(ev.getX() - downX);
                    float dY = Math.abs(ev.getY() - downY);
                    // Example: a down at (50, 50) and an up at (60, 55) after 2000 ms give dX 10
                    // and dY 5, so the selector opens. The up is then consumed and never reaches
                    // the children.
                    if (time > 1800 && dX < 20 && dY < 20) {
                        DebugSelectActivity.launch(getContext());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
