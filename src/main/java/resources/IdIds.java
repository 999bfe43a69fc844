package resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class IdIds {
    public static int btn_position_mode = 2131366121;
    public static int create_order_view = 2131366257;
    public static int iv_position_toggle = 2131366639;
    public static int kline_view = 2131366685;
    public static int layout_funding = 2131366732;
    public static int layout_leverage = 2131366738;
    public static int layout_multi_position = 2131366741;
    public static int order_book_view = 2131367027;
    public static int position_order_tab_view = 2131367109;
    public static int refresh_layout = 2131367211;
    public static int trade_scroll_view = 2131367569;
    public static int tv_funding_countdown = 2131367697;
    public static int tv_funding_rate = 2131367698;
    public static int tv_leverage = 2131367721;
    public static int tv_margin_mode = 2131367730;
    public static int tv_position_mode = 2131367770;
    public static int tv_position_name = 2131367771;
    public static int tv_short_leverage = 2131367812;
}
