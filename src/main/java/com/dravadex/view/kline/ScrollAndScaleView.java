package com.dravadex.view.kline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

/**
 * Horizontal scrolling, flinging and pinch zoom for the chart. The scroll offset counts pixels
 * from the newest end: 0 shows the newest candle, larger values reveal older ones. A long press
 * selects; moving after it keeps reporting the press.
 */
public abstract class ScrollAndScaleView extends RelativeLayout implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {

    public int chartScrollX = 0;
    public float chartScale = 1f;
    public float scaleMin = 0.5f;
    public float scaleMax = 2.5f;

    public boolean isLongPress = false;
    public boolean isTouching = false;
    public boolean multipleTouch = false;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    public final OverScroller scroller;

    public ScrollAndScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollAndScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        scroller = new OverScroller(context);
    }

    /** The scroll offset has reached the oldest candle. */
    public abstract void onLeftSide();

    /** The scroll offset has reached the newest candle. */
    public abstract void onRightSide();

    public abstract int getMinScrollX();

    public abstract int getMaxScrollX();

    /** True while a dragged chart entity has a new price waiting to be committed. */
    public abstract boolean hasTempEntityChange();

    /** Called when the finger lifts with a pending entity change. */
    public abstract void commitTempEntity(float x, float y);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a long press, moving the finger moves the selection instead of scrolling.
                if (isLongPress && event.getPointerCount() == 1) {
                    onLongPress(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                isLongPress = false;
                if (hasTempEntityChange()) {
                    commitTempEntity(event.getX(), event.getY());
                }
                invalidate();
                break;
            default:
                break;
        }
        multipleTouch = event.getPointerCount() > 1;
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isLongPress || multipleTouch) {
            return false;
        }
        // Moving the finger right (negative distance) reveals older candles.
        scrollChartTo(chartScrollX - Math.round(distanceX));
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        isLongPress = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isLongPress || multipleTouch) {
            return false;
        }
        scroller.fling(chartScrollX, 0, Math.round(velocityX), 0,
                Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (isTouching) {
                scroller.forceFinished(true);
            } else {
                scrollChartTo(scroller.getCurrX());
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Moves to the given offset, held within the scroll bounds. Reaching either bound stops a
     * fling and reports the side.
     */
    public void scrollChartTo(int x) {
        int min = getMinScrollX();
        int max = getMaxScrollX();
        if (x <= min) {
            x = min;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            if (x != chartScrollX) {
                onRightSide();
            }
        } else if (x >= max) {
            x = max;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            onLeftSide();
        }
        chartScrollX = x;
        invalidate();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float oldScale = chartScale;
        chartScale = Math.max(scaleMin, Math.min(scaleMax, chartScale * detector.getScaleFactor()));
        onScaleChanged(chartScale, oldScale);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /** The zoom changed; the subclass keeps its content in bounds. */
    public void onScaleChanged(float scale, float oldScale) {
        scrollChartTo(chartScrollX);
    }
}
