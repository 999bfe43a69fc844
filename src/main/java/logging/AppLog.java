/*
 * Static front door to one shared LogImpl, so every caller shares its level, its per-thread tag
 * and its background file writer.
 */
package logging;

import android.util.Log;

import app.util.AppConfig;

public final class AppLog {
    public static final LogImpl logger = new LogImpl();
    /**
     * Evaluated once when the class loads: true when logcat allows DEBUG for that tag or the app
     * config reports a debug build.
     */
    public static boolean enabled = isLoggable("dravadex_dev") || AppConfig.isDebug();

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isLoggable(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static void debug(String message) {
        logger.debug(message);
    }

    public static void setLevel(int level) {
        logger.setLevel(level);
    }

    /**
     * The tag lives in a ThreadLocal and is cleared by the next logged call on the same thread, so
     * chain the log call directly on the returned Logger.
     */
    public static Logger withTag(String tag) {
        return logger.setTag(tag);
    }
}
