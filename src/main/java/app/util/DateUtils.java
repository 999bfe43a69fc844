/*
 * Converts between epoch-millisecond timestamps and display strings: it parses date strings,
 * builds relative "time ago" labels, adds months and compares calendar days and years. The
 * Calendar and SimpleDateFormat work runs in the device's default time zone, except formatUtcDate,
 * which pins UTC. formatTimeAgo hands timestamps 30 or more days old to isSameYear to choose
 * between two absolute formats. The parsers return 0 instead of throwing, so 0 serves as both the
 * epoch and the failure value.
 */
package app.util;

import java.util.TimeZone;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date / time related helpers.
 */
public class DateUtils {

    /**
     * Time of day, e.g. "14:05:09".
     */
    public static final String TIME_FORMAT = "HH:mm:ss";

    /**
     * 解析日期字符串为毫秒
     * @param dateStr 日期字符串，格式：yyyy-MM-dd
     * @param addDay 是否加 1 天
     * @return long 毫秒值
     */
    public static long parseDateToMillis(String dateStr, boolean addDay) {
        // A null or empty string returns 0, the same value a parse failure produces.
        if (dateStr == null || dateStr.isEmpty()) return 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dateStr);
            if (addDay) {
                // Adds exactly 86,400,000 ms to the parsed local midnight rather than advancing
                // one calendar day.
                return date.getTime() + TimeUnit.HOURS.toMillis(24);
            }
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 精简时间展示
     * @param date 日期
     * @return String
     */
    public static String formatTimeAgoShort(long date) {
        // Both sides are truncated to whole seconds before subtracting, since the argument is in
        // milliseconds; a future timestamp gives a negative diff and lands in the first branch as
        // "0m".
        long now = System.currentTimeMillis() / 1000L;
        long diff = now - date / 1000L;

        if (diff < 60)
            return "0m";
        if (diff < 60 * 60)
            return String.format(Locale.getDefault(), "%dm", diff / 60);
        if (diff < 60 * 60 * 24)
            return String.format(Locale.getDefault(), "%dh", diff / 3600);

        // Months here are fixed 30-day blocks of 2,592,000 s and years are 360 days of 31,104,000
        // s; for example, a 45-day diff of 3,888,000 s yields "1mo".
        if (diff < 60 * 60 * 24 * 30)
            return String.format(Locale.getDefault(), "%dd", diff / 86400);

        if (diff < 60 * 60 * 24 * 30 * 12)
            return String.format(Locale.getDefault(), "%dmo", diff / 2592000);

        return String.format(Locale.getDefault(), "%dyr", diff / 31104000);
    }

    /**
     * Human friendly relative time (e.g. "2 hours ago").
     * @param date 日期
     * @return String
     */
    public static String formatTimeAgo(long date) {
        long now = System.currentTimeMillis() / 1000;
        long diff = now - date / 1000;

        // A negative diff means the timestamp is in the future; anything under a minute is
        // reported as "1 min ago" rather than in seconds.
        if (diff < 0) return "moments ago";
        if (diff < 60) {
            return String.format(Locale.getDefault(), "%d min%s ago", 1, "");
        }
        if (diff < 60 * 60) {
            long minutes = diff / 60;
            // The "s" suffix is added only for counts of two or more; for example, 150 s gives 2
            // minutes and "2 mins ago".
            return String.format(Locale.getDefault(), "%d min%s ago", minutes, minutes >= 2 ? "s" : "");
        }
        if (diff < 60 * 60 * 24) {
            long hours = diff / 3600;
            return String.format(Locale.getDefault(), "%d hour%s ago", hours, hours >= 2 ? "s" : "");
        }
        if (diff < 60 * 60 * 24 * 30) {
            long days = diff / 86400;
            return String.format(Locale.getDefault(), "%d day%s ago", days, days >= 2 ? "s" : "");
        }
        // From 30 days onward the label switches to an absolute English date, and the year is
        // dropped when it matches the current year.
        if (isSameYear(date)) {
            return new SimpleDateFormat("MMM d", Locale.ENGLISH).format(new Date(date));
        }
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date(date));
    }

    /**
     * Scales the seconds by k before converting, then rounds up to whole minutes: 90 s with k=1
     * gives ceil(1.5)=2 and "2 mins", while 0 s gives "0 min".
     */
    public static String formatMinutesLabel(int totalSeconds, double k) {

        int minutes = (int) Math.ceil(totalSeconds * k / 60);
        if (minutes > 1) {
            return minutes + " mins";
        }
        return minutes + " min";
    }


    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static long daysBetween(long t1, long t2) {
        // Integer division truncates toward zero, so timestamps 36 hours apart count as 1 day, and
        // passing t2 earlier than t1 gives a negative count.
        return (t2 - t1) / (1000 * 60 * 60 * 24);
    }



    /**
     * Calendar.add clamps the day of month when the target month is shorter, so Jan 31 plus one
     * month lands on the last day of February.
     */
    public static Long addMonths(Long timeStamp, int month) {

        Date date = new Date(timeStamp);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, month);
        return c.getTime().getTime();

    }


    /**
     * A single Calendar is reused: today's fields must be read before setTimeInMillis moves it to
     * the target time.
     */
    public static boolean isSameDay(long date) {
        Calendar current = Calendar.getInstance();
        int y1 = current.get(Calendar.YEAR);
        int m1 = current.get(Calendar.MONTH);
        int d1 = current.get(Calendar.DAY_OF_MONTH);
        current.setTimeInMillis(date);
        int y2 = current.get(Calendar.YEAR);
        int m2 = current.get(Calendar.MONTH);
        int d2 = current.get(Calendar.DAY_OF_MONTH);
        return y1 == y2 && m1 == m2 && d1 == d2;
    }



    /**
     * judge if target timestamp in same year as current year
     * @param date date in millis
     * @return boolean
     */
    public static boolean isSameYear(long date) {
        Calendar current = Calendar.getInstance();
        // current year
        int currentYear = current.get(Calendar.YEAR);
        current.setTimeInMillis(date);
        int targetYear = current.get(Calendar.YEAR);
        // judge if in same year
        return currentYear == targetYear;
    }

    /**
     * parse date string to millis
     * @param date date
     * @param format format
     * @return long millis
     */
    public static long parseDate(String date, String format) {
        // Any failure returns 0L, including a null date, a null format or text that doesn't match
        // the pattern.
        try {
            return 	new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
        }catch (Exception e){
            return 0L;
        }
    }

    /**
     * format date to string
     * @param time date
     * @param format format
     */
    public static String formatDate(long time,String format){
        return new SimpleDateFormat(format,Locale.ENGLISH).format(new Date(time));

    }

    public static String formatDateFromMillisString(String time,String format) {
        // The string is read as a BigDecimal, so decimal or exponent forms are accepted and
        // longValue truncates them; "1500.9" and "1.5E3" both become 1500 ms.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(new BigDecimal(time).longValue()));
    }


    public static String formatUtcDate(long ts, String fmt) {
        DateFormat f = new SimpleDateFormat(fmt, Locale.ENGLISH);
        // Unlike formatDate, this fixes the zone to UTC, so the output does not depend on the
        // device's time zone.
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ts));
    }

}
