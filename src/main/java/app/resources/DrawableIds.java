/*
 * Maps drawable resource names to int ids for use from Java, listed in ASCII order of the names
 * (upper case before lower case) rather than by id. Two ids appear under two names each, so either
 * name of such a pair loads the same drawable. Since the values are non-final statics, they are
 * not constant expressions and cannot be used as switch case labels.
 */
package app.resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableIds {
    public static int C = 2131234887;
    public static int D = 2131234899;
    public static int E = 2131234904;
    /**
     * bgBuy and bg_buy both hold 2131234835. Reassigning one at run time leaves the other
     * unchanged, so the two names would then point at different drawables.
     */
    public static int bgBuy = 2131234835;
    /**
     * bgSell repeats the id of bg_sell, 2131234865, and pairs with it the same way bgBuy pairs
     * with bg_buy.
     */
    public static int bgSell = 2131234865;
    public static int bg_alert_disabled = 2131234826;
    public static int bg_alert_enabled = 2131234827;
    public static int bg_buy = 2131234835;
    public static int bg_convert_disabled = 2131234840;
    public static int bg_convert_enabled = 2131234841;
    public static int bg_image_load_failed = 2131234843;
    public static int bg_popup = 2131234852;
    public static int bg_sell = 2131234865;
    public static int bg_short_line = 2131234866;
    public static int bg_short_tag = 2131234867;
    public static int bg_status_inactive = 2131234873;
    public static int bg_status_open = 2131234874;
    public static int h1 = 2131234911;
    public static int ic_arrow_collapsed = 2131234917;
    public static int ic_arrow_expanded = 2131234919;
    public static int ic_blind_box = 2131234922;
    public static int ic_blind_box_history = 2131234923;
    public static int ic_bonus_tab_normal = 2131234927;
    public static int ic_bonus_tab_selected = 2131234928;
    public static int ic_checked = 2131234937;
    public static int ic_drops_tab_normal = 2131234943;
    public static int ic_drops_tab_selected = 2131234944;
    public static int ic_image_default = 2131234969;
    public static int ic_notification_dialog = 2131234991;
    public static int ic_radio_checked = 2131235009;
    public static int ic_radio_unchecked = 2131235012;
    public static int ic_unchecked = 2131235035;
    public static int kline_watermark = 2131235053;
    public static int q0 = 2131235065;
    public static int submit_button_background = 2131235077;
    public static int timeTypeDefault = 2131235092;
    public static int timeTypeNormal = 2131235093;
    public static int timeTypeSelected = 2131235094;
}
