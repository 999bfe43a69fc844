/*
 * Draws an image span centered vertically in its line, ignoring the baseline: draw shifts the
 * canvas so the drawable leaves equal space above and below between top and bottom.
 */
package order.notice;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {


    public CenteredImageSpan(Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // For example, top 0, bottom 40 and a drawable height of 20 give an offset of 10; odd gaps
        // are rounded down by integer division.
        canvas.translate(x, top + ((bottom - top) - drawable.getBounds().height()) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

}
