/*
 * Classifies order type strings case-insensitively into conditional, limit, market and basic
 * groups, and the groups overlap: StopLimit is both conditional and limit. normalizeOrderType
 * collapses the four conditional types to "Conditional" and returns every other type unchanged.
 * Each check calls equalsIgnoreCase on the argument, so a null type throws NullPointerException.
 */
package order;

public class OrderTypes {

    /**
     * 将条件单类型转换成Conditional，其它类型原样返回
     */
    public static String normalizeOrderType(String orderType) {
        // Because matching ignores case, "stopmarket" also becomes "Conditional", while "Limit"
        // passes through as given.
        if (isConditionalType(orderType)) {
            return "Conditional";
        } else {
            return orderType;
        }
    }

    /**
     * 判断该order 类型是否为Conditional
     * @return boolean
     */
    public static boolean isConditionalType(String orderType) {
        return orderType.equalsIgnoreCase("StopMarket")
                || orderType.equalsIgnoreCase("StopLimit")
                || orderType.equalsIgnoreCase("MarketIfTouched")
                || orderType.equalsIgnoreCase("LimitIfTouched")
                ;
    }

    /**
     * 判断order 是否是limit类型
     */
    public static boolean isLimitType(String orderType) {
        return orderType.equalsIgnoreCase("Limit")
                || orderType.equalsIgnoreCase("StopLimit")
                || orderType.equalsIgnoreCase("LimitIfTouched")
                ;
    }

    /**
     *order 类型是否是market类型
     */
    public static boolean isMarketType(String orderType) {
        return orderType.equalsIgnoreCase("Market")
                || orderType.equalsIgnoreCase("StopMarket")
                || orderType.equalsIgnoreCase("MarketIfTouched");
    }

    /**
     * 判断order 类型是否为基础类型（Market、Limit）
     */
    public static boolean isBasicType(String orderType) {
        return orderType.equalsIgnoreCase("Market")
                || orderType.equalsIgnoreCase("Limit");
    }
}
