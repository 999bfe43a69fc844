package time;

import app.util.DateUtils;

/**
 * Formats the server's nanosecond timestamps (fields named ...TimeNs) as local date-time text.
 */
public class TimeFormatUtils {

    /**
     * Date and time in the device time zone, e.g. "2024-03-01 14:05:09".
     */
    public static final String defaultPattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * Formats a nanosecond timestamp with the given pattern; nanoseconds are cut to whole
     * milliseconds.
     */
    public static String formatTime(long timeNs, String pattern) {
        return DateUtils.formatDate(timeNs / 1000000L, pattern);
    }
}
