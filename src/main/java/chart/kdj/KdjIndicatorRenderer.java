/*
 * Draws a KDJ indicator inside a K-line chart: a text legend with the current K, D and J values,
 * line segments between neighbouring points, and the value range the chart uses for scaling.
 * Colors, stroke width, text size and typeface come only from the setters, which apply each
 * setting to all three paints.
 */
package chart.kdj;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dravadex.view.kline.BaseKLineChartView;

import chart.indicator.KdjValues;

import widget.ChartRenderer;

public class KdjIndicatorRenderer implements ChartRenderer<KdjValues> {
    public Paint kPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint dPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint jPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Passed as the first argument to every drawChildLine call. It is set only through
     * setDisplayCount and is -1 until then.
     */
    public int lineIndex = -1;

    public KdjIndicatorRenderer(BaseKLineChartView view) {
    }

    @Override
    public void drawContent(Canvas canvas, BaseKLineChartView view, int position, float x, float y) {
        KdjValues values = (KdjValues) view.getItem(position);
        // A zero K counts as having no value, so nothing is drawn, not even the title. Otherwise x
        // advances by each measured text width so the parts sit side by side.
        if (values.getK() != 0f) {
            String text = "KDJ(14,1,3)    ";
            canvas.drawText(text, x, y, view.getTextPaint());
            x += view.getTextPaint().measureText(text);

            text = "K:" + view.formatValue(values.getK()) + "   ";
            canvas.drawText(text, x, y, kPaint);
            x += kPaint.measureText(text);

            // J is drawn only together with D, so a zero D hides both.
            if (values.getD() != 0f) {
                text = "D:" + view.formatValue(values.getD()) + "   ";
                canvas.drawText(text, x, y, dPaint);
                x += dPaint.measureText(text);

                text = "J:" + view.formatValue(values.getJ()) + "   ";
                canvas.drawText(text, x, y, jPaint);
            }
        }
    }

    @Override
    public void setDisplayCount(int count) {
        this.lineIndex = count;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        kPaint.setTypeface(typeface);
        dPaint.setTypeface(typeface);
        jPaint.setTypeface(typeface);
    }

    @Override
    public void drawBetween(KdjValues prev, KdjValues cur, float prevX, float curX, Canvas canvas, BaseKLineChartView view, int position) {
        // Each line is skipped when its previous value is zero, so a series starts at the first
        // segment whose left point is non-zero.
        if (prev.getK() != 0f) {
            view.drawChildLine(lineIndex, canvas, kPaint, prevX, prev.getK(), curX, cur.getK());
        }
        if (prev.getD() != 0f) {
            view.drawChildLine(lineIndex, canvas, dPaint, prevX, prev.getD(), curX, cur.getD());
        }
        if (prev.getJ() != 0f) {
            view.drawChildLine(lineIndex, canvas, jPaint, prevX, prev.getJ(), curX, cur.getJ());
        }
    }

    @Override
    public float getMaxValue(KdjValues item) {
        // Example: K 80, D 70 and J 95 give a maximum of 95 here and a minimum of 70 in
        // getMinValue.
        return Math.max(item.getK(), Math.max(item.getD(), item.getJ()));
    }

    @Override
    public float getMinValue(KdjValues item) {
        return Math.min(item.getK(), Math.min(item.getD(), item.getJ()));
    }

    public void setDColor(int color) {
        dPaint.setColor(color);
    }

    public void setJColor(int color) {
        jPaint.setColor(color);
    }

    public void setKColor(int color) {
        kPaint.setColor(color);
    }

    public void setLineWidth(float width) {
        kPaint.setStrokeWidth(width);
        dPaint.setStrokeWidth(width);
        jPaint.setStrokeWidth(width);
    }

    public void setTextSize(float size) {
        kPaint.setTextSize(size);
        dPaint.setTextSize(size);
        jPaint.setTextSize(size);
    }
}
