package resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceLayouts {
    public static int L4 = 2131562738;
    public static int M4 = 2131562751;
    public static int N4 = 2131562762;
    public static int activity_apply_creator = 2131562506;
    public static int activity_block_list = 2131562509;
    public static int activity_convert_order = 2131562519;
    public static int dialogBuyChannel = 2131562575;
    public static int fragmentBraviBex = 2131562626;
    public static int fragmentMarket = 2131562630;
    public static int item_block_list_footer = 2131562662;
    public static int item_block_list_header = 2131562663;
    public static int item_block_list_user = 2131562664;
    public static int item_post_contract_empty = 2131562705;
    public static int item_post_contract_header = 2131562706;
    public static int item_post_contract_order = 2131562707;
    public static int layout_fragment_funds_orders = 2131562740;
    public static int page_market_favor = 2131562771;
    public static int view_post_contract = 2131562843;
    public static int w = 2131562872;
}
