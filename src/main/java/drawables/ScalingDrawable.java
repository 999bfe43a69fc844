/*
 * Wraps another drawable and stretches it to fill this drawable's bounds, scaling each axis
 * separately from the inner drawable's intrinsic size. Bounds, alpha and color filter are passed
 * on to the inner drawable. Opacity comes from the inner drawable, or is UNKNOWN when none is set.
 */
package drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScalingDrawable extends Drawable {
    public Drawable drawable;

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            drawable.setBounds(getBounds());
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            Rect bounds = getBounds();
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();

            if (originalWidth > 0 && originalHeight > 0) {
                float scaleX = (float) bounds.width() / originalWidth;
                float scaleY = (float) bounds.height() / originalHeight;

                canvas.save();
                canvas.translate(bounds.left, bounds.top);
                canvas.scale(scaleX, scaleY);

                // The inner bounds are reset to the intrinsic size because the canvas is already
                // translated and scaled. Example: a 50x50 intrinsic size drawn into 200x100 bounds
                // scales by 4 and 2. The inner drawable keeps these bounds until setBounds runs
                // again.
                drawable.setBounds(0, 0, originalWidth, originalHeight);
                drawable.draw(canvas);

                canvas.restore();
            } else {
                // Without a positive intrinsic size there is no scale to compute, so the inner
                // drawable draws with whatever bounds it currently holds.
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.UNKNOWN;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
        }
    }
}
