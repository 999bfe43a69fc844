package app.resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutRes {
    public static int dialog_address_select = 2131562573;
    public static int dialog_deposit = 2131562589;
    public static int dialog_edit_spot_order = 2131562590;
    public static int dialog_option_list = 2131562600;
    public static int dialog_share_text = 2131562613;
    public static int fragment_announcement = 2131562625;
    public static int itemHomeBanner = 2131562689;
    public static int itemWithdrawDetail = 2131562733;
    public static int itemWithdrawInfo = 2131562734;
    public static int item_address_select = 2131562652;
    public static int item_option = 2131562697;
    public static int view_cost_value = 2131562837;
}
