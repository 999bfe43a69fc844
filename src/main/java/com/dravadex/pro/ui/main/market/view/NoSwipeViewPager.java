/*
 * A ViewPager that blocks touch paging unless setAllowSwipe(true) has been called.
 */
package com.dravadex.pro.ui.main.market.view;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSwipeViewPager extends ViewPager {

	public boolean swipeAllowed = false;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When swiping is off, the short-circuit skips super, so the pager neither intercepts nor
		// consumes touch events and children still receive them.
		return swipeAllowed && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeAllowed && super.onTouchEvent(event);
	}
	
	public void setAllowSwipe(boolean allowSwipe) {
		this.swipeAllowed = allowSwipe;
	}

	protected NoSwipeViewPager() {
		super(null, null);
	}
	
}
