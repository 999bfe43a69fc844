/*
 * Shared lookup of kline periods. For each TimeType it stores the interval in seconds and a chart
 * category, and it derives display labels, merge factors and base periods. Periods such as M3, H2
 * or H12 are built from their base period by merging getMergeFactor candles, so base interval
 * times factor must equal the period: H12 is H4 times 3. Both maps are filled in the constructor
 * and only read afterwards.
 */
package kline;

import android.content.Context;

import com.dravadex.pro.manager.ws.kline.item.KChartParamsType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;

import app.resources.ResourceIds2;

import java.util.HashMap;

import chart.KlineParams;

public class TimeConfig {

    /**
     * volatile lets getInstance's double-checked locking publish a fully built object; the second
     * null test inside the lock stops two threads from each creating one.
     */
    public static volatile TimeConfig instance;

    public HashMap<TimeType, Integer> intervalSeconds = new HashMap<>();
    public HashMap<TimeType, KChartParamsType> chartParamsTypes = new HashMap<>();

    /**
     * Fills both maps before the instance is returned to any caller.
     */
    public TimeConfig() {
        initIntervals();
        initChartParams();
    }

    public static TimeConfig getInstance() {
        if (instance == null) {
            synchronized (TimeConfig.class) {
                if (instance == null) {
                    instance = new TimeConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Joins a count with a localized unit; D7 and D30 read as one week and one month, none gives
     * an empty string, and any unlisted type falls back to one hour.
     */
    public String getLabel(TimeType timeType, Context context) {

        if (timeType == TimeType.L1) {
            return context.getString(ResourceIds2.timeLine);
        }
        if (timeType == TimeType.M1) {
            return "1" + context.getString(ResourceIds2.minute);
        }
        if (timeType == TimeType.M5) {
            return "5" + context.getString(ResourceIds2.minute);
        }
        if (timeType == TimeType.M15) {
            return "15" + context.getString(ResourceIds2.minute);
        }
        if (timeType == TimeType.M30) {
            return "30" + context.getString(ResourceIds2.minute);
        }
        if (timeType == TimeType.H1) {
            return "1" + context.getString(ResourceIds2.hour);
        }
        if (timeType == TimeType.H4) {
            return "4" + context.getString(ResourceIds2.hour);
        }
        if (timeType == TimeType.D1) {
            return "1" + context.getString(ResourceIds2.day);
        }
        if (timeType == TimeType.D7) {
            return "1" + context.getString(ResourceIds2.week);
        }
        if (timeType == TimeType.D30) {
            return "1" + context.getString(ResourceIds2.month);
        }
        if (timeType == TimeType.More) {
            return context.getString(ResourceIds2.more);
        }
        if (timeType == TimeType.none) {
            return "";
        }
        if (timeType == TimeType.M3) {
            return "3" + context.getString(ResourceIds2.minute);
        }
        if (timeType == TimeType.H2) {
            return "2" + context.getString(ResourceIds2.hour);
        }
        if (timeType == TimeType.H3) {
            return "3" + context.getString(ResourceIds2.hour);
        }
        if (timeType == TimeType.H6) {
            return "6" + context.getString(ResourceIds2.hour);
        }
        if (timeType == TimeType.H12) {
            return "12" + context.getString(ResourceIds2.hour);
        }

        return "1" + context.getString(ResourceIds2.hour);
    }

    public KChartParamsType getChartParamsType(final TimeType timeType) {
        return chartParamsTypes.get(timeType);
    }

    /**
     * Unboxing the interval throws NullPointerException for a type missing from intervalSeconds;
     * More and none carry interval 0.
     */
    public KlineParams createParams(final TimeType timeType) {
        return new KlineParams(chartParamsTypes.get(timeType), intervalSeconds.get(timeType));
    }

    /**
     * Number of base candles per bar, matching getBaseType: H6 merges six H1 candles while H12
     * merges three H4 candles, and unlisted types use 1.
     */
    public int getMergeFactor(TimeType timeType) {
        if (timeType == TimeType.M3) return 3;
        if (timeType == TimeType.H2) return 2;
        if (timeType == TimeType.H3) return 3;
        if (timeType == TimeType.H6) return 6;
        if (timeType == TimeType.H12) return 3;
        return 1;
    }

    /**
     * Returns the period whose candles are parsed before merging; unlisted types are their own
     * base.
     */
    public TimeType getBaseType(TimeType timeType) {
        if (timeType == TimeType.M3) return TimeType.M1;
        if (timeType == TimeType.H2) return TimeType.H1;
        if (timeType == TimeType.H3) return TimeType.H1;
        if (timeType == TimeType.H6) return TimeType.H1;
        if (timeType == TimeType.H12) return TimeType.H4;

        return timeType;
    }

    /**
     * Rounds up to the next full hour: 3601 becomes 7200, while 3600 stays 3600. 0 stands for now.
     */
    public long alignToHour(long ts) {
        if (ts == 0) {
            // Adding 3599 before integer division rounds the current second count up, e.g. 7201
            // gives 10800 / 3600 * 3600 = 10800.
            return (System.currentTimeMillis() / 1000 + 3599) / 3600 * 3600;
        }
        long newTs = ts / 3600;
        if (newTs * 3600 != ts) {
            newTs += 1;
        } else {
            newTs = ts / 3600;
        }
        return newTs * 3600;
    }

    /**
     * Unboxes the stored Integer, so every TimeType passed here needs an entry from initIntervals.
     */
    public int getIntervalSeconds(final TimeType timeType) {
        return intervalSeconds.get(timeType);
    }

    public void initChartParams() {
        chartParamsTypes.put(TimeType.L1, KChartParamsType.time);
        chartParamsTypes.put(TimeType.M1, KChartParamsType.minute);
        chartParamsTypes.put(TimeType.M3, KChartParamsType.minute);
        chartParamsTypes.put(TimeType.M5, KChartParamsType.minute);
        chartParamsTypes.put(TimeType.M15, KChartParamsType.minute);
        chartParamsTypes.put(TimeType.M30, KChartParamsType.minute);

        chartParamsTypes.put(TimeType.H1, KChartParamsType.hour);
        chartParamsTypes.put(TimeType.H2, KChartParamsType.hour);
        chartParamsTypes.put(TimeType.H3, KChartParamsType.hour);
        chartParamsTypes.put(TimeType.H4, KChartParamsType.hour);
        chartParamsTypes.put(TimeType.H6, KChartParamsType.hour);
        chartParamsTypes.put(TimeType.H12, KChartParamsType.hour);

        chartParamsTypes.put(TimeType.D1, KChartParamsType.day);
        chartParamsTypes.put(TimeType.D7, KChartParamsType.week);
        chartParamsTypes.put(TimeType.D30, KChartParamsType.month);
        // More and none share month formatting with D30.
        chartParamsTypes.put(TimeType.More, KChartParamsType.month);
        chartParamsTypes.put(TimeType.none, KChartParamsType.month);
    }

    public void initIntervals() {
        intervalSeconds.put(TimeType.L1, 60);
        intervalSeconds.put(TimeType.M1, 60);
        intervalSeconds.put(TimeType.M3, 60 * 3);
        intervalSeconds.put(TimeType.M5, 60 * 5);
        intervalSeconds.put(TimeType.M15, 60 * 15);
        intervalSeconds.put(TimeType.M30, 60 * 30);
        intervalSeconds.put(TimeType.H1, 3600);
        intervalSeconds.put(TimeType.H2, 3600 * 2);
        intervalSeconds.put(TimeType.H3, 3600 * 3);
        intervalSeconds.put(TimeType.H4, 3600 * 4);
        intervalSeconds.put(TimeType.H6, 3600 * 6);
        intervalSeconds.put(TimeType.H12, 3600 * 12);
        intervalSeconds.put(TimeType.D1, 3600 * 24);
        intervalSeconds.put(TimeType.D7, 3600 * 24 * 7);
        intervalSeconds.put(TimeType.D30, 3600 * 24 * 30);
        intervalSeconds.put(TimeType.More, 0);
        intervalSeconds.put(TimeType.none, 0);
    }
}
