/*
 * An ImageSpan that centers its drawable on the middle of the text rather than on the baseline.
 * getSize widens the line's font metrics so the drawable fits around that middle, and reports the
 * bounds' right edge as the span width. draw then shifts the canvas so the drawable's middle lands
 * on the same point.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();

        // 获取文本的 FontMetrics
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text middle is the baseline y plus half of ascent plus descent, and bounds.bottom
        // stands for the drawable height. Example: y=100, ascent=-28 and descent=8 give a middle
        // of 90, and a drawable with bottom 40 starts at 70.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().bottom / 2;

        // 变换坐标
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm){
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            // Example: ascent -28 and descent 8 give centerY -10, so a 40px drawable sets ascent
            // and top to -30 and bottom and descent to 10.
            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        return rect.right;
    }
}
