/*
 * Draws a series of values as a smooth line scaled to fill the view. setValues copies the series,
 * and a task it posts converts the values to screen points and sets the line color. onDraw joins
 * consecutive points with cubic Bézier segments. Points are computed only when the values change,
 * so a resize alone does not rescale them.
 */
package com.dravadex.pro.ui.main.home.watchlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import compat.ColorUtil;
import app.resources.ColorRes;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 精简版折线图，将一组数值绘制为平滑曲线。
 */
public class LineChartView extends View {

    public Paint paint;
    public List<PointF> points = new ArrayList<>();
    public Path linePath = new Path();
    public Path fillPath = new Path();

    // 上下颜色
    public int themeColorUp; // 上涨颜色
    public int themeColorDown; // 下跌颜色
    public int upFillColor; // 上涨区域填充颜色
    public int downFillColor; // 下跌区域填充颜色
    public int upLineColor; // 上涨线条颜色
    public int downLineColor; // 下跌线条颜色

    /**
     * Pixel gap kept above the highest point and below the lowest; initPaints sets it to 2dp.
     */
    public int verticalPadding = 0;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public List<Double> values;

    public final void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1.0F)); // 线条宽度 1dp
        paint.setStyle(Paint.Style.STROKE);

        // 颜色处理
        themeColorUp = ColorUtil.getColor(getContext(), ColorRes.price_up);
        themeColorDown = ColorUtil.getColor(getContext(), ColorRes.price_down);

        // 填充颜色，完全透明
        upFillColor = Color.parseColor("#0026A17B");
        downFillColor = Color.parseColor("#00C9323B");

        // 线条颜色，透明度约 50%
        upLineColor = Color.parseColor("#8826A17B"); // 上涨线条颜色
        downLineColor = Color.parseColor("#88C9323B"); // 下跌线条颜色

        verticalPadding = DisplayUtils.dpToPx(2.0F); // 上下padding
        // Starts as an empty list so the equality check in setValues has a list to compare against
        // on the first call.
        values = new ArrayList<>();
    }

    public void setValues(final List<Double> values, final int lineColor) {
        // Lists are compared element by element, so a new list with the same numbers is skipped
        // even when lineColor differs.
        if (null == values || values.size() <= 1 || values.equals(this.values)) {
            // 跳过空数据与未变化的数据。
            return;
        }
        this.values = new ArrayList<>(values);

        // Width and height are read inside the posted task rather than here, since both can still
        // be zero before layout.
        post(new Runnable() {
            @Override
            public void run() {
                int width = getWidth();
                int height = getHeight();

                int size = values.size();
                double maxValue = 0;
                double minValue = Double.MAX_VALUE;

                for (double value : values) {
                    if (value > maxValue) {
                        maxValue = value;
                    }
                    if (value < minValue) {
                        minValue = value;
                    }
                }

                // 得到实际可用高度（减去padding）
                int drawableHeight = height - (verticalPadding * 2);

                // Points are spread evenly across the full width: a width of 300 with four values
                // gives xStep 100 and x at 0, 100, 200 and 300.
                float xStep = width * 1.0f / (size - 1);
                // A flat series gets yStep 0, so every point sits on the bottom padding line and
                // no division by zero happens.
                float yStep = (float) ((maxValue == minValue ? 0 : drawableHeight / (maxValue - minValue)));

                points.clear();
                for (int i = 0; i < size; i++) {
                    double value = values.get(i);
                    // Y grows downward. With height 44 and padding 2, drawableHeight is 40; values
                    // from 10 to 20 give yStep 4, so 20 maps to y 2 and 10 to y 42.
                    points.add(new PointF(i * xStep,
                            (float) (verticalPadding + drawableHeight - (value - minValue) * yStep)));
                }

                paint.setColor(lineColor);
                invalidate();
            }
        });
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Covers draws that happen before the posted task has produced any points.
        if (points.size() < 2) return;

        // 背景填充路径
        fillPath.reset();
        fillPath.moveTo(0, getHeight());
        fillPath.lineTo(points.get(0).x, points.get(0).y);

        // 折线路径
        linePath.reset();
        linePath.moveTo(points.get(0).x, points.get(0).y);

        // 平滑处理：使用三次贝塞尔曲线
        for (int i = 1; i < points.size(); i++) {
            PointF current = points.get(i);
            PointF previous = points.get(i - 1);

            // 控制点的横坐标设置在两点中间
            float controlX = (previous.x + current.x) / 2;
            // Each control point keeps the y of its own end, so every segment leaves and meets its
            // points horizontally and stays between their two heights.
            fillPath.cubicTo(controlX, previous.y, controlX, current.y, current.x, current.y);
            linePath.cubicTo(controlX, previous.y, controlX, current.y, current.x, current.y);
        }

        fillPath.lineTo(points.get(points.size() - 1).x, getHeight());
        fillPath.close();

        // 绘制曲线
        canvas.drawPath(linePath, paint);
    }
}
