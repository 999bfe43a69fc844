package res;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResId {
    public static int emoji_view = 2131366333;
    public static int et_content = 2131366354;
    public static int fl_container_1 = 2131368960;
    public static int fl_container_2 = 2131368961;
    public static int fl_container_3 = 2131368962;
    public static int iv_close = 2131366590;
    public static int scroll_view = 2131367315;
    public static int select_post_time = 2131368965;
    public static int select_type_1 = 2131368966;
    public static int select_type_2 = 2131368967;
    public static int select_type_3 = 2131368968;
    public static int tv_char_count = 2131368969;
    public static int tv_confirm = 2131367646;
    public static int tv_emoji = 2131367677;
    public static int tv_subtitle = 2131367832;
    public static int tv_title = 2131367843;
}
