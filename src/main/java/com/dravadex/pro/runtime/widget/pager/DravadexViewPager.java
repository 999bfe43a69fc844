/*
 * A ViewPager whose paging can be switched off with setAllowSwipe and whose touch handlers catch
 * any exception. When swiping is disabled it neither intercepts touches nor handles move events,
 * leaving them to children. Each handler returns a fixed value if the superclass throws.
 */
package com.dravadex.pro.runtime.widget.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.DisplayUtils;

public class DravadexViewPager extends ViewPager {
    public float lastTouchX = 0;
    public boolean swipeEnabled = true;

    public DravadexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllowSwipe(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // lastTouchX records the x of each down event; this is the only place it is written.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchX = ev.getX();
            }

            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (!swipeEnabled) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            // Returning true after an exception while intercepting claims the gesture for the
            // pager, so children stop receiving it.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                DisplayUtils.dpToPx(88.0F);
                // Only move events are refused when swiping is off; down and up events still reach
                // the superclass.
                if (!swipeEnabled) {
                    return false;
                }
            }

            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    public void setSlideScrollListener(SlideScrollListener listener) {
    }

    public interface SlideScrollListener {
    }

    public void setAllowSwipe(boolean allowSwipe) {
        this.swipeEnabled = allowSwipe;
    }
}
