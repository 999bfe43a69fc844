/*
 * Draws a horizontal percentage slider: a track, a filled part up to the current progress, a thumb
 * made of two bitmaps, and a rounded bubble above the thumb showing the value with a small tail.
 * Progress is held as a fraction from 0 to 1 and exposed as a whole number from 0 to 100 through
 * getValue. A touch that starts near the track's vertical centre is followed. Either a mostly
 * horizontal move past the touch slop or a 200 ms hold starts dragging and stops the parent from
 * intercepting. Drags and taps set progress from the finger's x, vibrate, and notify the callback.
 * setValue updates the slider from outside but is ignored while the user is dragging or releasing.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.util.VibrationHelper;

public class AlertSeekbar extends View {

    /**
     * The sizes below are in pixels and the colours are colour ints; the constructor sets none of
     * them, so the owner must assign them, and the bitmaps and source rects, before the view is
     * measured and drawn.
     */
    public int strokeWidth;
    public int thumbSize;
    public int extraHeight;
    public int horizontalPadding;
    public int bubbleOffset;
    public int bubblePaddingX;
    public int bubbleHeight;
    public int bubbleRadius;
    public int tailWidth;
    public int tailHeight;
    public int trackColor;
    public int accentColor;
    public Paint paint;
    public Paint thumbPaint;
    public Rect drawRect;
    public RectF drawRectF;
    public Bitmap tipBitmap;
    public Rect tipSrcRect;
    public Bitmap thumbBitmap;
    public Rect thumbSrcRect;
    public Path tailPath;
    /**
     * Fraction of the track that is filled, kept in 0..1; it starts at 50 / 100 = 0.5.
     */
    public float progress;
    /**
     * Starts at -1, which getValue never returns, so the first updateValue always notifies.
     */
    public int lastValue;
    public float touchDownX;
    public float touchDownY;
    public int trackStart;
    public int trackEnd;
    public int trackWidth;
    /**
     * True only while onTouchRelease notifies the callback, so a setValue call made from inside
     * the callback does not move the thumb.
     */
    public boolean isReleasing;
    /**
     * Set either by the move check in onTouchEvent or by the delayed hold message; it is cleared
     * on up or cancel.
     */
    public boolean isDragging;
    /**
     * Vertical centre of the track and thumb, computed in onMeasure.
     */
    public int centerY;
    public int measuredHeight;
    public Handler longPressHandler;
    public OnValueChangeListener callback;

    public AlertSeekbar(Context context) {
        this(context, null);
    }

    public AlertSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public AlertSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        progress = (50) * 1.0F / 100;
        lastValue = -1;
        drawRect = new Rect();
        drawRectF = new RectF();
        tipSrcRect = new Rect();
        thumbSrcRect = new Rect();
        // Shared by the track, the fill, the bitmaps and the bubble; its colour is changed before
        // each use, so the order of draw calls matters.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tailPath = new Path();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);

        thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Message 1 is posted 200 ms after a down inside the touch band; if it is not removed
        // first, it starts dragging even without movement.
        longPressHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    isDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        };
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the spec whatever its mode and sets the height to vertical padding
        // plus extraHeight, ignoring the height spec. For example, paddingTop 0, extraHeight 80
        // and thumbSize 24 give centerY 68; width 400 with horizontalPadding 20 gives a track from
        // 20 to 380, so trackWidth is 360.
        int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        this.measuredHeight = ((paddingTop + getPaddingBottom()) + this.extraHeight);
        this.centerY = (paddingTop + this.extraHeight - (this.thumbSize / 2));
        this.trackStart = (paddingLeft + this.horizontalPadding);
        this.trackEnd = (measuredWidth - paddingRight - this.horizontalPadding);
        this.trackWidth = (this.trackEnd - this.trackStart);
        setMeasuredDimension(measuredWidth, this.measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((getWidth() == 0) || (getHeight() == 0)) {
            return;
        }
        int left = this.trackStart;
        int right = this.trackEnd;
        int trackWidth = right - left;
        int centerY = this.centerY;
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setColor(this.trackColor);
        this.drawRectF.set(left, centerY - this.strokeWidth / 2, right, centerY + this.strokeWidth / 2);
        canvas.drawRoundRect(this.drawRectF, this.strokeWidth / 2, this.strokeWidth / 2, this.paint);
        // The filled part is skipped at zero progress.
        if (this.progress > 0.0F) {
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setColor(this.accentColor);
            this.drawRectF.set(left, centerY - this.strokeWidth / 2, left + trackWidth * this.progress, centerY + this.strokeWidth / 2);
            canvas.drawRoundRect(this.drawRectF, this.strokeWidth / 2, this.strokeWidth / 2, this.paint);
        }
        // The clamps reduce to paddingLeft + thumbSize/2 and width − paddingRight − thumbSize/2,
        // so the thumb square never crosses the padding. With horizontalPadding 20 and thumbSize
        // 24 the bounds are 12 and 388, so progress 0 and 1 put the thumb at 20 and 380 unchanged.
        int thumbX = Math.min(Math.max((int) (trackWidth * this.progress) + left, left + this.thumbSize / 2 - this.horizontalPadding), right - this.thumbSize / 2 + this.horizontalPadding);
        drawThumb(canvas, thumbX, centerY);
        drawTipBitmap(canvas, thumbX, centerY);
        // The bubble's tail tip sits bubbleOffset above the top of the thumb.
        drawValueBubble(canvas, thumbX, centerY - this.thumbSize / 2 - this.bubbleOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Actions 0, 1, 2 and 3 are MotionEvent DOWN, UP, MOVE and CANCEL; any other action is
        // consumed with no effect.
        int action = event.getActionMasked();
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    if (action != 3) {
                        return true;
                    }
                } else {
                    // The drag decision is made once per gesture: the move must be at least the
                    // touch slop horizontally and more horizontal than vertical. For example, dx
                    // 20 and dy 10 with slop 16 give a ratio of 2, so dragging starts.
                    if (!this.isDragging) {
                        float deltaX = Math.abs(event.getX() - this.touchDownX);
                        float deltaY = Math.abs(event.getY() - this.touchDownY);
                        boolean isHorizontalDrag = deltaX >= ViewConfiguration.get(getContext()).getScaledTouchSlop() && (deltaY == 0.0F || deltaX / deltaY > 1.0F);
                        this.isDragging = isHorizontalDrag;
                        if (isHorizontalDrag) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    if (this.isDragging) {
                        onTouchDrag(event);
                    }
                    return true;
                }
            }
            // UP or CANCEL cancels the pending hold and gives interception back to the parent. A
            // drag applies its final position and only notifies if the value changed; an UP with
            // no drag is a tap that jumps to the finger and always notifies; a CANCEL with no drag
            // changes nothing.
            this.longPressHandler.removeMessages(1);
            getParent().requestDisallowInterceptTouchEvent(false);
            if (this.isDragging) {
                onTouchDrag(event);
                this.isDragging = false;
            } else if (action == 1) {
                onTouchRelease(event);
            }
            return true;
        }
        // A down further than half the thumb size from centerY returns false, so this view
        // receives no further events from that gesture.
        if (Math.abs(event.getY() - this.centerY) > this.thumbSize / 2) {
            return false;
        }
        this.touchDownX = event.getX();
        this.touchDownY = event.getY();
        this.longPressHandler.removeMessages(1);
        this.longPressHandler.sendEmptyMessageDelayed(1, 200L);
        return true;
    }

    /**
     * Maps x to a fraction of the track, clamped to 0..1. With trackStart 20 and trackWidth 360, x
     * 200 gives 180 / 360 = 0.5, and any x left of 20 gives 0.
     */
    public final float xToFraction(float x) {
        return Math.max(0.0F, Math.min(1.0F, (1.0F * (x - this.trackStart)) / this.trackWidth));
    }

    /**
     * Drawn after drawThumb into the same square, so this bitmap sits on top of the thumb.
     */
    public final void drawTipBitmap(Canvas canvas, int centerX, int centerY) {
        int halfSize = this.thumbSize / 2;
        this.drawRect.set(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
        this.drawRectF.set(this.drawRect);
        canvas.drawBitmap(this.tipBitmap, this.tipSrcRect, this.drawRect, this.paint);
    }

    /**
     * Fills a circle-cornered square with thumbPaint first, then scales thumbBitmap's source rect
     * into that square.
     */
    public final void drawThumb(Canvas canvas, int centerX, int centerY) {
        int halfSize = this.thumbSize / 2;
        this.drawRect.set(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
        this.drawRectF.set(this.drawRect);
        canvas.drawRoundRect(this.drawRectF, this.thumbSize / 2, this.thumbSize / 2, this.thumbPaint);
        canvas.drawBitmap(this.thumbBitmap, this.thumbSrcRect, this.drawRect, this.paint);
    }

    /**
     * The bubble width is the text width plus bubblePaddingX on both sides, so "50%" measuring 30
     * px with padding 8 is 46 wide. The bubble is shifted to stay within trackStart −
     * horizontalPadding and trackEnd + horizontalPadding while the tail stays under centerX. Only
     * the left edge is checked first, so a bubble wider than that range is pinned to the left.
     */
    public final void drawValueBubble(Canvas canvas, int centerX, int bubbleBottomY) {
        String text = getValue() + "%";
        float textWidth = this.paint.measureText(text);
        int textWidthInt = (int) textWidth;
        int bubbleWidth = textWidthInt + this.bubblePaddingX * 2;
        int halfWidth = bubbleWidth / 2;
        int left = centerX - halfWidth;
        int right = centerX + halfWidth;
        if (left < this.trackStart - this.horizontalPadding) {
            left = this.trackStart - this.horizontalPadding;
            right = left + bubbleWidth;
        } else if (right > this.trackEnd + this.horizontalPadding) {
            right = this.trackEnd + this.horizontalPadding;
            left = right - bubbleWidth;
        }
        this.paint.setColor(this.accentColor);
        int top = bubbleBottomY - this.tailHeight - this.bubbleHeight;
        RectF bubbleRectF = new RectF(left, top, right, top + this.bubbleHeight);
        int radius = this.bubbleRadius;
        canvas.drawRoundRect(bubbleRectF, radius, radius, this.paint);
        this.paint.setColor(Color.WHITE);
        float textCenterX = left + halfWidth;
        // ascent is negative, so subtracting both ascent and descent and halving places the
        // baseline where the text is vertically centred in the bubble.
        float textCenterY = top + (this.bubbleHeight - this.paint.descent() - this.paint.ascent()) / 2.0F;
        canvas.drawText(text, textCenterX, textCenterY, this.paint);
        // The accent colour is set again because the paint was switched to white for the text.
        this.paint.setColor(this.accentColor);
        this.tailPath.reset();
        this.tailPath.moveTo(centerX, bubbleBottomY);
        this.tailPath.lineTo(centerX - this.tailWidth / 2, bubbleBottomY - this.tailHeight);
        this.tailPath.lineTo(centerX + this.tailWidth / 2, bubbleBottomY - this.tailHeight);
        this.tailPath.lineTo(centerX, bubbleBottomY);
        this.tailPath.close();
        canvas.drawPath(this.tailPath, this.paint);
    }

    /**
     * Forces a notification even if the value did not change; isReleasing makes setValue calls
     * made during that notification do nothing.
     */
    public final void onTouchRelease(MotionEvent event) {
        this.progress = xToFraction(event.getX());
        this.isReleasing = true;
        updateValue(true);
        this.isReleasing = false;
        invalidate();
    }

    public final void onTouchDrag(MotionEvent event) {
        this.progress = xToFraction(event.getX());
        updateValue(false);
        invalidate();
    }

    /**
     * Vibrates and calls the callback when the whole-number value differs from the last one
     * reported, or when forced. setCallback must have been called before the user changes the
     * value, because the callback is invoked directly.
     */
    public final void updateValue(boolean forceUpdate) {
        int alertPushPercent = getValue();
        if ((this.lastValue != alertPushPercent) || (forceUpdate)) {
            this.lastValue = alertPushPercent;
            VibrationHelper.vibrateLight();
            this.callback.onValueChanged(alertPushPercent);
        }
    }

    /**
     * Truncates rather than rounds, so a progress of 0.996 reports 99.
     */
    public int getValue() {
        return Math.min(100, Math.max(0, (int) (this.progress * 100.0F)));
    }

    /**
     * Clamps to 0..1 and redraws without notifying the callback or changing lastValue.
     */
    public void setProgress(float progress) {
        this.progress = Math.min(1.0F, Math.max(0.0F, progress));
        invalidate();
    }

    /**
     * Converts a percentage to progress, so 75 becomes 0.75; it is ignored while a drag or release
     * is in progress, so outside updates cannot pull the thumb from under the finger.
     */
    public void setValue(int alertPushPercent) {
        if ((!this.isDragging) && (!isReleasing)) {
            setProgress(alertPushPercent * 1.0F / 100.0F);
        }
    }

    public void setCallback(OnValueChangeListener callback) {
        this.callback = callback;
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}
