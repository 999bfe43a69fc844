/*
 * Gives each layout resource a named int that Android inflation calls such as
 * LayoutInflater.inflate or Activity.setContentView take to build a view hierarchy.
 */
package res;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutIds {
    public static int activityBlogSearch = 2131562511;
    public static int activityHomeSearch = 2131562528;
    public static int activity_passkey_list = 2131562537;
    public static int activity_profile = 2131562539;
    public static int activity_social_profile = 2131562548;
    public static int dialog_action = 2131562572;
    public static int dialog_buy_order = 2131562577;
    public static int dialog_message = 2131562598;
    /**
     * Names are in ASCII order, where 'T' precedes '_', so this entry sits before item_buy_channel
     * despite a larger id; ids here don't ascend down the list, as viewTradeLimitBanner and
     * view_featured_list also show.
     */
    public static int itemTradeLimitBanner = 2131562724;
    public static int item_buy_channel = 2131562667;
    public static int item_favorite_product = 2131562683;
    public static int item_market_empty = 2131562690;
    public static int item_message = 2131562696;
    public static int item_passkey = 2131562700;
    public static int riskLimitActivity = 2131562790;
    public static int riskLimitItem = 2131562791;
    public static int tradeRecordItem = 2131562819;
    public static int tradeRecordsActivity = 2131562820;
    public static int viewTradeLimitBanner = 2131562859;
    public static int view_featured_list = 2131562838;
}
