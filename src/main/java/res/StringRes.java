package res;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StringRes {
    public static int cancel = 2131955861;
    public static int cancel_sl_order_tip = 2131955878;
    public static int cancel_tp_order_tip = 2131955880;
    public static int confirm = 2131955916;
    public static int convert_limit_tips = 2131955934;
    public static int time_range_title = 2131956592;
    public static int tips_title = 2131956597;
}
