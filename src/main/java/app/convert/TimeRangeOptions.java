/*
 * Supplies the five time-range options as static lists: internal keys in a fixed order, a map from
 * key to display label, and picker items carrying the same labels.
 */
package app.convert;

import com.dravadex.pro.view.base.ItemPickerSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeRangeOptions {

    /**
     * Returns a new list each call. Key i matches item i of getTimeRangeItems.
     */
    public static ArrayList<String> getTimeRangeKeys() {
        ArrayList<String> keys = new ArrayList<>();
        keys.add("OneHour");
        keys.add("OneDay");
        keys.add("ThreeDays");
        keys.add("SevenDays");
        keys.add("ThirtyDays");
        return keys;
    }

    /**
     * A HashMap has no order, so labels are looked up by key.
     */
    public static HashMap<String, String> getTimeRangeLabels() {
        HashMap<String, String> labels = new HashMap<>();
        labels.put("OneHour", "1 Hour");
        labels.put("OneDay", "1 Day");
        labels.put("ThreeDays", "3 Days");
        labels.put("SevenDays", "7 Days");
        labels.put("ThirtyDays", "30 Days");
        return labels;
    }

    /**
     * Each item is built with 0 and its label, in the same order as the keys.
     */
    public static List<ItemPickerSheet.Item> getTimeRangeItems() {
        List<ItemPickerSheet.Item> items = new ArrayList<>();
        items.add(new ItemPickerSheet.Item(0, "1 Hour"));
        items.add(new ItemPickerSheet.Item(0, "1 Day"));
        items.add(new ItemPickerSheet.Item(0, "3 Days"));
        items.add(new ItemPickerSheet.Item(0, "7 Days"));
        items.add(new ItemPickerSheet.Item(0, "30 Days"));
        return items;
    }
}
