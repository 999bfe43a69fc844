/*
 * Plots a list of doubles as a line chart spanning the whole view, with a vertical gradient fill
 * under each segment. onSizeChanged stores the bounds, and computePoints, run on every draw, turns
 * the data into pixel points from them, so nothing is drawn before the first size change.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProductTrendView extends View {

    /**
     * Kept by reference from setData, so later changes to the list show on the next draw.
     */
    public List<Double> data;
    public List<PointF> points;
    public Rect bounds;
    public Paint linePaint;
    public Paint fillPaint;
    public LinearGradient gradient;

    public int gradientColor;
    /**
     * Smallest y a point may take; points that would lie higher are pushed down to it.
     */
    public int minY;

    public ProductTrendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && data.size() > 0) {
            computePoints();

            if (points == null) {
                return;
            }
            // Fades from gradientColor at the top to colour 0, fully transparent, at the bottom
            // edge.
            gradient = new LinearGradient(0, 0, 0, bounds.bottom, gradientColor, 0, Shader.TileMode.MIRROR);
            fillPaint.setShader(gradient);

            for (int i = 0; i < points.size(); i++) {
                if (i != 0) {
                    PointF prev = points.get(i - 1);
                    PointF cur = points.get(i);
                    canvas.drawLine(prev.x, prev.y, cur.x, cur.y, linePaint);
                    // Each segment is filled as a quadrilateral from the line down to the view's
                    // bottom.
                    Path path = new Path();
                    path.moveTo(prev.x, bounds.height());
                    path.lineTo(prev.x, prev.y);
                    path.lineTo(cur.x, cur.y);
                    path.lineTo(cur.x, bounds.height());
                    path.close();
                    canvas.drawPath(path, fillPaint);
                }
            }
        }
    }

    public final void computePoints() {
        if (data == null || data.size() <= 0 || bounds == null) {
            return;
        }
        double minVal = Double.MAX_VALUE;
        double maxVal = -Double.MAX_VALUE;
        for (int i = 0; i < data.size(); i++) {
            double val = data.get(i);
            maxVal = Math.max(maxVal, val);
            minVal = Math.min(minVal, val);
        }
        // A flat series would give a zero range; widening it by 1 each way places every point at
        // half height.
        if (maxVal == minVal) {
            maxVal += 1;
            minVal -= 1;
        }

        // Spreads the points evenly, so the first sits at x 0 and the last at the right edge.
        double xDelta = bounds.width() * 1.0 / (data.size() - 1);

        points = new ArrayList<>(data.size());
        float x = 0;
        for (double val : data) {
            // Compute value u = 1 - finalValue
            // Then set y = u * maxHeight
            float y = (float) ((maxVal - val) * bounds.height() / (maxVal - minVal));
            if (y < minY) {
                y = minY;
            }
            PointF point = new PointF(x, y);
            points.add(point);
            x += xDelta;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new Rect(0, 0, w, h);
    }

    public void setData(List<Double> data) {
        this.data = data;
        invalidate();
    }
}
