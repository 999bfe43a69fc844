/*
 * Draws a card background: a rounded rectangle with a soft drop shadow, set topOffset pixels below
 * the top of the bounds, with square bottom corners. setBounds works out every rectangle in
 * advance. draw paints a transparent rounded rectangle that carries the shadow, then the filled
 * rounded rectangle, then two squares that cover the bottom rounding.
 */
package tabs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.resources.ColorRes;

import app.util.DisplayUtils;

public class ShadowDrawable extends Drawable {
    /**
     * Pixels left empty between the top of the bounds and the top of the card.
     */
    public int topOffset;
    public Paint shadowPaint;
    public Paint fillPaint;
    public int cornerRadius;
    public int shadowRadius;
    public int shadowDx;
    public int shadowDy;
    public RectF shadowRect;
    public RectF topRect;
    public RectF bottomLeftRect;
    public RectF bottomRightRect;

    public ShadowDrawable(Context context, int topOffset, int cornerRadius, int radius, int  shadowColor) {
        this.topOffset = topOffset;
        Resources res = context.getResources();

        this.cornerRadius = cornerRadius;
        this.shadowRadius = radius;
        this.shadowDx = 0;
        this.shadowDy = 0;

        // 配置阴影画笔
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        // The paint is transparent, so only its shadow shows. The 0,0 offset spreads the shadow
        // evenly around the shape.
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        // 配置填充画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(res.getColor(ColorRes.cardBackground));
    }

    public static ShadowDrawable create(Context context, int topOffset) {
        int cornerRadius = DisplayUtils.dpToPx(12.0F);
        int  shadowRadius = DisplayUtils.dpToPx(15.0F);
        // Black at alpha 0x10, which is 16 of 255.
        int color = Color.parseColor("#10000000");
        return new ShadowDrawable(context, topOffset, cornerRadius, shadowRadius, color);
    }

    /**
     * setBounds must run first; until then the rectangle fields are null.
     */
    @Override
    public void draw(Canvas canvas) {
        // 绘制阴影
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);
        // 绘制填充
        canvas.drawRoundRect(topRect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRect(bottomLeftRect, fillPaint);
        canvas.drawRect(bottomRightRect, fillPaint);
    }

    /**
     * Alpha and color filter affect only the shadow paint; the fill keeps its own alpha and has no
     * filter.
     */
    @Override public void setAlpha(int alpha) { shadowPaint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter cf) { shadowPaint.setColorFilter(cf); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // shadowRect and topRect are equal. Example: bounds 0,0,300,200 with topOffset 20 and
        // cornerRadius 36 give a card from y 20 to 200, and corner squares from y 164 to 200.
        shadowRect = new RectF(left, top + topOffset, right, bottom);
        topRect = new RectF(left, top + topOffset, right, bottom);
        // The right edge is cornerRadius to the right of left, so this square covers the corner.
        bottomLeftRect = new RectF(left, bottom - cornerRadius, left + cornerRadius, bottom);
        bottomRightRect = new RectF(right - cornerRadius, bottom - cornerRadius, right, bottom);
    }
}
