package res;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableIds {
    public static int default_avatar = 2131234900;
    public static int dialog_icon = 2131234901;
    public static int downBackground = 2131234902;
    public static int eye_closed = 2131234906;
    public static int eye_open = 2131234907;
    public static int ic_fall = 2131234953;
    public static int ic_favorite_normal = 2131234961;
    public static int ic_favorite_selected = 2131234965;
    public static int ic_message_default = 2131234985;
    public static int ic_message_promotions = 2131234986;
    public static int ic_message_tournament = 2131234987;
    public static int ic_message_vip = 2131234988;
    public static int ic_rise = 2131235019;
    public static int tradeLimitIcon = 2131235099;
    public static int trend_down = 2131235100;
    public static int trend_up = 2131235102;
    public static int upBackground = 2131235105;
}
