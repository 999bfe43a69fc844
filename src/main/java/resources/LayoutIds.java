/*
 * Holds layout resource ids as public int fields that other code reads by name, each set to the
 * number public.xml fixes for its layout. Because the fields are not final, they are not constant
 * expressions. The JVM reads each value from this class when it is used, rather than the number
 * being copied into callers at compile time, and no field here can serve as a switch case label or
 * an annotation value. The class has no methods, and its only state is these fields.
 */
package resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutIds {
    /**
     * Fields run in name order, and their values rise with them, from 2131562502 here to
     * 2131562869 in the last field; a new id goes at its name's place with the number public.xml
     * assigns.
     */
    public static int activity_activities = 2131562502;
    public static int activity_chart = 2131562515;
    public static int activity_contract_history = 2131562517;
    public static int activity_contract_prefers = 2131562518;
    public static int activity_full_order_book = 2131562523;
    public static int activity_login_password = 2131562532;
    public static int activity_reset_password = 2131562542;
    public static int activity_search_coin = 2131562545;
    public static int activity_setting = 2131562547;
    public static int activity_transfer = 2131562553;
    public static int activity_wallet = 2131562556;
    public static int activity_web_view = 2131562557;
    public static int activity_withdraw_success = 2131562559;
    public static int activity_withdrawal_settings = 2131562560;
    public static int b6 = 2131562562;
    public static int dialog_passkey_verify = 2131562603;
    public static int fragment_wallet_tabs = 2131562637;
    public static int home_search_layout = 2131562644;
    public static int itemContract = 2131562670;
    public static int itemCurrency = 2131562680;
    public static int itemHistoryCompact = 2131562687;
    public static int itemHistoryRecord = 2131562688;
    public static int item_popup_menu_text = 2131562702;
    public static int k = 2131562736;
    public static int layout_setting_settings = 2131562745;
    public static int loadingView = 2131562749;
    public static int page_contract_trade = 2131562770;
    public static int percentOptionItem = 2131562778;
    public static int progressSeekBar = 2131562787;
    public static int r4 = 2131562788;
    /**
     * The six search_* fields hold consecutive ids, 2131562792 through 2131562797.
     */
    public static int search_article_item = 2131562792;
    public static int search_button_item = 2131562793;
    public static int search_creator_item = 2131562794;
    public static int search_header_item = 2131562795;
    public static int search_product_item = 2131562796;
    public static int search_tag_item = 2131562797;
    public static int snackbar = 2131562804;
    public static int tab_page_view = 2131562808;
    public static int textInputLayout = 2131562809;
    public static int v6 = 2131562827;
    public static int view_vip3_level = 2131562864;
    public static int view_vip_benefit = 2131562865;
    public static int view_vip_feedback_item = 2131562867;
    public static int view_vip_manager = 2131562868;
    public static int view_vip_progress = 2131562869;
}
