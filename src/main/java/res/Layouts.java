package res;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Layouts {
    public static int activity_main_tab = 2131562533;
    public static int if_contract_dialog_close_order2 = 2131562647;
    public static int if_dialog_funding_rate_info2 = 2131562648;
    public static int if_dialog_position_info = 2131562649;
    public static int transparent_activity = 2131562821;
    public static int view_trade_order_book = 2131562861;
}
