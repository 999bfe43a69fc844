/*
 * Fills its bounds with a grid of same-colored filled circles, all drawn with one shared Paint.
 * The constructor fixes the color, radius and spacing, and draw walks the whole grid on every
 * call. Alpha and color-filter changes go to that Paint.
 */
package app.vip2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 简单的点阵背景Drawable
 * 通过重复绘制圆点来创建点阵图案
 */
public class DotPatternDrawable extends Drawable {

    public final Paint paint;
    public final float dotRadius;
    public final float dotSpacing;

    public DotPatternDrawable(int dotColor, float dotSizeDp, float spacingDp) {
        // The size and spacing arguments are stored as given and used directly as canvas units in
        // draw, with no density conversion here.
        this.dotRadius = dotSizeDp;
        this.dotSpacing = spacingDp;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();

        // 计算点阵的起始位置
        float startX = bounds.left + dotRadius;
        float startY = bounds.top + dotRadius;

        // 绘制点阵
        for (float x = startX; x < bounds.left + width; x += dotSpacing) {
            for (float y = startY; y < bounds.top + height; y += dotSpacing) {
                canvas.drawCircle(x, y, dotRadius, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
