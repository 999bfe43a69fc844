package res;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutRes {
    public static int fragment_convert_limit = 2131562627;
    public static int item_tp_split_footer = 2131562721;
    public static int item_tp_split_header = 2131562722;
    public static int item_tp_split_order = 2131562723;
    public static int view_refresh = 2131562847;
    public static int view_setting_choose = 2131562849;
    public static int view_setting_item = 2131562850;
    public static int view_setting_switch = 2131562851;
    public static int view_tp_split = 2131562857;
}
