/*
 * Keeps process-wide top and bottom window inset values in static fields, plus a lookup of the top
 * inset for a single view. The setters accept only positive values, so a cached inset is never
 * reset to 0. The bottom inset is filled lazily from the navigation bar height on API 30 and
 * later; the top inset comes only from setTopInset.
 */
package app.inset;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;

import base.AppContextHolder;

import com.dravadex.pro.runtime.app.DravadexActivity;
import com.dravadex.pro.runtime.fitwindow.InsetRectProvider;

public class InsetUtils {
    /**
     * 0 means not known yet.
     */
    public static int topInset;
    public static int bottomInset;

    @TargetApi(30)
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // Insets are read ignoring visibility, so a hidden navigation bar still reports its
            // height; the result is 0 when the system service is absent.
            navigationBarHeight = windowManager.getCurrentWindowMetrics().getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()).bottom;
        }
        return navigationBarHeight;
    }

    public static int getBottomInset() {
        if (bottomInset > 0) {
            return bottomInset;
        }
        // Below API 30 nothing is measured, and the value stays 0 until setBottomInset gets a
        // positive one. A measured 0 is not cached, so the next call measures again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int height = getNavigationBarHeight(AppContextHolder.getContext());
            setBottomInset(height);
        }
        return bottomInset;
    }

    public static int getTopInset() {
        return topInset;
    }

    /**
     * Uses the hosting DravadexActivity's fit-window layout first, then the nearest InsetRectProvider
     * ancestor. Returns 0 for a null view or when neither is found.
     */
    public static int getTopInsetForView(View v) {
        if (v == null) return 0;
        Context context = v.getContext();
        if (context instanceof DravadexActivity) {
            DravadexActivity act = (DravadexActivity) context;
            return act.getFitWindowLayout().getWindowInsetRect().top;
        }
        ViewParent parent = v.getParent();
        while (parent != null) {
            if ((parent instanceof InsetRectProvider)) {
                InsetRectProvider fitLayout = (InsetRectProvider) parent;
                return fitLayout.getWindowInsetRect().top;
            }
            parent = parent.getParent();
        }
        return 0;
    }

    public static void setBottomInset(int inset) {
        if (inset > 0) {
            bottomInset = inset;
        }
    }

    public static void setTopInset(int inset) {
        if (inset > 0) {
            topInset = inset;
        }
    }
}
