/*
 * Names the view ids used with findViewById for dialog buttons, list rows, checkboxes, status and
 * amount texts and detail panels.
 */
package resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Id {
    /**
     * Equal to IdRes.btn_confirm, just as iv_close and tv_subtitle equal the fields of the same
     * name in ResId; fields that share a value name one id.
     */
    public static int btn_confirm = 2131366108;
    /**
     * Starts a run of sixteen consecutive ids, 2131368192 through 2131368207, which sits apart
     * from the other ids here, found between 2131366108 and 2131367876.
     */
    public static int btn_dismiss = 2131368192;
    public static int cb_item = 2131368193;
    public static int cb_select_all = 2131368194;
    public static int close_area = 2131368195;
    public static int iv_close = 2131366590;
    public static int iv_favorite = 2131368196;
    public static int iv_icon = 2131366619;
    public static int ll_item = 2131366822;
    public static int ll_status = 2131368197;
    public static int recycler_view = 2131367206;
    public static int rl_detail = 2131368198;
    public static int rl_options = 2131368199;
    public static int search_view = 2131367327;
    public static int tv_all_amount = 2131367615;
    public static int tv_amount = 2131367616;
    public static int tv_cancel = 2131367629;
    public static int tv_coin = 2131367643;
    public static int tv_coin_name = 2131367645;
    public static int tv_confirm = 2131367646;
    public static int tv_currency = 2131367664;
    public static int tv_deadline = 2131368200;
    public static int tv_fee = 2131367685;
    public static int tv_from = 2131367691;
    public static int tv_hint_body = 2131368201;
    public static int tv_hint_title = 2131368202;
    /**
     * tv_message equals IdRes.tv_message, and tv_cancel equals ViewIds.tv_cancel, so a lookup
     * through either class targets the same view.
     */
    public static int tv_message = 2131367736;
    public static int tv_pair = 2131367758;
    public static int tv_rate = 2131367783;
    public static int tv_received = 2131368203;
    public static int tv_status = 2131367824;
    public static int tv_status_title = 2131368204;
    public static int tv_subtitle = 2131367832;
    public static int tv_summary = 2131368205;
    public static int tv_time = 2131367839;
    public static int tv_title = 2131367843;
    public static int tv_to = 2131367844;
    public static int tv_total = 2131367849;
    public static int tv_usdt_value = 2131368206;
    public static int tv_value = 2131367876;
    public static int v_details = 2131368207;
}
