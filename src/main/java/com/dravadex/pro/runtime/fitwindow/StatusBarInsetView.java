/*
 * A spacer sized to the status bar. Its width comes from the parent's spec and its height from
 * InsetUtils' top inset for this view. Inside a DravadexActivity whose window options do not ask
 * for a light status bar, the height is 0.
 */
package com.dravadex.pro.runtime.fitwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravadex.pro.runtime.app.DravadexActivity;

import app.inset.InsetUtils;

public class StatusBarInsetView extends FrameLayout {
    public StatusBarInsetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusBarInsetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are never measured and heightMeasureSpec is ignored, so the height is exactly
        // the returned inset.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getInsetTop());
    }

    /**
     * Returns 0 only for a DravadexActivity whose status bar is not light. Any other context always
     * gets the top inset.
     */
    private int getInsetTop() {
        if (getContext() instanceof DravadexActivity
                && !((DravadexActivity) getContext()).getWindowOptions().isLightStatusBar()) {
            return 0;
        }
        return InsetUtils.getTopInsetForView(this);
    }
}
