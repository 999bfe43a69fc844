/*
 * Draws a horizontal slider thumb whose position, progress, runs from 0 to 1 and is reported as an
 * integer value from 0 to 100. onMeasure computes the track ends and thumb centre that onDraw and
 * the touch code read. A touch on the thumb's row becomes a drag after being held 200 ms or after
 * a mostly horizontal move past touch slop, and otherwise a tap on release; both move progress to
 * the finger's x and report through the listener with a light vibration. setValue moves the thumb
 * from outside except during a drag or tap.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.resources.ResourceIdsA;

import app.util.DisplayUtils;
import app.util.VibrationHelper;

import compat.ColorUtil;

public class MAlertSeekbar extends View {

    public Context context;
    public Bitmap thumbBitmap;

    public int measuredHeight;
    public int trackLeft;
    public int trackRight;
    public int trackWidth;
    public int thumbTop;
    public int thumbDiameter;
    public int defaultThumbSize;
    public int edgeInset;

    // set on thumb down
    public float touchDownX;
    public float touchDownY;
    /**
     * True from drag start until ACTION_UP or ACTION_CANCEL; while set, moves update progress and
     * setValue is ignored.
     */
    public boolean dragging;

    public Rect bitmapBounds = new Rect();
    public Rect thumbRect = new Rect();
    public RectF thumbRectF = new RectF();

    /**
     * True only while handleTap runs its forced callback, so setValue calls made from inside that
     * callback are ignored.
     */
    public boolean tapping;

    // Progress from 0 to 1
    public float progress = 0;
    public Paint paint;

    public OnValueChangeListener callback;

    // Need to keep track of last callback value for non dragging updates
    public int lastValue;

    /**
     * Message 1 is posted 200 ms after a down on the thumb; unless release removes it first, it
     * starts a drag although the finger has not moved.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1)
                beginDrag();
            return true;
        }
    });

    public MAlertSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MAlertSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        edgeInset = DisplayUtils.dpToPx(1.0F);
        defaultThumbSize = thumbDiameter = DisplayUtils.dpToPx(26.0F);

        // The cast requires the thumb resource to be a BitmapDrawable; bitmapBounds selects the
        // top-left thumbDiameter-pixel square of that bitmap as the drawn source.
        thumbBitmap = ((BitmapDrawable) ColorUtil.getDrawable(context, ResourceIdsA.seekbarThumb)).getBitmap();
        bitmapBounds.set(0, 0, thumbDiameter, thumbDiameter);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setDither(true);
    }

    /**
     * e.g. trackLeft 10 and trackWidth 200 turn x 110 into 0.5, while x 300 clamps to 1 and x 0 to
     * 0.
     */
    public final float xToProgress(float x) {
        float dx = x - trackLeft;
        float p = dx * 1.0F / trackWidth;
        return Math.max(0.0F, Math.min(1.0F, p));
    }

    public final void beginDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    public final void drawThumb(Canvas canvas, int dx, int dy) {
        // draw thumb
        int thumbRadius = thumbDiameter / 2;
        thumbRect.set(dx - thumbRadius, dy - thumbRadius, dx + thumbRadius, dy + thumbRadius);
        thumbRectF.set(thumbRect);
        canvas.drawBitmap(thumbBitmap, bitmapBounds, thumbRect, paint);
    }

    /**
     * The listener fires only when the integer value differs from the last one reported, unless
     * callbackAlways is set; callback must be set before touches arrive, as it is called without a
     * null check.
     */
    public final void updateValue(boolean callbackAlways) {
        int roundProgress = getValue();
        if (lastValue == roundProgress && !callbackAlways) {
            return;
        }
        lastValue = roundProgress;

        VibrationHelper.vibrateLight();
        callback.onValueChanged(roundProgress);
    }

    public final void handleTap(MotionEvent event) {
        progress = xToProgress(event.getX());

        tapping = true;
        updateValue(true);
        tapping = false;
        invalidate();
    }

    public final void handleDrag(MotionEvent event) {
        progress = xToProgress(event.getX());

        updateValue(false);
        invalidate();
    }

    public int getValue() {
        // Truncates rather than rounds: progress 0.999 gives 99, and only exactly 1 gives 100.
        int progressValue = (int) (progress * 100);
        return Math.min(100, Math.max(0, progressValue));
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        int left = trackLeft;
        int right = trackRight;
        int trackWidth = this.trackWidth;
        int thumbTop = this.thumbTop;

        int progDx = (int) (trackWidth * progress);
        // The centre follows progress but stays at least a radius minus edgeInset from each track
        // end; with default sizes, progress 0 puts it at trackLeft + 12dp, i.e. paddingLeft +
        // 13dp, so the thumb's left edge meets the padding.
        int thumbDx = Math.min(Math.max(left + progDx, (left + thumbDiameter / 2 - edgeInset)), right - thumbDiameter / 2 + edgeInset);
        drawThumb(canvas, thumbDx, thumbTop);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // Height ignores heightMeasureSpec: padding plus one default thumb diameter.
        measuredHeight = paddingTop + paddingBottom + defaultThumbSize;

        // Despite the name this is the thumb's vertical centre, paddingTop + 13dp with default
        // sizes; onDraw and the touch-down check both treat it as the centre.
        thumbTop = paddingTop + defaultThumbSize - thumbDiameter / 2;

        trackLeft = paddingLeft + edgeInset;
        trackRight = width - paddingRight - edgeInset;
        trackWidth = trackRight - trackLeft;

        setMeasuredDimension(width, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(1);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging) {
                    handleDrag(ev);
                    dragging = false;
                } else if (action == MotionEvent.ACTION_UP) {
                    handleTap(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                float yDiff = Math.abs(ev.getY() - thumbTop);
                // Downs more than a radius above or below the thumb centre are refused, so this
                // view takes no part in the rest of that gesture.
                if (yDiff > thumbDiameter / 2) {
                    return false;
                }
                touchDownX = ev.getX();
                touchDownY = ev.getY();

                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 200);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = Math.abs(ev.getX() - touchDownX);
                    float dy = Math.abs(ev.getY() - touchDownY);
                    boolean isDragging = false;
                    // A drag starts once horizontal travel reaches touch slop and exceeds vertical
                    // travel; dy == 0 is tested first so a purely horizontal move qualifies
                    // without dividing by zero.
                    if (dx >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        isDragging = dy == 0 || dx / dy > 1;
                    }
                    dragging = isDragging;
                    if (dragging) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    handleDrag(ev);
                }
                break;
        }
        return true;
    }

    public void setCallback(OnValueChangeListener callback) {
        this.callback = callback;
    }

    public void setProgress(float progress) {
        this.progress = Math.min(1, Math.max(0, progress));
        invalidate();
    }

    public void setValue(int value) {
        if (dragging || tapping) {
            return;
        }
        // e.g. value 50 becomes progress 0.5; values outside 0 to 100 are clamped by setProgress.
        float progress = value * 1.0F / 100;
        setProgress(progress);
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
