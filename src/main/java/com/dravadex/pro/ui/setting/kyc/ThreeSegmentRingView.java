/*
 * Draws a ring split into three equal arcs separated by gaps, with 0 to 3 of them filled in the
 * progress color over the background arcs. The setters update the fields or paints and call
 * invalidate, and onDraw recomputes the geometry from the current size on every draw.
 */
package com.dravadex.pro.ui.setting.kyc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.resources.ColorRes;

/**
 * Only the two-argument constructor exists, which is the one layout inflation calls.
 */
public class ThreeSegmentRingView extends View {
    public Context context;
    public Paint backgroundPaint;
    public Paint progressPaint;
    public int progress = 0; // 当前进度（0-3）
    public int bgColor = 0xFFCCCCCC; // 背景色（灰色）
    public int progressColor = 0xFF0000FF; // 进度色（蓝色）
    public float strokeWidth = 7f;   // 线条粗细
    public float gapAngle = 22f;     // 断点角度

    public ThreeSegmentRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public final void initPaints() {
        // The colors from resources replace the hex defaults above before any drawing happens.
        bgColor = context.getColor(ColorRes.ringBackground);
        progressColor = context.getColor(ColorRes.ringProgress);
        // 背景画笔
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);  // 圆角
        // The paints copy strokeWidth here; later changes go through setStrokeWidth, which updates
        // both paints.
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(bgColor);

        // 进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);    // 圆角
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Subtracting the full stroke width from half the smaller side leaves room for the stroke
        // and its round caps. Example: a 100x80 view gives 40 - 7 = 33, centered in a square rect.
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        RectF rect = new RectF(
                getWidth() / 2f - radius,
                getHeight() / 2f - radius,
                getWidth() / 2f + radius,
                getHeight() / 2f + radius
        );

        // 每段圆弧角度（每120度减去gap）
        float sweepAngle = 120f - gapAngle;

        // 绘制背景圆环
        for (int i = 0; i < 3; i++) {
            // Segment i starts at -90 + 120i degrees (12, 4 and 8 o'clock) and sweeps clockwise;
            // with a gap of 22, each arc covers 98 degrees and leaves 22 empty.
            canvas.drawArc(rect, -90f + i * 120f, sweepAngle, false, backgroundPaint);
        }

        // 绘制进度环
        for (int i = 0; i < progress; i++) {
            // The first progress segments are drawn over the matching background arcs from the
            // top, so level 2 fills the arcs starting at 12 and 4 o'clock.
            canvas.drawArc(rect, -90f + i * 120f, sweepAngle, false, progressPaint);
        }
    }

    // 外部调用，设置进度
    public void setProgress(int level) {
        // Out-of-range levels are clamped: 5 becomes 3 and -1 becomes 0.
        if (level < 0) level = 0;
        if (level > 3) level = 3;
        this.progress = level;
        invalidate();
    }

    // 设置进度圆环的颜色
    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    // 设置背景圆环的颜色
    public void setBgColor(int color) {
        this.bgColor = color;
        backgroundPaint.setColor(bgColor);
        invalidate();
    }

    // 设置圆环线条粗细
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    // 设置圆环间隙角度
    public void setGapAngle(float angle) {
        // Only the field changes, because onDraw reads gapAngle on every draw and no paint depends
        // on it.
        this.gapAngle = angle;
        invalidate();
    }
}
