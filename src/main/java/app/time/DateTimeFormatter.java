package app.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a candle's open time (epoch seconds) as local date and time, for the chart's selected
 * candle.
 */
public class DateTimeFormatter {

    public String format(long seconds) {
        // A new SimpleDateFormat per call, so no formatter is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(seconds * 1000));
    }
}
