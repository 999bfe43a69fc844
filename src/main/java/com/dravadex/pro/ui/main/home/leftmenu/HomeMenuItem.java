/*
 * A row view for the home side menu, declared in XML. The three-argument constructor inflates the
 * row layout into itself and finds the icon, title, right icon and extra container. It then styles
 * them from the HomeMenuItem attributes. Inflation must come first, because applyAttributes writes
 * to the views it finds.
 */
package com.dravadex.pro.ui.main.home.leftmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import compat.ColorUtil;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.StyleableRes;

public class HomeMenuItem extends FrameLayout {
    public ImageView iconView;
    public TextView titleView;
    public ImageView rightIconView;
    public LinearLayout extraContainer;

    public HomeMenuItem(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0.
        this(context, attrs, 0);
    }

    /**
     * Subclasses that override getLayoutResId must keep the same view ids, or the lookups here
     * return null and applyAttributes fails.
     */
    public final void inflateLayout(Context context) {
        inflate(context, getLayoutResId(), this);
        iconView = findViewById(ResourceIds.iv_icon);
        titleView = findViewById(ResourceIds.tv_title);
        rightIconView = findViewById(ResourceIds.iv_right);
        extraContainer = findViewById(ResourceIds.ll_extra);
    }

    public int getLayoutResId() {
        return ResourceIdsB.layout_home_menu_item;
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.HomeMenuItem);

        String title = ta.getString(StyleableRes.HomeMenuItem_title);
        // The title colour defaults to ColorRes.menu_item_title.
        int titleColor =
                ta.getColor(
                        StyleableRes.HomeMenuItem_titleColor,
                        ColorUtil.getColor(context, ColorRes.menu_item_title)
                );
        // The size defaults to 14 and goes to setTextSize(float), which treats it as sp.
        float titleSize = ta.getFloat(StyleableRes.HomeMenuItem_titleSize, 14.0f);

        titleView.setTextSize(titleSize);
        titleView.setText(title);
        titleView.setTextColor(titleColor);

        // A missing leftIcon attribute reads as 0, which hides the icon rather than loading a
        // resource.
        int leftIcon = ta.getResourceId(StyleableRes.HomeMenuItem_leftIcon, 0);
        if (leftIcon != 0) {
            iconView.setImageResource(leftIcon);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }

        int rightIcon = ta.getResourceId(StyleableRes.HomeMenuItem_rightIcon, 0);
        // The TypedArray is recycled after the last read; nothing may be read from it below this
        // point.
        ta.recycle();
        if (rightIcon != 0) {
            rightIconView.setImageResource(rightIcon);
            rightIconView.setVisibility(VISIBLE);
        } else {
            rightIconView.setVisibility(GONE);
        }
    }

    // Public API methods

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightIconView.setOnClickListener(listener);
    }

    /**
     * This sets the image but not the visibility, so an icon hidden because rightIcon was missing
     * stays GONE.
     */
    public void setRightIcon(int res) {
        rightIconView.setImageResource(res);
    }

    public HomeMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        inflateLayout(context);
        applyAttributes(context, attrs);
    }
}
