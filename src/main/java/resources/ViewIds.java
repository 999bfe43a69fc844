/*
 * Holds view ids as public int fields read by name, each fixed by public.xml. An id matches a view
 * only where a layout assigns it, and findViewById on a layout without it returns null. Because
 * the fields are not final, they are read at run time and cannot serve as switch case labels.
 * Package uikit has a class with the same simple name, ViewIds, so code that uses both must
 * qualify one of them.
 */
package resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    /**
     * Fields run in name order, and their values rise with them, from 2131365971 here to
     * 2131367714 in the last field.
     */
    public static int actionButton = 2131365971;
    /**
     * articleCategory through articleDate hold consecutive ids, 2131366016 to 2131366019;
     * articleTitle skips to 2131366023.
     */
    public static int articleCategory = 2131366016;
    public static int articleContainer = 2131366017;
    public static int articleCover = 2131366018;
    public static int articleDate = 2131366019;
    public static int articleTitle = 2131366023;
    public static int changeRateText = 2131366166;
    public static int changeSignText = 2131366167;
    public static int clearHistoryButton = 2131366186;
    public static int common_empty_layout = 2131366220;
    public static int countText = 2131366249;
    public static int creatorAvatar = 2131366259;
    public static int editButton = 2131366318;
    public static int editSwitch = 2131366319;
    public static int followersText = 2131366420;
    public static int hideSwitch = 2131366457;
    public static int historyHeader = 2131366469;
    public static int historyTags = 2131366472;
    public static int icon = 2131366486;
    public static int icon_switch_s = 2131366489;
    public static int icon_switch_t = 2131366490;
    public static int icon_switch_w = 2131366491;
    public static int itemBackground = 2131366533;
    public static int itemDivider = 2131366534;
    public static int layout_content = 2131366723;
    public static int leftIcon = 2131366768;
    public static int login_act_radio = 2131366865;
    public static int lottieView = 2131366878;
    /**
     * menuEditIcon through message hold five consecutive ids, 2131366945 to 2131366949.
     */
    public static int menuEditIcon = 2131366945;
    public static int menuGrid = 2131366946;
    public static int menuIcon = 2131366947;
    public static int menuLabel = 2131366948;
    public static int message = 2131366949;
    public static int priceText = 2131367135;
    public static int productIcon = 2131367152;
    public static int recycler = 2131367204;
    public static int remove_button = 2131367213;
    public static int rg_activity_type = 2131367231;
    public static int rightIcon = 2131367234;
    public static int rotatedBackground = 2131367268;
    public static int searchInput = 2131367319;
    public static int security_act_radio = 2131367341;
    /**
     * The four shortcut* fields hold consecutive ids, 2131367370 through 2131367373.
     */
    public static int shortcutContainer = 2131367370;
    public static int shortcutIcon = 2131367371;
    public static int shortcutList = 2131367372;
    public static int shortcutRemove = 2131367373;
    public static int smart_refresh = 2131367386;
    public static int titleText = 2131367515;
    public static int topBar = 2131367533;
    public static int topDivider = 2131367534;
    /**
     * The four top_menu_* fields hold consecutive ids, 2131367538 through 2131367541.
     */
    public static int top_menu_badge = 2131367538;
    public static int top_menu_icon = 2131367539;
    public static int top_menu_recycler_view = 2131367540;
    public static int top_menu_title = 2131367541;
    public static int trendIcon = 2131367574;
    public static int turnoverText = 2131367583;
    public static int tv_label_s = 2131367713;
    public static int tv_label_t = 2131367714;
}
