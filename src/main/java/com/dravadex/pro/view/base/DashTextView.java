/*
 * TextView that draws a dashed underline under its text. onDraw paints the text first, then
 * strokes a 1 dp dashed line along the bottom edge in the current text color, as wide as the
 * widest text line. For CENTER or CENTER_HORIZONTAL gravity the line is centered; otherwise it
 * starts at the left edge. setDashEnable turns the line on or off and redraws.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DisplayUtils;

public class DashTextView extends AppCompatTextView {

    public Path path;
    public Paint paint;
    public boolean dashEnabled = true;

    public DashTextView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dashEnabled) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            int y = getHeight();
            int startX = 0;
            // Gravity is compared for equality, so a combined value such as CENTER_HORIZONTAL |
            // TOP starts at 0. For example, a width of 200 and a text width of 120 give startX =
            // (200 - 120) / 2 = 40.
            if (getGravity() == Gravity.CENTER || getGravity()==Gravity.CENTER_HORIZONTAL) {
                startX = (int) Math.max(0, (getWidth() - getTextWidth()) / 2);
            }
            path.reset();
            path.moveTo(startX, y);
            path.lineTo(startX+getTextWidth(), y);
            paint.setColor(getCurrentTextColor());
            canvas.drawPath(path, paint);
        }
    }

    public final void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px followed by gaps of 5 px, with no phase offset.
        PathEffect effect = new DashPathEffect(new float[] {5, 5}, 0);
        paint.setPathEffect(effect);
        path = new Path();
        setPadding(0, 0, 0, 2);
    }

    private float getTextWidth() {
        float width = 0;
        for (int i=0; i<getLineCount(); i++) {
            if (width < getLayout().getLineWidth(i)) {
                width = getLayout().getLineWidth(i);
            }
        }
        // With no lines, or only zero-width lines such as empty text, the line spans the full view
        // width.
        if (width == 0) {
            return getWidth();
        }
        return width;
    }

    public void setDashEnable(boolean enable) {
        dashEnabled = enable;
        invalidate();
    }
}
