/*
 * Converts dp and sp values to pixels and reports the screen size. Density, scaled density, width
 * and height are each read once from the Context's DisplayMetrics and kept in static fields for
 * later calls. The overloads that take no Context get one from AppContextHolder and pass it to the
 * Context-taking versions. cacheScreenSize is the only method that replaces cached width and
 * height once they are set.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import base.AppContextHolder;

public class DisplayUtils {

    /**
     * A value of 0 means "not read yet". After the first non-zero read, getDensity ignores
     * whatever Context it is given.
     */
    public static float density;
    public static float scaledDensity;
    public static int screenWidth;
    public static int screenHeight;


    public static int dpToPxDefault(float dpValue) {
        return dpToPxIn(dpValue, AppContextHolder.getContext());
    }


    public static int dpToPx(float dpValue) {
        return dpToPxWithContext(AppContextHolder.getContext(), dpValue);
    }


    public static int dpToPxIn(float dp, Context context) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, density 2.75 and 10 dp give 27.5 + 0.5 = 28.
        return (int) (getDensity(context) * dp + 0.5f);
    }


    public static int dpToPxWithContext(Context context, float dpValue) {
        final float scale = getDensity(context);
        return (int) (dpValue * scale + 0.5f);
    }


    public static float getDensity(Context context) {
        if (density == 0) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return density = displayMetrics.density;
        }
        return density;
    }


    public static float getScaledDensity(Context context) {
        if (scaledDensity == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return scaledDensity = metrics.scaledDensity;
        }
        return scaledDensity;
    }


    public static int getScreenHeight() {
        return getScreenHeightPixels(AppContextHolder.getContext());
    }


    public static int getScreenHeightPixels(Context context) {
        // The cache counts only when it is positive, so a stored 0 (see cacheScreenSize) makes the
        // next call read the metrics again.
        if (screenHeight > 0) {
            return screenHeight;
        }
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }


    public static int getScreenWidth() {
        return getScreenWidthPixels(AppContextHolder.getContext());
    }


    public static int getScreenWidthPixels(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }


    public static void cacheScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // When metrics are missing, both sizes are reset to 0, so the getters fetch them again
        // later.
        if (dm != null) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } else {
            screenWidth = 0;
            screenHeight = 0;
        }
    }


    /**
     * Rounds the same way as dp. For example, scaled density 3 and 14 sp give 42 + 0.5 = 42.5,
     * which casts to 42.
     */
    public static int spToPx(Context context, int size) {
        float scale = getScaledDensity(context);
        return (int) (size * scale + 0.5f);
    }


}
