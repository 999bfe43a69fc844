/*
 * A pull-to-refresh header for SmartRefreshLayout that pairs a looping Lottie animation with a
 * "Last updated" time line. It inflates the same view_refresh layout as the load-more footer. The
 * first onMoving call during a pull starts the animation. onFinish cancels the animation and
 * rewrites the time, which init also writes once at creation. Unlike the footer, it has no
 * no-more-data state and never hides its text view.
 */
package com.dravadex.pro.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.AnimationAssets;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import res.LayoutRes;
import app.resources.ResourceIds;

import java.util.Calendar;

import app.util.StringUtils;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class DravadexRefreshHeader extends LinearLayout implements RefreshHeader {
    // ==================== 成员变量 ====================
    public TextView timeText;
    /**
     * An endless Lottie loop, started in onMoving and stopped only in onFinish.
     */
    public LottieAnimationView animationView;

    /**
     * init runs right after super, so the child views exist before any refresh callback arrives.
     */
    public DravadexRefreshHeader( Context context,  AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState refreshState) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int fabHeight, int maxDragHeight) {
        // Repeated onMoving calls during one pull only start playback once, because playback is
        // skipped while the animation is already running.
        if(!animationView.isAnimating()){
            animationView.playAnimation();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // The layout keeps a FixedFront header in place in front of the content rather than moving
        // it with the drag.
        return SpinnerStyle.FixedFront;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int fabHeight, int maxDragHeight) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        return false;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Returning 0 asks the layout for no added delay before the header closes after the
        // refresh.
        animationView.cancelAnimation();
        updateTime();
        return 0;
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    // ==================== 辅助方法 ====================

    private String formatTwoDigits(int value) {
        // Pads with a leading zero and keeps the last two characters, so 5 becomes "05" and 14
        // becomes "14". This works for hour and minute values.
        return ("0" + value).substring(("0" + value).length() - 2);
    }

    // ==================== 初始化方法 ====================

    private void init(Context context) {
        // The layout must be inflated before the lookups. The repeat count keeps the animation
        // looping until onFinish cancels it.
        inflate(context, LayoutRes.view_refresh, this);
        animationView = findViewById(ResourceIds.lottie_view);
        timeText = findViewById(ResourceIds.tv_refresh);
        animationView.setAnimation(AnimationAssets.refresh_loading);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        updateTime();
    }

    private void updateTime() {
        // Formats the current local time as HH:mm. For example, 18:03 becomes "18:03" before it is
        // passed to formatSafe with the "Last updated" pattern.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String timeString = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
        String text = StringUtils.formatSafe("Last updated: %s", timeString);
        timeText.setText(text);
    }
}
