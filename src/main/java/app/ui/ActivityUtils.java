package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Checks on the activity behind a context before views are bound or images loaded into it.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * False for a null context and for one whose activity is finishing or destroyed; true for any
     * other context (an application context has no activity to outlive).
     */
    public static boolean isUsable(Context context) {
        if (context == null) {
            return false;
        }
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return true;
    }
}
