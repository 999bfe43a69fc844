package resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ColorIds {
    public static int background = 2131103755;
    public static int color_long = 2131103790;
    public static int reminder_body = 2131103888;
    public static int reminder_prefix = 2131103889;
    public static int side_badge_background = 2131103934;
    public static int side_count_text = 2131103935;
    public static int side_title_text = 2131103936;
    public static int text_primary = 2131103989;
}
