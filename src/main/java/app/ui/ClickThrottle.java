/*
 * Debounces clicks per view. The time of each accepted click is stored in a weak map, so views
 * that are gone can still be garbage collected.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public final class ClickThrottle {

    public static final Map<View, Long> lastClickTimes = new WeakHashMap<>();

    public static boolean isRapidClick(View view) {
        return isRapidClick(view, 800);
    }

    // Returns true when the view was clicked again within minInterval milliseconds
    public static boolean isRapidClick(View view, long minInterval) {
        // A null view counts as rapid, so callers treat it as a click to ignore.
        if (view == null) {
            return true;
        }
        // Uses time since boot, which wall-clock changes don't affect.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Long latest = lastClickTimes.get(view);
        if (latest != null && elapsedRealtime - latest.longValue() < minInterval) {
            return true;
        }
        // Only accepted clicks update the time, so repeated taps don't extend the window. With an
        // 800 ms window, clicks at 0, 500 and 900 ms give accepted, rejected, accepted.
        lastClickTimes.put(view, Long.valueOf(elapsedRealtime));
        return false;
    }
}
