/*
 * Draws a smoothed line of getEndUsdtValNum across the items given to setData, spread evenly over
 * the view's width and stroked with a gradient that fades in from the left. onSizeChanged stores
 * bounds and the gradient, and onDraw recomputes the points from bounds on every frame before it
 * builds the path, so nothing is drawn until the view has been sized. Higher values sit nearer the
 * top.
 */
package com.dravadex.pro.view.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dravadex.pro.bean.wallet.AssetsDailyModel;

import java.util.ArrayList;
import java.util.List;

public class WalletTrendView extends View {
    public List<AssetsDailyModel.AssetsDailyItem> data;
    public List<PointF> points;
    public Paint linePaint;
    public LinearGradient gradient;
    public Rect bounds;
    public double stepX;
    public double maxValue;
    public double minValue;

    public WalletTrendView(Context context) {
        this(context, null);
    }

    public WalletTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint = new Paint();
        linePaint.setStrokeWidth(10);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(data != null && data.size() > 0) {
            updatePoints();

            linePaint.setShader(gradient);
            if (points != null) {
                Path path = new Path();
                for (int i = 0; i < points.size(); ++i) {
                    if (i != points.size() - 1) {
                        PointF p1 = points.get(i);
                        PointF p2 = points.get(i + 1);

                        // Both control points sit at the horizontal midpoint between two samples,
                        // one at each sample's height, so the curve is flat at every data point
                        // and stays between the two heights.
                        float cp1_x = (float) (bounds.left + i * stepX + bounds.left + (i + 1) * stepX) / 2;
                        float cp1_y = p1.y;

                        float cp2_x = (float) (bounds.left + i * stepX + bounds.left + (i + 1) * stepX) / 2;
                        float cp2_y = p2.y;

                        if (i == 0) {
                            path.moveTo((float) (bounds.left + i * stepX), points.get(i).y);
                        }

                        path.cubicTo(cp1_x, cp1_y, cp2_x, cp2_y, (float) (bounds.left + (i + 1) * stepX), p2.y);
                    }
                }
                {
                    linePaint.setShader(gradient);
                    canvas.drawPath(path, linePaint);
                    path.close();
                }
            }
        }
    }

    public final void updatePoints()
    {
        if(data != null && data.size() > 0 && bounds != null)
        {
            maxValue = -Double.MAX_VALUE;
            minValue = Double.MAX_VALUE;

            for(int i = 0; i < data.size(); ++i)
            {
                double val = data.get(i).getEndUsdtValNum();
                maxValue = Math.max(maxValue, val);
                minValue = Math.min(minValue, val);
            }

            // A flat series would have a zero range; widening it by 1 each way makes the range
            // start at 2 instead.
            if(maxValue == minValue)
            {
                maxValue += 1;
                minValue -= 1;
            }

            // Places the first sample on the left edge and the last sample on the right edge.
            stepX = 1.0 * bounds.width() / (data.size() - 1);

            points = new ArrayList<>(data.size());

            double scaleHeight = maxValue - minValue;
            // The range is held between a fifth of the maximum and the maximum, then given 10%
            // headroom, and y is the distance below the maximum in those units. Example: values
            // 100 to 200 on a 300 px height give scale 110, so 200 maps to y 0 and 100 to about
            // 273; values 95 to 100 give scale 22, so the dip only reaches about 68.
            scaleHeight = clamp(scaleHeight, maxValue / 5, maxValue);
            scaleHeight *= 1.1;

            float pos_x = 0;

            for(AssetsDailyModel.AssetsDailyItem item : data)
            {
                float pos_y = (float)((double)(maxValue - item.getEndUsdtValNum()) * bounds.height() / scaleHeight);
                points.add(new PointF(pos_x, pos_y));
                pos_x += stepX;
            }
        }
    }

    /**
     * If min is above max, min is returned, since Math.max is applied last.
     */
    public static double clamp(double val, double min, double max)
    {
        return Math.max(min, Math.min(val, max));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds  = new Rect(0, 0, w, h);

        gradient = new LinearGradient(0.f, 0.f, w, 0.f, Color.parseColor("#00000000"),
                Color.parseColor("#287F45"), Shader.TileMode.CLAMP);
    }

    public void setData(List<AssetsDailyModel.AssetsDailyItem> data)
    {
        this.data = data;

        // Fades from transparent at the left edge to green at the width the view has during this
        // call. It is built again whenever the size changes.
        gradient = new LinearGradient(0.f, 0.f, this.getWidth(), 0.f, Color.parseColor("#00000000"),
                Color.parseColor("#287F45"), Shader.TileMode.CLAMP);

        invalidate();
    }
}
