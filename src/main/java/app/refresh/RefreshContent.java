/*
 * Declares the contract for the scrollable content inside a refresh layout: exposing its views,
 * reporting whether it can scroll or load more, and receiving scroll, touch, boundary and
 * initialization calls.
 */
package app.refresh;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import listener.ScrollBoundaryDecider;

public interface RefreshContent {

   View getView();

   View getScrollableView();

   boolean canScrollVertically();

   ValueAnimator.AnimatorUpdateListener createScrollListener(int startY);

   void onContentScrolled(int dx, int dy, int total);

   void initContent(RefreshLayout refreshLayout, View rootView, View contentView);

   boolean canLoadMore();

   void setScrollEnabled(boolean enable);

   void setScrollBoundaryDecider(ScrollBoundaryDecider boundary);

   void handleTouch(MotionEvent e);
}
