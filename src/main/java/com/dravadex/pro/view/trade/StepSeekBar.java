/*
 * Draws a horizontal track with evenly spaced step ticks and a thumb, and holds an integer percent
 * from 0 to 100 that callers read and write as a 0–1 ratio. onDraw recomputes the geometry and
 * stores pixelsPerPercent and stepWidth. The touch path (onTouchEvent → updateProgressFromX →
 * private setProgress) reads pixelsPerPercent, so a touch converts correctly only after a draw
 * pass. A touch-driven change notifies the listener. When a listener is set, it also shows a
 * percentage popup above the thumb, which a Handler hides 1200 ms after the last change, and
 * vibrates on each multiple of 25. The programmatic setters change the value without the popup.
 */
package com.dravadex.pro.view.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import font.FontResources;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.StringRes;

import app.util.AppConfig;
import app.util.DisplayUtils;
import app.util.VibrationHelper;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 0~100% 진행도를 단계 눈금과 함께 표시하는 StepSeekBar.
 * - getProgress(): 0~1 범위 Double (비율)
 * - setProgress(double): 0~1을 받아 Int(0~100) → 비율로 변환
 */
public class StepSeekBar extends View {

    /**
     * Receives the new value both as a 0–1 ratio and as the whole percent it came from, e.g. 0.25
     * and 25.
     */
    public interface OnStepChangedListener {
        void onStepChanged(double progress, int percent);
    }

    public final boolean interactive = false;

    // 스텝 정의 (0%, 25%, 50%, 75%, 100%)
    public final List<String> defaultStepList = Arrays.asList("0", "25", "50", "75", "100");
    /**
     * Labels for the ticks; it starts as defaultStepList, and setStepList replaces it with a copy.
     */
    public List<String> stepList;
    /**
     * Number of ticks drawn; onDraw divides by stepCount - 1, so it must be at least 2.
     */
    public int stepCount = 5; // 5지점
    /**
     * The only stored form of the value, always an integer percent; the ratio methods divide or
     * multiply by 100.
     */
    public int progress = 0;  // 0~100
    public float stepWidth;
    public float strokeWidth = 20;
    public Drawable thumbDrawable;
    public Drawable activeTickDrawable;
    public Drawable inactiveTickDrawable;
    public Paint trackPaint;
    public Paint progressPaint;
    public TextPaint textPaint;
    /**
     * Track width divided by 100, written on each onDraw and read by getXByProgress and
     * updateProgressFromX; it stays 0 until the first draw.
     */
    public float pixelsPerPercent; // 각 퍼센트의 픽셀 너비

