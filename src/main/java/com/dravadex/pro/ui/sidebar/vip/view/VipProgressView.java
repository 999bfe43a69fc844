/*
 * Inflates a layout holding a disabled seek bar, a title, a subtitle and a container, and offers
 * chainable setters that fill those views. Progress arrives as a fraction and is scaled onto a 0
 * to 1000 step range before it reaches the seek bar. The bar is disabled, so it only displays a
 * value and never takes touches.
 */
package com.dravadex.pro.ui.sidebar.vip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import resources.LayoutIds;
import app.resources.ResourceIds;

import app.util.DisplayUtils;

public class VipProgressView extends FrameLayout {

    public SeekBar seekBar;
    public View container;
    public TextView titleView;
    public TextView subtitleView;

    /**
     * Scale for fractional progress: 0.25 becomes step 250.
     */
    public final int maxProgress = 1000;

    public VipProgressView(Context context) {
        super(context);
        init(context);
    }

    public VipProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must run before any setter, since each setter dereferences the views found here; both
     * constructors call it.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_vip_progress, this);

        seekBar = findViewById(ResourceIds.vip_progress_seek_bar);
        container = findViewById(ResourceIds.vip_progress_container);
        titleView = findViewById(ResourceIds.vip_progress_title);
        subtitleView = findViewById(ResourceIds.vip_progress_subtitle);

        seekBar.setEnabled(false);
    }

    public VipProgressView setTitles(String title, String subtitle) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        return this;
    }

    /**
     * Zero, negative and NaN inputs leave the bar at 0. Any positive fraction shows at least step
     * 10, so 0.004 (4 steps) is raised to 10 and a tiny value stays visible.
     */
    public VipProgressView setProgress(double progress) {
        int stepProgress = 0;

        if (progress > 0) {
            stepProgress = (int) (progress * maxProgress);

            // 最小进度为 10
            if (stepProgress < 10) {
                stepProgress = 10;
            }
        }

        seekBar.setProgress(stepProgress);

        return this;
    }

    public VipProgressView setStep(int step) {
        return this;
    }

    public VipProgressView setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Takes h in dp and converts it to pixels; the cast assumes the seek bar's parent is a
     * LinearLayout.
     */
    public void setBarHeight(int h) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
        lp.height = DisplayUtils.dpToPx(h);
        seekBar.setLayoutParams(lp);
    }
}
