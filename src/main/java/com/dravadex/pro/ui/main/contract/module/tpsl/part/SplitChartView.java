/*
 * Draws a donut chart of how a whole of 1.0 is split among the Vector3 entries in scopeList, each
 * entry's z being its fraction. Slices start at twelve o'clock and go clockwise in palette
 * colours, and the centre shows the unallocated share as a percentage above the word "Available".
 * setScopeList replaces the data and redraws, and onMeasure fixes the view to a square of twice
 * the radius.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.resources.ColorRes;

import java.math.BigDecimal;
import java.util.List;

import app.util.DisplayUtils;
import app.util.NumberFormatUtils;

import app.tpsl2.ColorPalette;

import app.math.Vector3;

import compat.ColorUtil;

public class SplitChartView extends View {

    public Paint paint;
    public TextPaint textPaint;
    public int radius;
    public int innerRadius;

    public List<Vector3> scopeList;

    public SplitChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }



    public final void init(Context context) {
        this.paint = new Paint();
        this.textPaint = new TextPaint();
        // A 75dp outer radius makes the view 150dp square; the 40dp inner circle forms the hole.
        radius = DisplayUtils.dpToPx(75.0F);
        innerRadius = DisplayUtils.dpToPx(40.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (scopeList == null || scopeList.isEmpty()) {
            return;
        }

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(ColorUtil.getColor(getContext(), ColorRes.chartBackground));

        canvas.drawCircle(radius, radius, radius, paint);

        // -90 degrees points straight up, so the first slice starts at the top.
        float startAngle = -90;
        float offsetValue = 1.0f;
        // BigDecimal keeps repeated subtraction of fractions exact, so several slices that sum to
        // exactly 1 leave 0 rather than a tiny negative.
        BigDecimal remaining = BigDecimal.ONE;
        for(int i = 0; i < scopeList.size(); i++) {
            paint.setColor(Color.parseColor(ColorPalette.getColor(i)));

            Vector3 v3 = scopeList.get(i);
            // Fractions are rounded half-up to 4 decimals before use, so slice size and remaining
            // share agree.
            double value = NumberFormatUtils.roundHalfUp(v3.z, 4);
            remaining = remaining.subtract(BigDecimal.valueOf(value));
            offsetValue = remaining.floatValue();
            // The slice that would push the total past 1 is not drawn, and neither are any after
            // it. With 0.6 and 0.5, only the first slice is drawn and remaining becomes -0.1.
            if (remaining.signum() < 0) {
                break;
            }
            // A fraction maps to degrees, e.g. 0.25 gives 90.
            float arcAngle = (float) (value * 360);
            canvas.drawArc(0, 0, radius * 2, radius * 2, startAngle, arcAngle, true, paint);
            startAngle += arcAngle;
        }

        paint.setColor(ColorUtil.getColor(getContext(), ColorRes.chartCenter));
        canvas.drawCircle(radius, radius, innerRadius, paint);

        textPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.textPrimary));
        textPaint.setTextSize(DisplayUtils.dpToPx(16.0F));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // A negative remainder is clamped to zero; a remainder of 0.35 shows as 35 with two
        // decimals.
        String offsetStr = NumberFormatUtils.formatFixed(Math.max(offsetValue, 0) * 100, 2) + "%";
        float width = textPaint.measureText(offsetStr);
        canvas.drawText(offsetStr, radius - width / 2, radius, textPaint);


        textPaint.setColor(ColorUtil.getColor(getContext(), ColorRes.textSecondary));
        textPaint.setTextSize(DisplayUtils.dpToPx(14.0F));
        textPaint.setTypeface(Typeface.DEFAULT);
        String hint = "Available";
        width = textPaint.measureText(hint);
        canvas.drawText(hint, radius - width / 2, radius + DisplayUtils.dpToPx(16.0F), textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to exactly twice the radius, whatever the parent offers.
        int width = MeasureSpec.makeMeasureSpec(radius * 2, MeasureSpec.EXACTLY);
        super.onMeasure(width, width);
    }

    public void setScopeList(List<Vector3> list) {
        // Keeps the caller's list itself, so later changes to it appear on the next redraw.
        scopeList = list;
        invalidate();
    }
}
