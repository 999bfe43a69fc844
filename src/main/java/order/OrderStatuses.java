package order;

/**
 * Order Status Type
 */
public class OrderStatuses {

    /**
     * 判断该order是否为untriggered trailing take profit
     * @return boolean
     */
    public static boolean isUntriggeredTrailingTakeProfit(String orderStatus, String orderType) {
        // Both checks are case-sensitive, and a null type or status throws NullPointerException.
        return (orderType.equals("TrailingTakeProfitPeg") && orderStatus.equals("Untriggered"));
    }

    /**
     *判断 order状态时候是 ReplaceRejected 或者 CancelRejected
     * @return boolean
     */
    public static boolean isRejectedModification (String status) {
        return status.equals("ReplaceRejected") || status.equals("CancelRejected");
    }

    /**
     * active order 包括 new partiallyfilled untrigged
     */
    public static boolean isActive(String status) {
        // Untriggered counts as active here, but not in isOpenOrPartiallyFilled.
        return status.equals("New") || status.equals("PartiallyFilled") || status.equals("Untriggered");
    }

    public static boolean isOpenOrPartiallyFilled(String status) {
        return status.equals("New") || status.equals("PartiallyFilled");
    }

    //判断 order 是否未关闭：New、PartiallyFilled、Untriggered
    public static boolean isNotClosed(String status) {
        // Matches exactly the same statuses as isActive.
        return  status.equals("New") || status.equals("PartiallyFilled") || status.equals("Untriggered");
    }
}
