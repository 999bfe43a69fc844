/*
 * Gives layout resource ids to Java code, one int per layout name, listed in ASCII order of the
 * names with upper case first, not in id order. Every value here is distinct, so no two names
 * share a layout. The values are non-final statics, so they are not constant expressions and
 * cannot be switch case labels.
 */
package app.resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutIds {
    public static int I1 = 2131562645;
    /**
     * This all-caps name sorts before every lower-case name, so it is listed second even though
     * its id, 2131562739, is higher than most listed here.
     */
    public static int LAYOUT_ACTIVITY_COMMON_FRAGMENT_FUNDES_PAGE = 2131562739;
    public static int a2 = 2131562496;
    public static int activityChat = 2131562516;
    public static int contractInfoView = 2131562566;
    public static int dialog_comment_duration = 2131562579;
    public static int dialog_message = 2131562598;
    public static int dialog_report = 2131562611;
    public static int dialog_trigger_type = 2131562619;
    public static int fragment_message_c2c = 2131562631;
    public static int fragment_rewards = 2131562632;
    public static int fragment_setting_tab = 2131562635;
    public static int imageTabButton = 2131562650;
    public static int itemBraviBex = 2131562666;
    public static int itemSpotOpenOrder = 2131562717;
    public static int item_alert_child = 2131562653;
    public static int item_alert_group = 2131562654;
    public static int item_blind_box = 2131562661;
    public static int item_order = 2131562699;
    public static int item_position_share_page = 2131562703;
    public static int j0 = 2131562735;
    public static int l0 = 2131562737;
    public static int m = 2131562750;
    public static int multi_entry_item = 2131562759;
    public static int multi_entry_panel = 2131562760;
    public static int n1 = 2131562761;
    public static int orderEditView = 2131562766;
    public static int order_list = 2131562767;
    public static int pageSpotTrades = 2131562774;
    public static int positionOrderTab = 2131562785;
    /**
     * position_module, 2131562784, is listed after positionOrderTab, 2131562785, because '_' sorts
     * after 'O'; the order follows names, not ids.
     */
    public static int position_module = 2131562784;
    public static int sheet_kline_share = 2131562799;
    public static int sheet_position_share = 2131562801;
    public static int timeTypeItem = 2131562810;
    public static int timeTypePopup = 2131562811;
    public static int tpsl_edit_view = 2131562812;
    public static int view_convert_market = 2131562836;
}
