package time;

import java.util.TimeZone;

/**
 * Converts device times to the exchange's clock, which runs on UTC: funding and settlement hours
 * are UTC hours.
 */
public class TimeUtils {

    /**
     * Shifts a device time so that a Calendar in the device's default time zone shows the UTC
     * wall-clock time of that moment (its HOUR_OF_DAY is the UTC hour).
     */
    public static long getServerTime(long localTimeMillis) {
        return localTimeMillis - TimeZone.getDefault().getOffset(localTimeMillis);
    }
}
