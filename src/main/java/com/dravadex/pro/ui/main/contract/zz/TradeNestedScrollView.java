/*
 * Scroll container that takes upward nested scrolls for itself until its own offset reaches
 * maxNestedScroll, and hides the soft keyboard whenever it scrolls while the keyboard appears
 * open.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.widget.NestedScrollView;

import app.util.DisplayUtils;

//交易页面滚动的ScrollView
public class TradeNestedScrollView extends NestedScrollView {

    /**
     * Limit in pixels on how far this view scrolls itself ahead of the nested child; a value of 0
     * or less turns the pre-scroll off.
     */
    public int maxNestedScroll = DisplayUtils.dpToPx(600);

    public TradeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
    }



     //隐藏键盘
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //获取键盘是否为弹出状态
    public final boolean isKeyboardVisible(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // Visibility is judged by how much of the root lies below the visible frame: with a 2000
        // px root and a frame bottom of 1200, 800 exceeds 300 and counts as open.
        int keypadHeight = screenHeight - r.bottom;

        return keypadHeight > screenHeight * 0.15;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed, type);

        int currentScroll = getScrollY();

        // Only a positive dy that the parent left partly unconsumed is taken. With maxNestedScroll
        // 1800, scrollY 1700 and dy 300, this view scrolls 100 and adds the distance it really
        // moved, which is less if the content ends sooner.
        if (dy > 0 && dy > consumed[1] && maxNestedScroll > 0 && currentScroll < maxNestedScroll) {
            int remainingScrollableDistance = maxNestedScroll - currentScroll;
            int actualScrollDistance = Math.min(dy, remainingScrollableDistance);
            scrollBy(0, actualScrollDistance);
            int actualConsumed = getScrollY() - currentScroll;
            consumed[1] += actualConsumed;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isKeyboardVisible(this)){
            hideKeyboard(this);
        }
    }
}
