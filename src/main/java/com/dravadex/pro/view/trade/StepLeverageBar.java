/*
 * Draws a leverage slider over an ascending list of steps (1, 10, 50 and 100 by default), spaced
 * evenly along the track and labelled beneath it. progress is the thumb centre's x position in
 * pixels, not a step index. onDraw recomputes trackWidth, thumbHalfWidth and stepWidth from the
 * view width and the thumb drawable. getLeverage, touch handling and the posted setLeverage
 * methods rely on those cached values. They convert between pixels and leverage by interpolating
 * linearly between neighbouring steps. Changes from touch or setLeverage reach the listener as a
 * leverage plus the pixel progress.
 */
package com.dravadex.pro.view.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import font.FontResources;

import app.resources.ColorRes;
import resources.DrawableIds;
import resources.StringIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppConfig;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class StepLeverageBar extends View {

  public final boolean interactive = true;
  public final List<Double> defaultSteps = Arrays.asList(1d, 10d, 50d, 100d);
  public Paint trackPaint, progressPaint;
  public TextPaint labelPaint;
  public Drawable thumb;
  public int stepCount = 5;
  public List<Double> stepList;
  public float thumbHalfWidth;
  public float trackWidth;
  /**
   * Replaced by 8dp in initPaints before any drawing.
   */
  public float trackHeight = 20;
  /**
   * Pixel distance between neighbouring step marks, set in onDraw from the width that remains
   * after one thumb width.
   */
  public float stepWidth;
  /**
   * Thumb centre in pixels; the touch and setLeverage paths keep it between thumbHalfWidth and
   * trackWidth - thumbHalfWidth.
   */
  public int progress = 0;
  public float lastTouchX;
  public boolean dragging = false;

  public LeverageChangeListener stepListener;

  public StepLeverageBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  private int getXByProgress() {
    int thumbWidth = thumb.getIntrinsicWidth() / 2;
    float thx = progress * trackWidth + thumbWidth;
    return (int) Math.max(thumbWidth, Math.min(getWidth() - thumbWidth, thx));
  }

  private void setProgress(int progress) {
    // Redraws and notifies only on a real change, so repeated moves to the same pixel stay silent.
    if (this.progress != progress) {
      this.progress = progress;
      invalidate();
      if (stepListener != null) {
        stepListener.onStepChanged(getLeverage(), this.progress);
      }
    }
  }

  public double getLeverage() {
    // Example: a width of 600 and a 40px thumb give thumbHalfWidth 20 and stepWidth 560 / 3 ≈
    // 186.67. Progress 300 gives position 1.5, so index 1 with fraction 0.5 yields 10 + 0.5 × 40 =
    // 30. Progress 580 gives exactly 3.0 and returns the last step, 100.
    float exactPosition = (progress - thumbHalfWidth) / stepWidth;
    int stepIndex = (int) exactPosition;
    float fraction = exactPosition - stepIndex;
    double startLevel = stepList.get(stepIndex);
    if (stepIndex < stepCount - 1) {
      double endLevel = stepList.get(stepIndex + 1);
      return startLevel + fraction * (endLevel - startLevel);
    }
    return startLevel;
  }

  public final void updateProgressFromX(float touchX) {
    // The x is kept first inside the view and then inside the thumb-centre range, so with those
    // sizes a touch at 10 lands on 20 and one at 595 on 580.
    float clampedX = Math.max(0, Math.min(getWidth(), touchX));
    float minBound = thumbHalfWidth;
    float maxBound = trackWidth - thumbHalfWidth;
    int progressValue = (int) Math.max(minBound, Math.min(Math.round(clampedX), maxBound));
    setProgress(progressValue);
  }

  public final void moveToX(float x) {
    updateProgressFromX(x);
  }

  public final void initPaints() {
    trackHeight = DisplayUtils.dpToPx(8);
    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.trackBackground));
    trackPaint.setStyle(Paint.Style.FILL);
    trackPaint.setStrokeWidth(trackHeight);

    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.trackProgress));
    progressPaint.setStyle(Paint.Style.FILL);
    progressPaint.setStrokeWidth(trackHeight);

    labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    labelPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.stepLabel));
    labelPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
    labelPaint.setFontFeatureSettings(ColorUtil.getString(getContext(), StringIds.fontFeatureSettings));
    if (AppConfig.useCustomFont) {
      Typeface typeface = getResources().getFont(FontResources.labelFont);
      labelPaint.setTypeface(typeface);
    }

    thumb = ColorUtil.getDrawable(getContext(), DrawableIds.leverageThumb);
    // Set here so that onMeasure and onDraw have a list before setStepList is called.
    stepList = defaultSteps;
    stepCount = stepList.size();
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    trackWidth = getWidth();
    float thumbWidth = thumb.getIntrinsicWidth();
    thumbHalfWidth = thumbWidth / 2f;
    float usableTrack = trackWidth - thumbWidth;
    // stepCount - 1 gaps share the width minus one thumb, so the first and last marks sit half a
    // thumb in from the edges.
    stepWidth = usableTrack / (stepCount - 1);

    float progressX = progress;
    float baseY = thumbHalfWidth;
    float startX = 0;
    float endX = trackWidth;
    float progressEndX = progressX;

    canvas.drawRoundRect(startX, baseY - trackHeight / 2, endX, baseY + trackHeight / 2, trackHeight / 2, trackHeight / 2, trackPaint);
    // The filled part runs from the left edge to the thumb centre.
    canvas.drawRoundRect(startX, baseY - trackHeight / 2, progressEndX, baseY + trackHeight / 2, trackHeight / 2, trackHeight / 2, progressPaint);

    // The label baseline sits three quarters of a track height above the bottom edge, inside the
    // strip that onMeasure reserves below the thumb.
    float labelY = getHeight() - trackHeight + trackHeight / 4f;
    for (int i = 0; i < stepCount; i++) {
      float x = i * stepWidth + thumbHalfWidth;
      if (stepList != null && i < stepList.size()) {
        // intValue drops fractions, so a step of 2.5 is labelled 2x.
        String label = stepList.get(i).intValue() + "x";
        float textWidth = labelPaint.measureText(label);
        // centre the label under its step, kept inside the view
        int textX = Math.max(0, (int) (x - textWidth / 2f));
        float textY = labelY;
        // Example: a 50px label on the last mark at 580 in a 600px view would start at 555, and is
        // pulled back to 550.
        int drawX = (int) Math.min(textX, trackWidth - textWidth);
        canvas.drawText(label, drawX, textY, labelPaint);
      }
    }

    // The thumb is a square of its intrinsic width centred on progress, with the left edge at 0 or
    // more and the right edge at most trackWidth.
    int left = (int) Math.max(0, progressX - thumbWidth / 2);
    int right = (int) Math.min(left + thumbWidth, trackWidth);
    int top = 0;
    int bottom = (int) (top + thumbWidth);
    thumb.setBounds(left, top, right, bottom);
    thumb.draw(canvas);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int thumbHeight = thumb.getIntrinsicWidth();
    // Width comes straight from the spec size; height is the thumb width plus 18dp for labels when
    // there are steps.
    int totalHeight = (stepList != null && !stepList.isEmpty()) ? thumbHeight + DisplayUtils.dpToPx(18) : thumbHeight;
    setMeasuredDimension(width, totalHeight);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    ViewParent parent = getParent();
    // Stops scrolling parents from taking over the gesture.
    parent.requestDisallowInterceptTouchEvent(true);
    float x = event.getX();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = x;
        dragging = false;
        return true;
      case MotionEvent.ACTION_MOVE:
        float dx = x - lastTouchX;
        // A move counts as a drag only once it strays more than 10px from the down point; after
        // that, each move jumps the thumb to the finger.
        if (!dragging && Math.abs(dx) > 10) {
          dragging = true;
        }
        if (dragging) {
          moveToX(x);
          lastTouchX = x;
          invalidate();
        }
        return true;
      case MotionEvent.ACTION_UP:
        // A release without a drag is a tap, and jumps the thumb to the tap position.
        if (!dragging) {
          updateProgressFromX(x);
        }
        dragging = false;
        return true;
    }
    return super.onTouchEvent(event);
  }

  public void setLeverage(double leverage) {
    post(new Runnable() {
      @Override
      public void run() {
        // highest step not above the leverage; -1 when below every step
        int targetStepIndex = -1;
        double targetLevel = 0;
        // Searching from the top finds the highest step not above the leverage only when the list
        // is ascending.
        for (int i = stepList.size() - 1; i >= 0; i--) {
          double step = stepList.get(i);
          if (leverage >= step) {
            targetLevel = step;
            targetStepIndex = i;
            break;
          }
        }
        float targetProgress;
        // Example with the sizes above: leverage 30 finds step 10 at index 1 with fraction 0.5,
        // giving 186.67 + 93.33 + 20 = 300. Leverage 0.5 keeps index -1 and level 0, interpolates
        // toward the first step to a negative position and is clamped to 20. Leverage of 100 or
        // more lands at 580.
        if (targetStepIndex >= stepCount - 1) {
          targetProgress = trackWidth - thumbHalfWidth;
        } else {
          double nextLevel = stepList.get(targetStepIndex + 1);
          double fraction = (leverage - targetLevel) / (nextLevel - targetLevel);
          float basePosition = targetStepIndex * stepWidth;
          float interpolatedPosition = (float) (basePosition + fraction * stepWidth);
          targetProgress = interpolatedPosition;
          targetProgress = Math.max(thumbHalfWidth, Math.min(targetProgress + thumbHalfWidth, trackWidth - thumbHalfWidth));
        }
        int newProgress = (int) targetProgress;
        if (progress != newProgress) {
          progress = newProgress;
          invalidate();
          if (stepListener != null) {
            // The listener receives the requested leverage, which can differ from what getLeverage
            // reads back after truncation and clamping.
            stepListener.onStepChanged(leverage, progress);
          }
        }
      }
    });
  }

  /**
   * Places the thumb the same way as setLeverage, but only redraws and never notifies the
   * listener.
   */
  public void setLeverageNoCallback(double leverage) {
    post(new Runnable() {
      @Override
      public void run() {
        int targetStepIndex = -1;
        double targetLevel = 0;
        for (int i = stepList.size() - 1; i >= 0; i--) {
          double step = stepList.get(i);
          if (leverage >= step) {
            targetLevel = step;
            targetStepIndex = i;
            break;
          }
        }
        float targetProgress;
        if (targetStepIndex >= stepCount - 1) {
          targetProgress = trackWidth - thumbHalfWidth;
        } else {
          double nextLevel = stepList.get(targetStepIndex + 1);
          double fraction = (leverage - targetLevel) / (nextLevel - targetLevel);
          float basePosition = targetStepIndex * stepWidth;
          float interpolatedPosition = (float) (basePosition + fraction * stepWidth);
          targetProgress = interpolatedPosition;
          targetProgress = Math.max(thumbHalfWidth, Math.min(targetProgress + thumbHalfWidth, trackWidth - thumbHalfWidth));
        }
        int newProgress = (int) targetProgress;
        if (progress != newProgress) {
          progress = newProgress;
          invalidate();
        }
      }
    });
  }

  public void setOnStepChangedListener(LeverageChangeListener listener) {
    this.stepListener = listener;
  }

  /**
   * Changes only how many marks onDraw spaces and labels; stepList is left as it is.
   */
  public void setStepCount(int count) {
    this.stepCount = count;
    invalidate();
  }

  public void setStepList(List<Double> list) {
    // At least two steps are needed because onDraw divides the track by stepCount - 1. The list is
    // copied, so later changes by the caller do not move the steps.
    if (list == null || list.size() <= 1) return;
    this.stepCount = list.size();
    this.stepList = new ArrayList<>(list);
    invalidate();
  }

  public interface LeverageChangeListener {
    void onStepChanged(double leverage, int step);
  }

}
