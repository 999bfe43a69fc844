package res;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableRes {
    public static int convert_button_disabled = 2131234897;
    public static int convert_button_enabled = 2131234898;
    public static int ic_choose_direction = 2131234938;
    public static int ic_seekbar_thumb = 2131235021;
    public static int ic_setting_status = 2131235023;
    public static int price_row_error = 2131235063;
    public static int price_row_normal = 2131235064;
}
