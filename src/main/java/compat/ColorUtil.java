package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Reads colours, drawables, strings and string theme attributes of the app's resources for a
 * context, through the compatibility helpers of AndroidX so that themed values resolve on every API
 * level.
 */
public class ColorUtil {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static String getString(Context context, int stringRes) {
        return context.getString(stringRes);
    }

    /**
     * The string value of a theme attribute of the context, or null when the theme does not set it.
     */
    public static String resolveString(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || value.string == null) {
            return null;
        }
        return value.string.toString();
    }
}
