/*
 * Dialog header bar that inflates a title, an optional right icon, a divider and a background
 * view, then applies CommonBar XML attributes to them. The constructor inflates first and reads
 * attributes second, because applyAttributes writes into the child views that initViews finds. On
 * each measure it sets its own top padding to the window's top inset, unless it sits in a
 * non-full-screen DravadexActivity.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.inset.InsetUtils;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.StyleableRes;

import com.dravadex.pro.runtime.app.DravadexActivity;

import compat.ColorUtil;

public class CommonDlgBar extends FrameLayout {
    public TextView titleView;
    public ImageView rightImageView;
    public View dividerView;
    public View backgroundView;

    public CommonDlgBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int getInsetTop() {
        // A DravadexActivity that is not edge-to-edge already lays out below the status bar, so no
        // top padding is added. Any other context gets the view's top inset.
        if (getContext() instanceof DravadexActivity && !((DravadexActivity)getContext()).getWindowOptions().isFullScreen()) {
            return 0;
        }
        return InsetUtils.getTopInsetForView(this);
    }

    public CommonDlgBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initViews(context);
        applyAttributes(context, attrs, defStyleAttr);
    }

    /**
     * An attribute changes its view only when present: an empty title keeps the layout's text, a
     * zero right icon leaves the image view as the layout defines it, and a zero background keeps
     * the layout's background. The divider is always set and defaults to GONE.
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.CommonBar, defStyleAttr, 0);
        String title = a.getString(StyleableRes.CommonBar_title);
        int rightIcon = a.getResourceId(StyleableRes.CommonBar_rightIcon, 0);
        boolean showDivider = a.getBoolean(StyleableRes.CommonBar_showDivider, false);
        int backgroundResId = a.getResourceId(StyleableRes.CommonBar_barBackground, 0);
        // The TypedArray is recycled once every value has been copied into locals, before any view
        // is touched.
        a.recycle();

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (rightIcon != 0) {
            rightImageView.setImageDrawable(ColorUtil.getDrawable(getContext(), rightIcon));
            rightImageView.setVisibility(VISIBLE);
        }

        if (backgroundResId != 0) {
            backgroundView.setBackgroundResource(backgroundResId);
        }

        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_common_dlg_bar, this);

        titleView = findViewById(ResourceIds.title_text);
        rightImageView = findViewById(ResourceIds.right_image);
        dividerView = findViewById(ResourceIds.divider);
        backgroundView = findViewById(ResourceIds.background_view);
    }

    public View getDividerView() {
        return dividerView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is changed after super.onMeasure, so a new inset shows up in the next layout
        // pass. Left, right and bottom padding keep their values.
        setPadding(getPaddingLeft(), getInsetTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setImageViewColorFilter(int color) {
        // Tints the right image only.
        rightImageView.setColorFilter(color);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(getContext().getString(resId));
    }
}
