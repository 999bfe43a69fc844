/*
 * Draws a smoothed area chart of daily asset values with a press-and-drag tooltip. setDailyItems
 * copies a list of at least two items and posts updateChart, so width and height are known from
 * layout by the time it runs. updateChart scales each endUsdtValNum into a screen point and picks
 * the "up" or "down" colours by comparing the last value with the first. onDraw builds matching
 * cubic line and fill paths through those points. When a touch has set selectedIndex, it also
 * draws a dashed vertical marker and a tooltip with the date and the USDT value; lifting the
 * finger clears the selection.
 */
package com.dravadex.pro.ui.main.home.assets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import res.ColorIds;

import com.dravadex.pro.bean.wallet.AssetsDailyModel;

import app.util.AppConfig;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;
import font.FontIds;

class HomeAssetChartView extends View {
    public Paint linePaint, fillPaint,dashPaint,tooltipPaint;
    public TextPaint textPaint;
    /**
     * One point per daily item in view pixels, rebuilt by updateChart. onDraw and selectAt both
     * derive the x spacing from its size.
     */
    public List<PointF> points = new ArrayList<>();
    public List<AssetsDailyModel.AssetsDailyItem> dailyItems;

    public Path linePath = new Path();
    public Path fillPath = new Path();

    public LinearGradient gradient;
    public int upLineColor, downLineColor;
    public int upGradientStart, downGradientStart, upGradientEnd, downGradientEnd;
    public int padding = 0;
    public int tooltipHeight;
    public boolean touchable = false;
    /**
     * -1 means nothing is selected and no marker or tooltip is drawn.
     */
    public int selectedIndex = -1;
    public boolean dragging = false;
    public float downX;

    public HomeAssetChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        linePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        upLineColor = Color.parseColor("#26A17B");
        downLineColor = Color.parseColor("#C9323B");
        // The gradient colours reuse the line colours' RGB with alpha 00 (fully transparent) and
        // alpha 88 (partly opaque).
        upGradientStart = Color.parseColor("#0026A17B");
        downGradientStart = Color.parseColor("#00C9323B");
        upGradientEnd = Color.parseColor("#8826A17B");
        downGradientEnd = Color.parseColor("#88C9323B");
        padding = DisplayUtils.dpToPx(2);
        tooltipHeight = DisplayUtils.dpToPx(20);

        tooltipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipPaint.setColor(Color.parseColor("#BD20262E"));
        tooltipPaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
        tooltipPaint.setStyle(Paint.Style.FILL);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(Color.parseColor("#BBA2ADBA"));
        dashPaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
        dashPaint.setStyle(Paint.Style.FILL);
        // Dash pattern of 20 px drawn, then 10 px skipped.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

