/*
 * Lets a view be dragged along one axis and either flung or animated off screen, or slid back into
 * place, based on how far or how fast it was released. onTouch feeds every event first to a
 * GestureDetector, whose callbacks record the down point and lock a direction, and then to a
 * VelocityTracker. Move events translate and fade the view while swiping. Release events choose
 * between animateDismiss and restoreView. The direction field, set in onScroll and cleared on
 * release, is shared by every step that translates, measures progress or checks for a fling.
 */
package com.dravadex.pro.view.home;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Touch listener that lets a view be swiped away in one of four directions.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    public interface OnSwipeTapListener {
        void onTap();
    }

    public interface OnSwipeDismissListener {
        void onDismissed(int direction);
    }

    public interface OnSwipeProgressListener {
        void onSwipeProgress(float progress, int direction);
    }

    public interface OnSwipeStateListener {
        void onSwipeStateChanged(boolean isSwiping);
    }

    private OnSwipeTapListener tapListener;
    private OnSwipeDismissListener dismissListener;
    private OnSwipeProgressListener progressListener;
    private OnSwipeStateListener stateListener;

    /**
     * Raw screen coordinates of the touch-down point, set in onDown. Every displacement is
     * measured from here.
     */
    private float downX, downY;
    /**
     * True once onScroll has locked a direction. It stays true until the release, so the direction
     * is not recomputed mid-gesture.
     */
    private boolean swiping = false;
    private int direction = 1; // 1=LEFT, 2=UP, 3=RIGHT, 4=DOWN
    private View targetView;
    private GestureDetector detector;
    /**
     * Obtained in onDown and recycled on every up or cancel, so it is null between gestures.
     */
    private VelocityTracker velocityTracker;

    // Configurable fields with default values
    private boolean leftEnabled = true;
    private boolean upEnabled = true;
    private boolean rightEnabled = true;
    private boolean downEnabled = true;
    /**
     * Pixel distances the finger must travel on either axis before computeDirection accepts a
     * swipe.
     */
    private int minDistanceX = 100;
    private int minDistanceY = 50;
    /**
     * Fraction of the view's width or height, compared with getSwipeProgress on release, above
     * which the view is dismissed.
     */
    private float dismissRatio = 0.5f;

    public SwipeDismissListener(View view) {
        this.targetView = view;
        setupGestureDetector();
    }

    public SwipeDismissListener setDownEnabled(boolean enabled) {
        this.downEnabled = enabled;
        return this;
    }

    public SwipeDismissListener setLeftEnabled(boolean enabled) {
        this.leftEnabled = enabled;
        return this;
    }

    public SwipeDismissListener setRightEnabled(boolean enabled) {
        this.rightEnabled = enabled;
        return this;
    }

    public SwipeDismissListener setUpEnabled(boolean enabled) {
        this.upEnabled = enabled;
        return this;
    }

    public void setTapListener(OnSwipeTapListener listener) {
        this.tapListener = listener;
    }

    public void setDismissListener(OnSwipeDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setProgressListener(OnSwipeProgressListener listener) {
        this.progressListener = listener;
    }

    public void setStateListener(OnSwipeStateListener listener) {
        this.stateListener = listener;
    }

    public SwipeDismissListener setMinDistanceX(int pixels) {
        this.minDistanceX = pixels;
        return this;
    }

    public SwipeDismissListener setMinDistanceY(int pixels) {
        this.minDistanceY = pixels;
        return this;
    }

    public SwipeDismissListener setDismissRatio(float ratio) {
        this.dismissRatio = ratio;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector runs before the switch, so onDown and onScroll have already updated swiping
        // and direction for this event. On a down event, onDown has also obtained the tracker that
        // the next line feeds.
        detector.onTouchEvent(event);
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping) {
                    onSwipeMove(event);
                }
                // Returning true for every action keeps this view receiving the rest of the
                // gesture.
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dismissed = false;
                if (swiping) {
                    // handleRelease reads direction and the tracker, so direction must be cleared
                    // and the tracker recycled only after it returns.
                    dismissed = handleRelease(event);
                    swiping = false;
                    direction = 0;
                }
                recycleVelocityTracker();
                // A dismissed swipe skips the "not swiping" state report here.
                if (!dismissed) stateListener.onSwipeStateChanged(false);
                return true;
        }
        return true;
    }

    private void setupGestureDetector() {
        detector = new GestureDetector(targetView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Raw coordinates do not change when the view's own translation changes, so
                // dragging the view does not shift the measured displacement.
                downX = e.getRawX();
                downY = e.getRawY();
                swiping = false;
                direction = 0;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                stateListener.onSwipeStateChanged(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                // Until a direction is locked, the total displacement since the down point is
                // re-evaluated on each scroll. Once locked, it is kept for the rest of the
                // gesture.
                if (!swiping) {
                    float dx = moveEvent.getRawX() - downX;
                    float dy = moveEvent.getRawY() - downY;

                    direction = computeDirection(dx, dy);
                    swiping = direction != 0;
                }
                return swiping;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap is reported only if the gesture never locked into a swipe.
                if (!swiping && tapListener != null) {
                    tapListener.onTap();
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
    }

    /**
     * Returns 1 (left), 2 (up), 3 (right), 4 (down) or 0. The larger axis wins, and a tie goes to
     * the vertical branch. Example: dx=-120, dy=30 passes the 100 px X threshold, is horizontal
     * and negative, and gives 1 if left is enabled. If left is disabled it gives 0 and does not
     * fall back to a vertical direction. dx=60, dy=60 passes the 50 px Y threshold, ties, and
     * gives 4.
     */
    private int computeDirection(float dx, float dy) {
        if (Math.abs(dx) >= minDistanceX || Math.abs(dy) >= minDistanceY) {
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx < 0 && leftEnabled) return 1;
                if (dx > 0 && rightEnabled) return 3;
            } else {
                if (dy < 0 && upEnabled) return 2;
                if (dy > 0 && downEnabled) return 4;
            }
        }
        return 0; // invalid swipe
    }

    private boolean handleRelease(MotionEvent event) {
        // Velocity is computed in pixels per second, the unit isFlung's 100 thresholds are
        // measured in.
        if (velocityTracker != null)
            velocityTracker.computeCurrentVelocity(1000);

        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        // Either test alone dismisses. With the default ratio 0.5 and a width of 400, a 210 px
        // drag dismisses, and so does a shorter drag released faster than 100 px/s in the swipe
        // direction.
        boolean dismiss = getSwipeProgress(dx, dy) > dismissRatio || isFlung(velocityTracker);

        if (dismiss) {
            animateDismiss(dx, dy, true);

        } else {
            restoreView(false);
        }
        return dismiss;
    }

    private void onSwipeMove(MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;

        // Only the locked axis follows the finger, and the other axis is pinned at 0.
        switch (direction) {
            case 1: // LEFT
                targetView.setTranslationX(dx);
                targetView.setTranslationY(0);
                break;
            case 2: // UP
                targetView.setTranslationX(0);
                targetView.setTranslationY(dy);
                break;
            case 3: // RIGHT
                targetView.setTranslationX(dx);
                targetView.setTranslationY(0);
                break;
            case 4: // DOWN
                targetView.setTranslationX(0);
                targetView.setTranslationY(dy);
                break;
        }

        float progress = getSwipeProgress(dx, dy);
        // Alpha fades from 1 down to 0.5 at full progress. For example, 150 px on a 400 px-wide
        // view gives progress 0.375 and alpha 0.8125.
        targetView.setAlpha(1 - progress * 0.5f);

        if (progressListener != null) progressListener.onSwipeProgress(progress, direction);
    }

    /**
     * Distance along the locked axis as a fraction of the view's size on that axis, capped at 1.
     * With no direction, it returns 0.
     */
    private float getSwipeProgress(float dx, float dy) {
        switch (direction) {
            case 1:
            case 3: // LEFT/RIGHT
                return Math.min(Math.abs(dx) / targetView.getWidth(), 1f);
            case 2:
            case 4: // UP/DOWN
                return Math.min(Math.abs(dy) / targetView.getHeight(), 1f);
        }
        return 0f;
    }

    public void animateDismiss(float dx, float dy, boolean extra) {

        float targetX = 0, targetY = 0;
        // The target is twice the view's size along the current direction, far enough to move it
        // fully out of its own bounds.
        switch (direction) {
            case 1:
                targetX = -targetView.getWidth() * 2;
                break;
            case 2:
                targetY = -targetView.getHeight() * 2;
                break;
            case 3:
                targetX = targetView.getWidth() * 2;
                break;
            case 4:
                targetY = targetView.getHeight() * 2;
                break;
        }

        targetView.animate()
                .translationX(targetX)
                .translationY(targetY)
                .alpha(0f)
                .setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(this::notifyDismissed)
                .start();

    }

    private void notifyDismissed() {
        if (dismissListener != null) {
            // Passes the direction field as it stands when the animation's end action runs.
            dismissListener.onDismissed(direction);
        }
    }

    /**
     * Only velocity along the locked direction counts, and its sign must match that direction.
     */
    private boolean isFlung(VelocityTracker tracker) {
        if (tracker == null) return false;
        float vx = tracker.getXVelocity();
        float vy = tracker.getYVelocity();
        switch (direction) {
            case 1:
                return vx < -100;
            case 3:
                return vx > 100;
            case 2:
                return vy < -100;
            case 4:
                return vy > 100;
        }
        return false;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            // Nulling it makes the next onDown obtain a fresh tracker instead of clearing a
            // recycled one.
            velocityTracker = null;
        }
    }

    public void restoreView(boolean isHidden) {
        // Posted to the view's message queue, so the reset runs on the UI thread after pending
        // work.
        targetView.post(() -> {
            if (isHidden) {
                // Places the view one width to the right so it slides in from there. Otherwise it
                // animates back from wherever the drag left it.
                targetView.setTranslationX(targetView.getWidth());
            }

            targetView.animate()
                    .translationX(0f)
                    .translationY(0f)
                    .alpha(1f)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        });
    }

}
