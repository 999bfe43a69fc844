/*
 * Draws a hollow ring chart limited to a 120-degree arc across the top of a circle, with one
 * coloured sector per value passed to setPercents. Each sector is painted as a filled wedge on
 * outerRect and then covered by a wedge in the background colour on innerRect, which leaves a band
 * strokeWidth thick. onMeasure sets the diameter from the width, draw rebuilds outerRect, and
 * updateSelection reads the circle centre from it. With supportClick on, a press on the band
 * selects the sector under it and redraws that sector.
 */
package com.dravadex.pro.view.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AssetPercentView extends View {

    public int bgColor;
    public int padding;
    public int strokeWidth;
    public int diameter;
    /**
     * Last press in view coordinates; it is null until the first ACTION_DOWN, and updateSelection
     * does nothing while it is null.
     */
    public PointF touchPoint;
    public List<Integer> colors;
    public Paint fillPaint;
    public Paint innerPaint;
    public RectF outerRect;
    public RectF innerRect;
    public boolean supportClick;
    public List<Sector> sectors;

    public AssetPercentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        sectors = new ArrayList<>();

        //put five colors to the set
        colors = new ArrayList<>();
        // Sector i takes colour i % 5, so a sixth value reuses the first colour.
        colors.add(Color.parseColor("#F2CC51"));
        colors.add(Color.parseColor("#A73388"));
        colors.add(Color.parseColor("#4A8AD7"));
        colors.add(Color.parseColor("#3AA266"));
        colors.add(Color.parseColor("#E0E0E0"));

        bgColor = Color.parseColor("#202020");
        padding = 0;
        strokeWidth = 40;
        diameter = 0;

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLUE);

        innerPaint = new Paint();
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(bgColor);

        outerRect = new RectF();
        innerRect = new RectF();

        supportClick = false;
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        outerRect.top = outerRect.left = padding;
        outerRect.bottom = outerRect.right = diameter + padding;

        innerRect.top = innerRect.left = padding + strokeWidth;
        innerRect.bottom = innerRect.right = diameter + padding - strokeWidth;

        // Read again on each draw so that a colour set through setBgColor is used for the hollow.
        innerPaint.setColor(bgColor);

        for(Sector s : sectors)
        {
            fillPaint.setColor(s.color);
            if(s.selected)
            {
                // A selected sector's outer box gains 0.5 * padding per side and its inner box
                // loses as much, which widens the band both ways; with the default padding of 0 it
                // looks unchanged.
                RectF outerRect = new RectF();
                RectF innerRect = new RectF();
                outerRect.top = outerRect.left = 0.5f * padding;
                outerRect.bottom = outerRect.right = diameter + 1.5f * padding;

                innerRect.top = innerRect.left = strokeWidth + 1.5f * padding;
                innerRect.bottom = innerRect.right = diameter + 0.5f * padding - strokeWidth;
                canvas.drawArc(outerRect, s.startAngle, s.sweepAngle, true, fillPaint);
                canvas.drawArc(innerRect, s.startAngle, s.sweepAngle, true, innerPaint);
            }
            else
            {
                canvas.drawArc(outerRect, s.startAngle, s.sweepAngle, true, fillPaint);
                canvas.drawArc(innerRect, s.startAngle, s.sweepAngle, true, innerPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // The height p + diameter / 4 ends where the outer edge of a sector at 210 or 330 degrees
        // lies, half a radius above the centre. Example: width 400 and padding 0 give diameter
        // 400, centre y 200, and a 400 by 100 view.
        diameter = w - 2 * padding;
        int h = padding + diameter / 4;
        setMeasuredDimension(w, h);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Perform action down actions
            touchPoint = new PointF(event.getX(), event.getY());

            if(supportClick)
                updateSelection();
        }
        return super.onTouchEvent(event);
    }

    public final void updateSelection()
    {
        if(touchPoint != null && !sectors.isEmpty())
        {
            float cx = (outerRect.right + outerRect.left) / 2;
            float cy = (outerRect.bottom + outerRect.top) / 2;

            float outside = diameter / 2;
            float inside = diameter / 2 - strokeWidth;
            // Only presses whose distance from the centre lies between the inner and outer radius,
            // that is on the band, change the selection.
            if((touchPoint.x - cx) * (touchPoint.x - cx) + (touchPoint.y - cy) * (touchPoint.y - cy) >= inside * inside
                    && (touchPoint.x - cx) * (touchPoint.x - cx) + (touchPoint.y - cy) * (touchPoint.y - cy) <= outside * outside) {
                double r = Math.sqrt(Math.pow(touchPoint.x - cx, 2) + Math.pow(touchPoint.y - cy, 2));
                double a = Math.abs(touchPoint.x - cx);
                double b = Math.abs(touchPoint.y - cy);

                // Since a² + b² = r², this equals a / r, so degree is the press's angle from the
                // horizontal through the centre, from 0 to 90, rounded to a whole degree.
                double cosScaler = (Math.pow(a, 2) + Math.pow(r, 2) - Math.pow(b, 2)) / (2 * a * r);
                double degree = Math.round(Math.acos(cosScaler) * 180 / Math.PI);
                double degreeOnCircle = 0;
                // drawArc angles grow clockwise from 3 o'clock, and presses lie above the centre
                // because the view ends above it. Example: a press 100 right of and 100 above the
                // centre gives degree 45, so 315; the same press on the left gives 225.
                if (touchPoint.x > cx)
                    degreeOnCircle = 360 - degree;
                else
                    degreeOnCircle = 180 + degree;

                for(Sector s : sectors)
                {
                    // The start is inclusive and the end exclusive, so a press on a shared
                    // boundary selects the later sector.
                    if (s.startAngle <= degreeOnCircle && (s.startAngle + s.sweepAngle) > degreeOnCircle) {
                        s.selected = true;
                    }
                    else
                    {
                        s.selected = false;
                    }
                }

                invalidate();
            }
        }
    }

    public class Sector {
        public float startAngle = 0f;
        public float sweepAngle = 0f;
        public int color;
        public boolean selected = false;

        public Sector()
        {

        }
    }

    /**
     * Values are scaled by their sum, so they need not total 100. Example: 1, 1 and 2 give sweeps
     * of 30, 30 and 60 degrees, starting at 210, 240 and 270.
     */
    public void setPercents(List<Float> percents)
    {
        sectors.clear();

        float sum = 0f;
        for(Float f : percents)
        {
            sum += f;
        }

        float val = 210f;
        for(int i = 0; i < percents.size(); ++i) {
            float percent = percents.get(i);
            Sector s = new Sector();
            s.startAngle = val;
            s.sweepAngle = percent / sum * 120f;
            val += s.sweepAngle;
            s.color = colors.get(i % colors.size());
            sectors.add(s);
        }

        invalidate();
    }

    public void setSupportClick(boolean support)
    {
        this.supportClick = support;
    }

    public void setBgColor(int color) {
        this.setBackgroundColor(color);
        this.bgColor = color;
    }
}
