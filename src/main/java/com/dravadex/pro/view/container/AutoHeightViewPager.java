/*
 * Sizes a ViewPager to the height of one page view instead of the height its parent offers, and
 * lets touch scrolling be switched off. onMeasure measures the view stored under currentPage with
 * no height limit, keeps the result in pageHeight and forces an exact height spec.
 * updateHeightForPage records the new index and writes pageHeight into the layout params to
 * request a new layout. When scrolling is off, both touch handlers return false, and they swallow
 * exceptions from the base class.
 */
package com.dravadex.pro.view.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 自适应高度ViewPager
 */
public class AutoHeightViewPager extends ViewPager {

    /**
     * Keyed by page index; the size check against an index assumes the keys run from 0 to size
     * minus 1.
     */
    public final HashMap<Integer, View> pageViews = new LinkedHashMap<>();
    public int currentPage;
    public int pageHeight;
    public boolean scrollable = true;


    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateHeightForPage(int index) {
        currentPage = index;
        if (pageViews.size() > index) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight);
            } else {
                lp.height = pageHeight;
            }
            // Setting the params requests layout, and the following onMeasure remeasures the view
            // at currentPage, so pageHeight catches up with the new page.
            setLayoutParams(lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ignored) { }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (Exception ignored) { }
        return false;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageViews.size() > currentPage) {
            View view = pageViews.get(currentPage);
            // An UNSPECIFIED spec lets the page report its full natural height rather than one
            // clipped to the parent.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pageHeight = view.getMeasuredHeight();
        }

        if (!pageViews.isEmpty()) {
            // With no registered pages the parent's height spec passes through unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
