/*
 * Builds a solid-color rectangle GradientDrawable with rounded corners; DisplayUtils.dpToPxIn
 * converts the dp radius to pixels using the given context.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Pure color / drawable handling utilities.
 */
public class DrawableUtils {


    public static Drawable createRoundedDrawable(Context context, int cornerRadiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DisplayUtils.dpToPxIn(cornerRadiusDp, context));
        drawable.setColor(color);
        return drawable;
    }
}
