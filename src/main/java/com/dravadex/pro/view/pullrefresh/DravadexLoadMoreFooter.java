/*
 * A pull-to-refresh footer for SmartRefreshLayout that plays a looping Lottie animation and can
 * show a line of text instead. The layout calls onMoving while the footer is being pulled, and the
 * first call starts the animation. onFinish stops the animation and rewrites the text with the
 * current time. setNoMoreData swaps which of the two children is visible and puts noMoreText in
 * the text view.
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

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * Fills itself with the view_refresh layout and keeps references to its two children, so all later
 * callbacks assume init has already run.
 */
public class DravadexLoadMoreFooter extends LinearLayout implements RefreshFooter {
    // ==================== 成员变量 ====================
    public String updateFormat;                //更新时间显示格式
    /**
     * Text placed in updateText when setNoMoreData(true) is called; assigned in init.
     */
    public String noMoreText;
    public TextView updateText;
    /**
     * Its visibility is always the opposite of updateText's after setNoMoreData, and init leaves
     * it visible.
     */
    public LottieAnimationView animationView;


    /**
     * init runs right after super, so both child views exist before the refresh layout can call
     * onMoving or onFinish.
     */
    public DravadexLoadMoreFooter( Context context,  AttributeSet attrs) {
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
        // onMoving fires many times during one pull. The isAnimating check means only the first
        // call starts playback, so the endless loop is not started again on every move.
        if(!animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With FixedFront the library keeps the footer in place, drawn in front of the content,
        // instead of moving it with the drag.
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
        // This cancels the infinite loop started in onMoving, since nothing else stops it.
        // Returning 0 asks the layout for no extra delay before it closes the footer.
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

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // Exactly one of the two children stays visible. Returning true tells the layout that the
        // footer handled the no-more-data state.
        if(noMoreData) {
            updateText.setText(noMoreText);
            updateText.setVisibility(VISIBLE);
            animationView.setVisibility(GONE);
        } else {
            updateText.setVisibility(GONE);
            animationView.setVisibility(VISIBLE);
        }
        return true;
    }

    // ==================== 辅助方法 ====================

    public final String formatTwoDigits(int value) {
        // Prefixes a zero and keeps the last two characters. For example, 7 becomes "07" and stays
        // "07", and 23 becomes "023" and then "23". This suits the 0-59 hour and minute values
        // passed in.
        return ("0" + value).substring(("0" + value).length() - 2);
    }

    // ==================== 初始化方法 ====================

    public final void init(Context context) {
        // Inflation must come first, because both lookups below search the inflated children. With
        // an infinite repeat count the animation only stops at cancelAnimation in onFinish.
        inflate(context, LayoutRes.view_refresh, this);
        animationView = findViewById(ResourceIds.lottie_view);
        updateText = findViewById(ResourceIds.tv_refresh);
        animationView.setAnimation(AnimationAssets.refresh_loading);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        updateFormat = "Update: %s";
        noMoreText = "No more update";
        // The text starts hidden, so only the animation shows until setNoMoreData(true) is called.
        updateText.setVisibility(GONE);
        updateTime();
    }

    public final void updateTime() {
        // Reads the local hour (0-23) and minute. For example, 9:05 gives the string "09:05",
        // which is handed to StringUtils.formatSafe along with updateFormat.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String timeString = formatTwoDigits(hour) + ":" + formatTwoDigits(minute);
        String text = StringUtils.formatSafe(updateFormat, timeString);
        updateText.setText(text);
    }
}