        textPaint = new TextPaint();
        textPaint.setColor(ColorUtil.getColor(getContext(), ColorIds.tooltipText));
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
        // The "tnum" font feature gives digits equal widths, so tooltip numbers do not shift as
        // values change.
        textPaint.setFontFeatureSettings("tnum");
        if (AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontIds.main);
            textPaint.setTypeface(typeface);
        }
    }

    /**
     * Needs dailyItems with at least two entries, because size - 1 is the divisor, and a laid-out
     * view, because it reads getWidth and getHeight. Both callers post it for that reason.
     */
    public final void updateChart() {
        int width = getWidth();
        int height = getHeight();

        int size = dailyItems.size();
        double maxPrice = -Double.MAX_VALUE;
        double minPrice = Double.MAX_VALUE;

        for (AssetsDailyModel.AssetsDailyItem data : dailyItems) {
            maxPrice = Math.max(maxPrice, data.endUsdtValNum);
            minPrice = Math.min(minPrice, data.endUsdtValNum);
        }
        // Vertical range of the chart: a lowered bottom and a little headroom on top
        double bottomValue = Math.max(maxPrice - 1.1 * Math.max(maxPrice / 5, Math.min(maxPrice - minPrice, maxPrice)), Math.min(minPrice, 0));
        double topValue = maxPrice * 1.05;

        int currentHeight = height - 2 * padding;
        float stepX = (1.0F * width) / (size - 1);
        // Pixels per unit of value. With height 200 and padding 6, currentHeight is 188 and the
        // range 78..105 gives about 6.96, so a value of 100 lands at y ≈ 194 - 22 × 6.96 ≈ 40.8.
        // An empty range gives 0, and every point then sits on the bottom padding line.
        float rateY = (topValue == bottomValue) ? 0 : (float) (currentHeight / (topValue - bottomValue));

        points.clear();
        for (int i = 0; i < size; i++) {
            double value = dailyItems.get(i).endUsdtValNum;
            float x = i * stepX;
            float y = (float) (padding + currentHeight - (value - bottomValue) * rateY);
            points.add(new PointF(x, y));
        }
        // Equal first and last values count as up.
        boolean isUp = dailyItems.get(dailyItems.size() - 1).endUsdtValNum >= dailyItems.get(0).endUsdtValNum;
        int lineColor = isUp ? upLineColor : downLineColor;
        int startColor = isUp ? upGradientStart : downGradientStart;
        int endColor = isUp ? upGradientEnd : downGradientEnd;

        // The shader runs vertically from the more opaque end colour at the top to the transparent
        // start colour at the bottom of the view.
        gradient = new LinearGradient(0, 0, 0, height, endColor, startColor, Shader.TileMode.CLAMP);
        linePaint.setColor(lineColor);
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two points are needed for a path and for the x-step divisor.
        if (points.size() < 2) return;

        float width = getWidth() * 1.0F;
        float height = getHeight() * 1.0F;

        fillPath.reset();
        // The fill starts at the bottom-left corner and rises to the first point, so the area
        // closes down to the bottom edge.
        fillPath.moveTo(0, height);
        fillPath.lineTo(points.get(0).x, points.get(0).y);

        linePath.reset();
        linePath.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            PointF previous = points.get(i - 1);
            PointF current = points.get(i);

            // Both control points sit at the horizontal midpoint, at the previous and the current
            // y, which gives an S-curve that is flat at every data point.
            float cx = (previous.x + current.x) / 2;
            fillPath.cubicTo(cx, previous.y, cx, current.y, current.x, current.y);
            linePath.cubicTo(cx, previous.y, cx, current.y, current.x, current.y);
        }
        fillPath.lineTo(points.get(points.size() - 1).x, height);
        fillPath.close();
        fillPaint.setShader(gradient);
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);

        if (selectedIndex >= 0) {
            // Uses the same spacing as updateChart, so the marker lines up with the selected
            // point.
            float stepX = (1.0F * width) / (points.size() - 1);
            float x = selectedIndex * stepX;
            canvas.drawLine(x, 0, x, height, dashPaint);

            AssetsDailyModel.AssetsDailyItem daily = dailyItems.get(selectedIndex);
            String value = String.format("%s USDT", StringUtils.formatRoundedWithSeparators(daily.endUsdtValNum, 2));
            String time = DateUtils.formatUtcDate(daily.collectTime, "yyyy-MM-dd");
            float timeWidth = textPaint.measureText(time);
            float valueWidth = textPaint.measureText(value);
            float maxWidth = Math.max(timeWidth, valueWidth);
            // The tooltip leaves 4 × padding on each side of the wider of its two text lines.
            float tooltipWidth = maxWidth + 8 * padding;
            // Tooltip is placed on the side of the marker with more room
            float toolTipOffsetX = x > width / 2 ? x - 2 * padding - tooltipWidth : x + 2 * padding;
            canvas.drawRoundRect(toolTipOffsetX, 0, toolTipOffsetX + tooltipWidth, tooltipHeight * 2 + 4 * padding, 4 * padding, 4 * padding, tooltipPaint);
            // Text baselines sit at tooltipHeight and 2 × tooltipHeight inside a box 2 ×
            // tooltipHeight + 4 × padding tall.
            canvas.drawText(time, toolTipOffsetX + 4 * padding, tooltipHeight, textPaint);
            canvas.drawText(value, toolTipOffsetX + 4 * padding, tooltipHeight * 2, textPaint);
        }
    }

    public boolean isEmptyData() {
        return dailyItems == null || dailyItems.isEmpty();
    }

    /**
     * Re-posts updateChart for the data already held, and does nothing with fewer than two items.
     */
    public void scheduleUpdate() {
        if (dailyItems != null && dailyItems.size() > 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    updateChart();
                }
            });
        }
    }

    public void setDailyItems(List<AssetsDailyModel.AssetsDailyItem> dailyItems) {
        // With fewer than two items the call is ignored, and earlier data and touch state stay as
        // they were.
        if (dailyItems == null || dailyItems.size() <= 1) return;
        this.dailyItems = new ArrayList<>(dailyItems);
        post(new Runnable() {
            @Override
            public void run() {
                updateChart();
            }
        });
        // Touch handling is turned on only once valid data has been set.
        touchable = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable) {
            // Asks the parent not to intercept, so horizontal drags stay with the chart while it
            // is touchable.
            getParent().requestDisallowInterceptTouchEvent(true);
            float x = event.getX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    selectAt(x);
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float xGap = x - downX;
                    // A move must exceed 10 px from the last anchor before dragging begins; until
                    // then the selection made on press stays.
                    if (!dragging && Math.abs(xGap) > 10) {
                        dragging = true;
                    }
                    if (dragging) {
                        dragTo(x);
                        // Moving the anchor to the current x makes later moves count from here.
                        downX = x;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    selectedIndex = -1;
                    dragging = false;
                    invalidate();
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Picks the nearest point by rounding. With width 300 and 4 points the step is 100, so x = 160
     * gives 1.6, which rounds to index 2. An x beyond the last point is clamped to the last index,
     * and x = -60 rounds to -1, which draws no tooltip.
     */
    public final void selectAt(float x) {
        float stepX = (1.0F * getWidth()) / (points.size() - 1);
        int index = Math.round(x / stepX);
        selectedIndex = Math.min(index, points.size() - 1);
        invalidate();
    }

    public final void dragTo(float x) {
        selectAt(x);
    }
}
