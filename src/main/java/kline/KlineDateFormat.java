/*
 * Turns kline timestamps, given in seconds, into axis labels whose pattern depends on the chart
 * period, using the device's default time zone and locale.
 */
package kline;

import com.dravadex.pro.manager.ws.kline.item.KChartParamsType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class KlineDateFormat {
    public static String formatTime(long msecond, KChartParamsType type) {
        if (type == KChartParamsType.time || type == KChartParamsType.minute || type == KChartParamsType.hour) {
            return formatHourMinute(msecond);
        } else if (type == KChartParamsType.day) {
            return formatMonthDay(msecond);
        } else {
            Calendar cal = Calendar.getInstance();

            // Seconds are scaled to milliseconds; week, month and any other type fall through to a
            // full date, e.g. 86400 becomes 1970-01-02 in a UTC zone.
            cal.setTimeInMillis(msecond * 1000);
            return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        }
    }

    public static String formatMonthDay(long msecond) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(msecond * 1000);
        return new SimpleDateFormat("MM-dd").format(cal.getTime());
    }

    public static String formatHourMinute(long msecond) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(msecond * 1000);
        return new SimpleDateFormat("HH:mm").format(cal.getTime());
    }
}
