package app.resources;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StringRes {
    public static int address_select_title = 2131955778;
    public static int amount = 2131955803;
    public static int bonus_title = 2131955849;
    public static int cost_info_message = 2131955940;
    public static int cost_info_title = 2131955941;
    public static int label_base_amount = 2131956130;
    public static int label_estimate = 2131956134;
    public static int label_quote_amount = 2131956142;
    public static int last_price = 2131956153;
    public static int max_live_positions_format = 2131956219;
    public static int operation_success = 2131956251;
    public static int price = 2131956381;
    public static int quantity = 2131956396;
    public static int tab_deposit_address = 2131956561;
    public static int tab_withdraw_address = 2131956575;
    public static int toast_message = 2131956602;

    public static int move_to_top = 2131958789;
    public static int move_to_top_failed = 2131958790;
    public static int move_to_top_success = 2131958791;
    public static int select_position = 2131956475;
}
