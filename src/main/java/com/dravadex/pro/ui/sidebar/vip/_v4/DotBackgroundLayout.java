/*
 * Relative layout whose background, set once at construction, is a dot pattern drawn over a solid
 * color.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import resources.Colors;
import app.util.DisplayUtils;
import app.vip2.DotPatternDrawable;

public class DotBackgroundLayout extends RelativeLayout {

    public DotBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public final void applyBackground() {
        int bgColor = getContext().getColor(Colors.dot_background);

        int dotRadius = DisplayUtils.dpToPx(1.5f);
        // Spacing is four times the dot radius, so a 3px radius gives a spacing of 12px.
        int spacing = dotRadius * 4;

        setBackground(new DotPatternDrawable(bgColor, dotRadius, spacing));
    }
}
