/*
 * Tracks the direction of the latest price move in static state and maps it to the rise or fall
 * color. updateTrend compares each price with the one before, and an unchanged price keeps the
 * earlier direction as UpEqual or DownEqual. Example: starting from 0, the prices 100, 100, 99, 99
 * give Up, UpEqual, Down, DownEqual.
 */
package settings;

import android.content.Context;

import app.resources.ColorRes;

import compat.ColorUtil;

public class PriceTrendTracker {
    public static PriceTrend trend = PriceTrend.UpEqual;
    public static double lastPrice = 0d;

    public static int getTrendColor(Context cxt) {
        switch (trend){
            case Up:
            case UpEqual:{
                return ColorUtil.getColor(cxt, ColorRes.riseColor);
            }
            case Down:
            case DownEqual:{
                return ColorUtil.getColor(cxt, ColorRes.fallColor);
            }
        }
        // Needed because the compiler does not treat the enum switch as exhaustive; none of the
        // four values reaches it.
        return ColorUtil.getColor(cxt, ColorRes.riseColor);
    }

    public static void updateTrend(double newPrice){
        if (newPrice > lastPrice) {
            trend = PriceTrend.Up;
        } else if (newPrice < lastPrice) {
            trend = PriceTrend.Down;
        } else {
            // Unchanged price keeps the direction of the previous move
            if (trend == PriceTrend.Up || trend == PriceTrend.UpEqual) {
                trend = PriceTrend.UpEqual;
            } else {
                trend = PriceTrend.DownEqual;
            }
        }

        lastPrice = newPrice;
    }

    public enum PriceTrend {
        Up,
        UpEqual,
        Down,
        DownEqual
    }

}
