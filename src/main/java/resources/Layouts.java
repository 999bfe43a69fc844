/*
 * Holds layout resource ids as public int fields read by name, each fixed by public.xml to its
 * layout. As non-final fields, they are read at run time and cannot be used as switch case labels.
 * Names sort camelCase before snake_case, so values do not rise down the list.
 */
package resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Layouts {
    public static int activityTopMenuServices = 2131562552;
    public static int activity_alert_setting = 2131562505;
    public static int activity_passkey_login_auth = 2131562538;
    public static int activity_scan_login = 2131562544;
    public static int activity_vip = 2131562554;
    public static int activity_vip_benefit = 2131562555;
    public static int dialogTrailingStop = 2131562618;
    public static int itemClosedPnl = 2131562669;
    public static int itemMenuGrid = 2131562695;
    public static int itemShortcut = 2131562715;
    /**
     * Ids 2131562713 and 2131562714 here sit below itemShortcut's 2131562715 just above, because
     * names, not values, set the order.
     */
    public static int item_reward = 2131562713;
    public static int item_reward_require = 2131562714;
    public static int layout_tab_creator = 2131562746;
    public static int main_home_top_menu_edit_item = 2131562752;
    public static int networkTipWidget = 2131562763;
    public static int pageClosedPnl = 2131562768;
    public static int rewards_drops = 2131562789;
    public static int settingTopBar = 2131562798;
    /**
     * This field and sub_main_home_top_menu_item_render below hold consecutive ids, 2131562805 and
     * 2131562806.
     */
    public static int sub_main_home_top_menu_item = 2131562805;
    public static int sub_main_home_top_menu_item_render = 2131562806;
    public static int tradeCheckbox = 2131562817;
    public static int view_rewards_item = 2131562848;
    public static int view_spot_create_order = 2131562853;
    public static int view_vip_benefit_rate = 2131562866;
}
