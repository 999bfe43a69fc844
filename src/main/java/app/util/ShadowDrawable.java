/*
 * Draws a filled rounded rectangle or circle with a blurred, offset shadow, for use as a View
 * background. apply builds an instance through Builder, sets the view's layer type to software,
 * and installs the drawable as the background. setBounds shrinks the shape rectangle by the blur
 * radius and shifts it against the offset, so the shadow stays inside the view's bounds. draw then
 * paints the shadow pass followed by the fill pass on that rectangle.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;

public class ShadowDrawable extends Drawable {

    /**
     * 为 View 设置阴影背景
     * @param view : 设置阴影的View
     * @param color : 填充颜色
     * @param radius : 圆角
     * @param shadowColor : 阴影颜色
     * @param shadowRadius : 阴影扩张半径
     * @param dx : x 方向偏移量
     * @param dy : y 方向偏移量
     */

    public static void apply(View view, int color, int radius,int shadowColor,  int shadowRadius, int dx,int dy) {
        ShadowDrawable drawable =  new ShadowDrawable.Builder().color(color).radius(radius).shadowColor(shadowColor).shadowBlur(shadowRadius).offsetX(dx).offsetY(dy).build();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        ViewCompat.setBackground(view, drawable);

    }

    public static class Builder {
        /**
         * 1 draws a rounded rectangle and any other value a circle. Builder has no setter for it,
         * so built drawables are always rectangles.
         */
        public int shape = 1;
        public int[] colors;
        public int radius = 12;
        /**
         * Translucent black shadow by default.
         */
        public int shadowColor =  Color.parseColor("#4d000000");
        public int shadowBlur = 18;
        public int offsetX = 0;
        public int offsetY = 0;



        public Builder() {
            // A single-element array means a solid fill. color() overwrites slot 0, and the
            // default 0 is transparent.
            colors = new int[1];
            colors[0] = 0;
        }

        public Builder color(int color) {
            this.colors[0] = color;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder shadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder shadowBlur(int shadowBlur) {
            this.shadowBlur = shadowBlur;
            return this;
        }

        public Builder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ShadowDrawable build() {
            // The Builder's own colors array is passed in, not a copy. Calling color() on the same
            // Builder after build also changes the fill of the drawable already built.
            return new ShadowDrawable(shape, colors, radius, shadowColor, shadowBlur, offsetX, offsetY);
        }
    }

    public int shape;
    public int[] colors;
    public int radius;
    public int shadowRadius;
    public RectF bounds;
    public int shadowDx;
    public int shadowDy;

    /**
     * shadowPaint's own colour is transparent, so only its shadow layer shows.
     */
    public Paint shadowPaint;
    public Paint fillPaint;

    public ShadowDrawable(int shape, int[] colors, int radius, int shadowColor, int shadowRadius, int dx, int dy) {
        this.shape = shape;
        this.colors = colors;
        this.radius = radius;
        this.shadowRadius = shadowRadius;
        this.shadowDx = dx;
        this.shadowDy = dy;

        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The shadow is blurred by shadowRadius and shifted by dx and dy.
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // For bounds 0,0,200,100 with shadowRadius 18, dx 0 and dy 6, the shape rect is
        // (18,12,182,76). The shadow, moved 6 down and blurred 18, then reaches the bottom edge at
        // 100.
        bounds = new RectF(left + shadowRadius - shadowDx, top + shadowRadius - shadowDy, right - shadowRadius - shadowDx, bottom - shadowRadius - shadowDy);
    }


    @Override
    public void draw(Canvas canvas) {
        if (colors != null) {
            // One colour gives a solid fill. Two or more give a left-to-right gradient across the
            // shape rect.
            if (colors.length == 1) {
                fillPaint.setColor(colors[0]);
            } else {

                fillPaint.setShader(new LinearGradient(bounds.left, bounds.height() / 2, bounds.right, bounds.height() / 2, colors, null, Shader.TileMode.CLAMP));
            }
        }
        // The shadow pass is drawn first so the fill sits on top of it. Both passes use the rect
        // computed in setBounds, so draw relies on setBounds having run.
        if (shape == 1) {
            canvas.drawRoundRect(bounds, radius, radius, shadowPaint);
            canvas.drawRoundRect(bounds, radius, radius, fillPaint);
        } else {
            // The circle is centred in the rect, with a radius of half its shorter side.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, shadowPaint);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2, fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only shadowPaint, so the fill is unaffected.
        shadowPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        shadowPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
