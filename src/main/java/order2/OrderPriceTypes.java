/*
 * Static helpers that keep several parallel lists in one order: position 0 for last price, 1 for
 * mark price and 2 for index price. They convert between those positions, OrderPriceType values,
 * code strings and label resource ids. Picker items built here carry their position as the third
 * argument, so a chosen item's position can be passed to priceTypeAt or labelIdAt. Every list
 * comes from Arrays.asList, so its size is fixed.
 */
package order2;

import android.text.TextUtils;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.view.base.ItemPickerSheet;

import app.resources.ResourceIds2;

import java.util.Arrays;
import java.util.List;

public class OrderPriceTypes {

    /**
     * 下单类型选项：市价、限价，可选附带条件单。
     */
    public static List<ItemPickerSheet.Item> buildPriceTypeOptions(boolean includeConditional) {
        // With the flag set, a third option is added at position 2; the first two keep positions 0
        // and 1 either way.
        if (includeConditional) {
            return Arrays.asList(
                    new ItemPickerSheet.Item(0, "Market", 0),
                    new ItemPickerSheet.Item(0, "Limit", 1),
                    new ItemPickerSheet.Item(0, "Conditional", 2)
            );
        } else {
            return Arrays.asList(
                    new ItemPickerSheet.Item(0, "Market", 0),
                    new ItemPickerSheet.Item(0, "Limit", 1)
            );
        }
    }

    /**
     * 价格类型选项。
     */
    public static OrderPriceType priceTypeAt(int position) {
        List<OrderPriceType> priceTypeOptions = Arrays.asList(OrderPriceType.LastPrice, OrderPriceType.MarkPrice, OrderPriceType.IndexPrice);
        // The position must be 0 to 2; any other value makes List.get throw
        // IndexOutOfBoundsException.
        return priceTypeOptions.get(position);
    }

    /**
     * 价格类型选项（最新价 / 标记价 / 指数价）
     */
    public static List<ItemPickerSheet.Item> buildSecondaryOptions() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.lastPriceLabel, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.markPriceLabel, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.indexPriceLabel, 2)
        );
    }

    public static List<ItemPickerSheet.Item> buildTertiaryOptions() {
        return Arrays.asList(
                new ItemPickerSheet.Item(0, ResourceIds2.tertiaryLabelFirst, 0),
                new ItemPickerSheet.Item(0, ResourceIds2.tertiaryLabelSecond, 1),
                new ItemPickerSheet.Item(0, ResourceIds2.tertiaryLabelThird, 2)
        );
    }


    /** 未知类型按 LastPrice 处理 */
    public static String toPriceTypeName(OrderPriceType orderPriceType) {
        // For example, MarkPrice gives index 1 and "ByMarkPrice", while null or any other type
        // gives -1, which is clamped to 0.
        int safe = Math.max(indexOfPriceType(orderPriceType), 0);
        List<String> codes = Arrays.asList("ByLastPrice", "ByMarkPrice", "ByIndexPrice");
        return codes.get(safe);
    }

    public static int indexOfPriceTypeName(String priceTypeName) {
        // Only exact matches count: "ByMarkPrice" gives 1, while "byMarkPrice" or "Mark" gives -1.
        return Arrays.asList("ByLastPrice", "ByMarkPrice", "ByIndexPrice").indexOf(priceTypeName);
    }

    public static OrderPriceType parsePriceType(String priceTypeName) {
        // TextUtils.isEmpty is true for null as well as for "", so both default to LastPrice.
        if (TextUtils.isEmpty(priceTypeName)) {
            return OrderPriceType.LastPrice;
        }
        // This is a substring check, so "ByMarkPrice" and "MarkPrice" both match. Mark is tested
        // before Index, so a name that holds both maps to MarkPrice.
        if (priceTypeName.contains("Mark")) {
            return OrderPriceType.MarkPrice;
        }
        if (priceTypeName.contains("Index")) {
        return OrderPriceType.IndexPrice;
    }
        return OrderPriceType.LastPrice;
}

    /** 将 OrderPriceType 映射为索引（0=LastPrice, 1=MarkPrice, 2=IndexPrice） */
    public static int indexOfPriceType(OrderPriceType type) {
        List<OrderPriceType> order = Arrays.asList(OrderPriceType.LastPrice, OrderPriceType.MarkPrice, OrderPriceType.IndexPrice);
        return order.indexOf(type);
    }

    public static int labelIdForPriceType(OrderPriceType type) {
        // Nothing is clamped here: a type outside the three makes idx -1 and labels.get throw, so
        // callers must pass one of the three.
        int idx = indexOfPriceType(type);
        List<Integer> labels = Arrays.asList(
                ResourceIds2.lastPriceLabel,
                ResourceIds2.markPriceLabel,
                ResourceIds2.indexPriceLabel
        );
        return labels.get(idx);
    }

    public static int labelIdAt(int position) {
        List<Integer> labels = Arrays.asList(
                ResourceIds2.tertiaryLabelFirst,
                ResourceIds2.tertiaryLabelSecond,
                ResourceIds2.tertiaryLabelThird
        );
        // Positions 0 to 2 pick labels in the same order as buildTertiaryOptions.
        return labels.get(position);
    }

}