    public StepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints();
    }

    /**
     * Runs once from the constructor, so the paints and drawables exist before onMeasure and
     * onDraw read them. Both line paints share the same 2dp stroke, so the progress line exactly
     * covers the track.
     */
    public final void initPaints() {
        this.strokeWidth = DisplayUtils.dpToPx(2.0F);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.seekBarTrack));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(strokeWidth);

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.seekBarProgress));
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(strokeWidth);

        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.seekBarText));
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 14));
        textPaint.setFontFeatureSettings(ColorUtil.getString(getContext(), StringRes.fontFeatureSettings));
        // The custom typeface is loaded only when the app flag is set; otherwise the TextPaint
        // keeps its default.
        if (AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontResources.textFont);
            textPaint.setTypeface(typeface);
        }

        this.thumbDrawable = ColorUtil.getDrawable(getContext(), DrawableRes.seekBarThumb);
        this.activeTickDrawable = ColorUtil.getDrawable(getContext(), DrawableRes.seekBarTickActive);
        this.inactiveTickDrawable = ColorUtil.getDrawable(getContext(), DrawableRes.seekBarTickInactive);

        // stepCount is taken from the list, so the tick count matches the five default labels.
        this.stepList = this.defaultStepList;
        this.stepCount = stepList.size();
    }

    /**
     * 진행도 반환 (0~1)
     */
    public double getProgress() {
        return progress / 100.0;
    }

    /**
     * 진행도 설정 (0~1)
     * 내부적으로 0~100 Int로 변환하여 처리
     */
    public void setProgress(double progressRatio) {
        int oldProgress = this.progress;
        // Ratio to percent truncates rather than rounds and clamps to 0–100: 0.256 gives 25, 1.2
        // gives 100 and -0.3 gives 0.
        int progress = (int) Math.max(0, Math.min(100, progressRatio * 100));
        // A repeated value is ignored, so the listener fires only on an actual change.
        if (oldProgress != progress) {
            this.progress = progress;
            invalidate();
            if (onStepChangedListener != null) {
                onStepChangedListener.onStepChanged(getProgress(), progress);
            }
        }
    }

    /**
     * Same conversion as setProgress(double) but without the listener, so a listener can set the
     * bar from its own result without being called again.
     */
    public void setProgressNoCallback(double progressRatio) {
        int oldProgress = this.progress;
        int progress = (int) Math.max(0, Math.min(100, progressRatio * 100));
        if (oldProgress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    /**
     * 내부용: Int 값으로 설정 (0~100)
     */
    private void setProgress(int percent) {
        int oldProgress = this.progress;
        percent = Math.max(0, Math.min(100, percent));
        if (oldProgress != percent) {
            this.progress = percent;
            invalidate();
            if (onStepChangedListener != null) {
                onStepChangedListener.onStepChanged(getProgress(), percent);
                this.showPopup();
                if (this.progress % 25 == 0) {
                    VibrationHelper.vibrateLong();
                }
            }
        }
    }

    /**
     * Sets the value directly, with no change check, listener or popup.
     */
    public void resetProgress() {
        this.progress = 0;
        this.invalidate();
    }

    /**
     * Jumps to 100% the same way resetProgress jumps to 0, bypassing the listener and popup.
     */
    public void moveToEnd() {
        this.progress = 100;
        this.invalidate();
    }

    /**
     * Changes only the tick count; stepList keeps its labels.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        this.invalidate();
    }

    /**
     * Null or single-item lists are ignored, which keeps stepCount - 1 positive in onDraw. The
     * list is copied, so later edits by the caller do not reach the bar.
     */
    public void setStepList(List<String> stepList) {
        if (stepList != null && stepList.size() > 1) {
            this.stepCount = stepList.size();
            this.stepList = new ArrayList<>(stepList);
            invalidate();
        }
    }

    public void setOnStepChangedListener(OnStepChangedListener listener) {
        this.onStepChangedListener = listener;
    }

    /**
     * Pixel x of the thumb centre for the current percent, clamped to [thumbRadius, width -
     * thumbRadius]. Example: width 440 and a 40 px thumb give a 400 px track and 4 px per percent,
     * so 50% maps to 20 + 200 = 220.
     */
    private int getXByProgress() {
        int thumbRadius = this.thumbDrawable.getIntrinsicWidth() / 2;
        float progressPixel = this.progress * this.pixelsPerPercent;
        float x = thumbRadius + progressPixel;
        return (int) Math.max(thumbRadius, (Math.min(this.getWidth() - thumbRadius, x)));
    }

    /**
     * Inverse of getXByProgress: it clamps the touch to the track, removes the left inset and
     * divides by pixelsPerPercent, rounding to the nearest percent. With the numbers above, x =
     * 223 gives 203 / 4 = 50.75, so 51%, and x = 5 clamps to 20 and gives 0%.
     */
    public final void updateProgressFromX(float x) {
        int thumbRadius = this.thumbDrawable.getIntrinsicWidth() / 2;
        int width = this.getWidth();

        float clampedX = Math.max(thumbRadius, Math.min(width - thumbRadius, x));
        float progressPixel = clampedX - thumbRadius;
        int progress = Math.round(progressPixel / this.pixelsPerPercent);

        this.setProgress(Math.max(0, Math.min(progress, 100)));
    }

    public PopupWindow popupWindow = null;
    public TextView popupText = null;
    /**
     * Bound to the looper of the thread that constructs the view; it runs the delayed hide.
     */
    public Handler handler = new Handler();
    /**
     * Created together with the popup and reused, so removeCallbacks can cancel a pending hide.
     */
    public Runnable hidePopupRunnable;
    public OnStepChangedListener onStepChangedListener;

    /**
     * Called by hidePopupRunnable, which exists only once showPopup has created popupWindow, and
     * on detach when popupWindow is set.
     */
    public final void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup and its TextView are built on first use and reused afterwards. The popup is
     * centred horizontally on the thumb and placed its own height above the view's top edge, with
     * 3dp of extra gap.
     */
    public final void showPopup() {
        int padding = DisplayUtils.dpToPx(3.0F);

        if (popupWindow == null) {
            popupText = new TextView(getContext());
            popupText.setBackgroundResource(DrawableRes.seekBarPopupBackground);
            popupText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.seekBarPopupText));
            popupText.setTextSize(12);
            popupText.setIncludeFontPadding(false);
            popupText.setPadding(padding * 2, padding, padding * 2, padding);

            popupWindow = new PopupWindow(popupText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            hidePopupRunnable = () -> StepSeekBar.this.dismissPopup();
        }

        popupText.setText(String.format(Locale.getDefault(), "%d%%", progress));

        int[] location = new int[2];
        getLocationOnScreen(location);
        int anchorX = location[0] + getXByProgress();
        int anchorY = location[1] - padding;

        // The text is measured only on first show, because showAtLocation needs the size for
        // placement. While the popup is showing, update moves the window, and -1 keeps its current
        // width and height.
        if (!popupWindow.isShowing()) {
            popupText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, anchorX - popupText.getMeasuredWidth() / 2, anchorY - popupText.getMeasuredHeight());
        } else {
            popupWindow.update(anchorX - popupText.getMeasuredWidth() / 2, anchorY - popupText.getMeasuredHeight(), -1, -1);
        }

        // Removing the pending hide first restarts the 1200 ms countdown, so the popup stays up
        // while dragging and closes 1.2 s after the last change.
        handler.removeCallbacks(hidePopupRunnable);
        handler.postDelayed(hidePopupRunnable, 1200);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only when a popup was created: it cancels the pending hide and closes the window, so the
        // window is not left open after the view leaves the window.
        if (popupWindow != null) {
            handler.removeCallbacks(hidePopupRunnable);
            dismissPopup();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int thumbSize = this.thumbDrawable.getIntrinsicWidth();
        int thumbRadius = thumbSize / 2;
        // 트랙은 썸 중심 높이에 그림
        float trackY = thumbRadius;

        // Insetting the track by a thumb radius on each side keeps the thumb fully visible at 0%
        // and 100%.
        float trackWidth = width - thumbSize;
        this.stepWidth = trackWidth / (this.stepCount - 1);
        this.pixelsPerPercent = trackWidth / 100f;

        float progressX = thumbRadius + this.progress * this.pixelsPerPercent;
        canvas.drawLine(thumbRadius, trackY, width - thumbRadius, trackY, this.trackPaint);
        canvas.drawLine(thumbRadius, trackY, progressX, trackY, this.progressPaint);

        int iconSize = this.activeTickDrawable.getIntrinsicWidth();
        int iconRadius = iconSize / 2;
        this.textPaint.measureText("55");

        for (int i = 0; i < this.stepCount; ++i) {
            float x = i * this.stepWidth + thumbRadius;
            // Tick i sits at percent i * 100 / (stepCount - 1) using integer division, and it is
            // active only when progress is strictly above it. With 5 ticks at 0, 25, 50, 75 and
            // 100 and progress 50, ticks 0 and 1 are active; with 4 ticks the thresholds are 0,
            // 33, 66 and 100.
            Drawable iconDrawable = this.progress > i * 100 / (this.stepCount - 1) ? this.activeTickDrawable : this.inactiveTickDrawable;
            if (iconDrawable != null) {
                int left = (int) x - iconRadius;
                int top = (int) (trackY - iconRadius);
                iconDrawable.setBounds(left, top, left + iconSize, top + iconSize);
                iconDrawable.draw(canvas);
            }
        }

        // Uses the same centre as progressX, shifted left by the radius to get the drawable's left
        // edge.
        int thumbLeft = (int) (this.progress * this.pixelsPerPercent + thumbRadius) - thumbRadius;
        int thumbTop = (int) (trackY - thumbRadius);
        this.thumbDrawable.setBounds(thumbLeft, thumbTop, thumbLeft + thumbSize, thumbSize + thumbTop);
        this.thumbDrawable.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = this.thumbDrawable.getIntrinsicWidth();
        this.setMeasuredDimension(width, height);
    }

    public final void onDragTo(float x) {
        this.updateProgressFromX(x);
    }

    public float lastTouchX;
    public boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requested on every event, so a scrolling parent does not take over a horizontal drag.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        float x = event.getX();
        // A fixed 10 px threshold, not scaled by density, that a move must pass before it counts
        // as a drag.
        int touchSlop = 10;

        switch (event.getAction()) {
            // Returning true on down is needed to receive the following move and up events.
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                dragging = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = x - lastTouchX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                }

                if (dragging) {
                    onDragTo(x);
                    // lastTouchX matters only until dragging starts; after that, every move
                    // updates the value.
                    lastTouchX = x;
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                // A tap without a drag jumps the value to the tapped position.
                if (!dragging) updateProgressFromX(x);
                dragging = false;
                return true;
        }

        return super.onTouchEvent(event);
    }
}
