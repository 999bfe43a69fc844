/*
 * A spacer whose height equals the bottom inset stored in InsetUtils, so layouts can reserve room
 * below content. Width follows the size of the parent's measure spec, whatever its mode.
 */
package com.dravadex.pro.runtime.fitwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravadex.pro.runtime.app.DravadexActivity;

import app.inset.InsetUtils;

public class NavigationInsetView extends FrameLayout {
    public NavigationInsetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationInsetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightMeasureSpec is ignored and children are never measured. The inset is read at
        // measure time, so the view shows a new value only after another measure pass.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getInsetBottom());
    }

    /**
     * Returns 0 when the hosting DravadexActivity is not full screen. Any other context always takes
     * the inset from InsetUtils.
     */
    private int getInsetBottom() {
        if (getContext() instanceof DravadexActivity) {
            DravadexActivity.WindowOptions windowOptions = ((DravadexActivity) getContext()).getWindowOptions();
            if (!windowOptions.isFullScreen()) {
                return 0;
            }
        }

        return InsetUtils.getBottomInset();
    }
}
