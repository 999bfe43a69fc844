/*
 * Draws a daily asset-value line over a dotted background and shows a date and value tooltip while
 * the user touches it. setAssets copies the items and posts computeGeometry, which turns each
 * endUsdtValNum into a screen point in points and picks green or red colours. onDraw then paints
 * the dot grid and a smoothed curve through points; when selectedIndex is in range it also draws a
 * dashed guide and a tooltip. onTouchEvent sets selectedIndex from the touch x and clears it on
 * release. Points are only valid for the size they were computed at, so a height change goes
 * through scheduleRecompute.
 */
package com.dravadex.pro.ui.main.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.resources.ColorRes;
import app.util.AppConfig;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.StringUtils;

import font.FontResources;

import com.dravadex.pro.bean.wallet.AssetsDailyModel;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class WalletAssetChartView extends View {

    public    List<AssetsDailyModel.AssetsDailyItem> assets;
    /**
     * Screen coordinates in the same order and count as assets after computeGeometry. With fewer
     * than two points, onDraw falls back to the half-and-half dot grid.
     */
    public    List<PointF> points = new ArrayList<>();
    public    Paint dotPaint, strokePaint;
    public    Path linePath = new Path();
    public    int lineColor, gridColor, fillColor;
    /**
     * Colours for a rising or falling series; computeGeometry copies one pair into lineColor and
     * fillColor.
     */
    public    int colorUp, colorDown, fillUp, fillDown;
    /**
     * Set to 2dp in initPaints. It is the vertical inset for the curve and the unit for tooltip
     * margins and corner radius.
     */
    public    int padding = 0;
    public    Paint tooltipPaint, guidePaint; // 提示框和虚线
    public    TextPaint labelPaint;// 文字
    public    int tooltipHeight; // 悬浮框高度
    public boolean interactive = false;   // 设置过有效数据后为 true
    public   int selectedIndex = -1;    // 当前选中的点，-1 表示没选中
    /**
     * X of the last handled touch. During a drag it moves with each event, so the 10px threshold
     * is measured from ACTION_DOWN only until dragging starts.
     */
    public   float touchStartX;
    public   boolean dragging = false;

    public WalletAssetChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(1));
        strokePaint.setStyle(Paint.Style.STROKE);

        gridColor = Color.parseColor("#1A2128");
        colorUp = Color.parseColor("#39B75E");
        colorDown = Color.parseColor("#C9323B");
        fillUp = Color.parseColor("#2939B75E");
        fillDown = Color.parseColor("#29C9323B");
        fillColor = fillUp;
        padding = DisplayUtils.dpToPx(2);
        tooltipHeight = DisplayUtils.dpToPx(20);

        // 提示框画笔
        tooltipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipPaint.setColor(Color.parseColor("#BD20262E"));
        tooltipPaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
        tooltipPaint.setStyle(Paint.Style.FILL);

        // 虚线引导线
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.parseColor("#BBA2ADBA"));
        guidePaint.setStrokeWidth(DisplayUtils.dpToPx(1.5f));
        guidePaint.setStyle(Paint.Style.FILL);
        // Dash pattern of 20px on and 10px off, in raw pixels rather than dp.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));

        labelPaint = new TextPaint();
        labelPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.chart_label));
        labelPaint.setTextSize(DisplayUtils.spToPx(getContext(), 12));
        labelPaint.setFontFeatureSettings("tnum");// 等宽数字
        if (AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontResources.chart_font);
            labelPaint.setTypeface(typeface);
        }

    }

    /**
     * Requires assets with at least two items and a laid-out size. endIndex is the divisor for the
     * x step, and width and height are read directly. setAssets and scheduleRecompute only post
     * this call when there are two or more items.
     */
    public final void computeGeometry() {
        int w = getWidth();
        int h = getHeight();
        int count = assets.size();

        // 1. 找 最大 / 最小
        double maxVal = -Double.MAX_VALUE;
        double minVal = Double.MAX_VALUE;
        for (AssetsDailyModel.AssetsDailyItem item : assets) {
            maxVal = Math.max(maxVal, item.endUsdtValNum);
            minVal = Math.min(minVal, item.endUsdtValNum);
        }

        int endIndex = count - 1;

        // 2. 可见区间
        double dynamicCushion = Math.max(maxVal / 5.0, Math.min(maxVal - minVal, maxVal));
        double yMin = Math.max(maxVal - dynamicCushion * 1.1, Math.min(minVal, 0));
        double yMax = maxVal * (1 + 0.05);

        // 3. padding
        int topPadding = padding;
        int bottomPadding = padding;
        int drawHeight = h - topPadding - bottomPadding;

        // 4. 缩放因子
        float dx = w * 1f / endIndex;   // x 方向
        // When every value is zero, both bounds are zero, dy becomes 0 and all points sit on the
        // bottom edge of the drawing area.
        float dy = (yMax == yMin) ? 0 : (float) (drawHeight / (yMax - yMin));  // y 方向

        // 5. 计算点
        points.clear();
        for (int i = 0; i < count; i++) {
            double v = assets.get(i).endUsdtValNum;
            float x = i * dx;
            // Screen y grows downwards, so larger values get smaller y: yMin maps to h - padding
            // and yMax maps to padding.
            float y = (float) (topPadding + drawHeight - (v - yMin) * dy);
            points.add(new PointF(x, y));
        }

        // 6. 判断涨跌
        double firstVal = assets.get(0).endUsdtValNum;
        double lastVal = assets.get(endIndex).endUsdtValNum;
        // Colours depend only on the first value against the last; an equal pair counts as rising.
        boolean isRising = lastVal >= firstVal;

        lineColor = isRising ? colorUp : colorDown;
        fillColor = isRising ?fillUp:fillDown;

        // 更新画笔颜色
        strokePaint.setColor(lineColor);

        invalidate();  // 刷新
    }


    /**
     * 绘制线上方网格
     */
    public final void drawDotGridAboveCurve(Canvas canvas) {
        int dotRadius = DisplayUtils.dpToPx(3);  // 每个圆点的直径
        int spacing = DisplayUtils.dpToPx(3);    // 每个点之间的间隔
        // Dots repeat every 6dp with a 1.5dp radius, starting 3dp in from the top-left corner.
        int step = dotRadius + spacing;
        float r = dotRadius / 2f;  // 半径

        int width = getWidth();
        int height = getHeight();

        for (int x = spacing; x < width; x += step) {
            // The curve height is interpolated for each dot column, so dots above the line use
            // gridColor and dots on or below it use fillColor, shading the area under the curve.
            float curveY = interpolateY((float) x);
            // 线上方 → 浅色
            for (int y = spacing; y < height; y += step) {
                if (y < curveY) {
                    dotPaint.setColor(gridColor);
                } else {
                    dotPaint.setColor(fillColor);
                }
                canvas.drawCircle((float) x, (float) y, r, dotPaint);
            }
        }
    }

    /**
     * Linear interpolation between the two neighbouring points whose x range contains x. Example:
     * points (0,100) and (100,50) give y 75 at x 50. An x past the last point returns the last y,
     * and an empty list returns 0.
     */
    public final float interpolateY(float x) {
        if (points == null || points.isEmpty()) return 0;
        for (int i = 0; i < points.size() - 1; i++) {
            PointF p1 = points.get(i);
            PointF p2 = points.get(i + 1);
            if (x >= p1.x && x <= p2.x) {
                float ratio = (x - p1.x) / (p2.x - p1.x);
                return p1.y + ratio * (p2.y - p1.y);
            }
        }
        return points.get(points.size() - 1).y; // fallback
    }

    /**
     * Background used when there is no curve: the same 6dp dot grid, with gridColor above the
     * vertical middle and fillColor below it.
     */
    public final void drawDotGridByHeight(Canvas canvas) {

        int dotRadius = DisplayUtils.dpToPx(3);  // 每个圆点的直径
        int spacing = DisplayUtils.dpToPx(3);    // 每个点之间的间隔
        int step = dotRadius + spacing;
        float r = dotRadius / 2f;  // 半径
        int width = getWidth();
        int height = getHeight();
        int halfHeight = (height) / 2;

        // 绘制整个区域的点（上半部分浅色，下半部分填充色）
        for (int x = spacing; x < width; x += step) {
            for (int y = spacing; y < height; y += step) {
                if (y < halfHeight) {
                    dotPaint.setColor(gridColor);
                } else {
                    dotPaint.setColor(fillColor);
                }
                canvas.drawCircle(x, y, r, dotPaint);
            }
        }
    }

    /**
     * Static entry point that the posted Runnables use to run computeGeometry on the UI thread
     * after layout.
     */
    public static void onLayoutReady(WalletAssetChartView view) {
        view.computeGeometry();
    }

    /**
     * 选中某个索引
     */
    public final void selectIndex(float x) {
        // Snaps x to the nearest data column. Example: width 300 with 4 points gives stepX 100, so
        // x 140 selects 1 and x 160 selects 2. The result is not clamped here; onDraw draws the
        // tooltip only when the index is within assets.
        float stepX = getWidth() * 1f / (points.size() - 1);
        int index = Math.round(x / stepX);
        selectedIndex = index;
        invalidate();
    }

    /**
     * 拖拽时选中点
     */
    public final void selectAt(float x) {
        // 根据当前 x 坐标计算最近的数据点
        float stepX = getWidth() * 1f / (points.size() - 1);
        int index = Math.round(x / stepX);

        // 更新选中点
        selectedIndex = index;
        invalidate();
    }

    /**
     * Posts a recompute only when there is a drawable series, so a height change with no data
     * leaves the grid fallback in place.
     */
    public void scheduleRecompute() {
        if (assets != null && assets.size() > 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    WalletAssetChartView.onLayoutReady(WalletAssetChartView.this);
                }
            });
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two points means no data has been set, or setAssets got too few items, so the
        // half-split grid is drawn instead of a curve.
        if (points == null || points.size() < 2) {
            drawDotGridByHeight(canvas);
            return;
        }
        drawDotGridAboveCurve(canvas);

        float w = getWidth() * 1f;
        float h = getHeight() * 1f;

        // 重置路径
        linePath.reset();
        linePath.moveTo(points.get(0).x, points.get(0).y);


        // 计算曲线控制点
        for (int i = 1; i < points.size(); i++) {
            PointF current = points.get(i);
            PointF previous = points.get(i - 1);

            // Both control points sit at the horizontal midpoint, one at the previous y and one at
            // the current y. This gives an S-shaped segment that is flat at each data point and
            // stays between the two y values.
            float controlX1 = (previous.x + current.x) / 2;
            float controlY1 = previous.y;
            float controlX2 = (previous.x + current.x) / 2;
            float controlY2 = current.y;

            linePath.cubicTo(controlX1, controlY1, controlX2, controlY2, current.x, current.y);
        }

        //  绘制曲线
        canvas.drawPath(linePath, strokePaint);

        // 选中点
        if (selectedIndex >= 0 && selectedIndex < assets.size()) {
            // Uses the same step as computeGeometry and selectIndex, so the guide line lands
            // exactly on the selected point's x.
            float x = w / (points.size() - 1) * selectedIndex;
            // 虚线引导线
            canvas.drawLine(x, 0, x, h, guidePaint);
            // 提示框
            AssetsDailyModel.AssetsDailyItem item = assets.get(selectedIndex);
            String number = StringUtils.formatRoundedWithSeparators(item.endUsdtValNum, 2);
            String valueLabel = String.format("%s USDT", number);
            String dateLabel = DateUtils.formatUtcDate(item.collectTime + 10L, "yyyy-MM-dd");
            // 计算提示框宽度
            float maxWidth = Math.max(labelPaint.measureText(dateLabel), labelPaint.measureText(valueLabel));
            float boxWidth = maxWidth + padding * 8;
            // In the right half of the view the tooltip flips to the left of the guide line so it
            // stays on screen. It sits 2×padding from the line and is 8×padding wider than its
            // longer label.
            float left = x > w / 2 ? x - padding * 2 - boxWidth : x + padding * 2;
            float right = left + boxWidth;
            // Box height is two label rows of tooltipHeight plus 4×padding, which is 48dp with the
            // defaults. The text baselines sit at tooltipHeight and at twice that.
            canvas.drawRoundRect(left, 0, right, tooltipHeight * 2 + padding * 4, padding * 4, padding * 4, tooltipPaint);
            // 绘制文字
            canvas.drawText(dateLabel, left + padding * 4, tooltipHeight, labelPaint);
            canvas.drawText(valueLabel, left + padding * 4, tooltipHeight * 2, labelPaint);
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) {
            return super.onTouchEvent(event);
        }
        // Once the chart has data, this stops parent containers from taking over the gesture, so
        // horizontal drags move the selection.
        getParent().requestDisallowInterceptTouchEvent(true);

        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = x;
                selectIndex(x);
                dragging = false;  // 初始化拖拽状态
                return true;

            case MotionEvent.ACTION_MOVE:
                float dx = x - touchStartX;
                if (!dragging && Math.abs(dx) > 10) { // 拖动阈值，单位像素
                    dragging = true;
                }

                // After the threshold is crossed, every move reselects and resets the reference x.
                if (dragging) {
                    selectAt(x);
                    touchStartX = x;
                    invalidate(); // 重绘，以显示实时变化
                }
                return true;

            case MotionEvent.ACTION_UP:
                // 释放后取消选中
                selectedIndex = -1;
                dragging = false;
                invalidate();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Copies the list so later changes to the caller's list do not alter the drawn data. The
     * geometry is posted rather than computed here because width and height may still be zero
     * before layout.
     */
    public void setAssets(List<AssetsDailyModel.AssetsDailyItem> newAssets) {
        if (newAssets != null && newAssets.size() > 1) {
            assets = new ArrayList<>(newAssets);
            post(new Runnable() {
                @Override
                public void run() {
                    WalletAssetChartView.onLayoutReady(WalletAssetChartView.this);
                }
            });
            interactive = true;
        } else {
            // With null or a single item, the chart drops its points and redraws the dot-grid
            // fallback.
            assets = null;
            points.clear();
            invalidate();
        }
    }

    /**
     * Does nothing while the view has no layout params. Otherwise it resizes the view and
     * recomputes the points for the new height.
     */
    public void setChartHeight(int h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = h;
            setLayoutParams(lp);
            scheduleRecompute();
        }
    }

}
