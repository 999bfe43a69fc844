/*
 * Holds one kline query's settings; timeType and baseTimeType both start at M5 through the chained
 * initializer.
 */
package kline;

import com.dravadex.pro.manager.ws.kline.item.TimeType;

public class KlineRequest {
    public String symbol = "";
    public TimeType baseTimeType;
    public TimeType timeType = baseTimeType = TimeType.M5;

    public boolean isSpot;
    public boolean isPreview;
    public String label;
    public int precision;
    public int limit;
}
