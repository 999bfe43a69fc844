package app.resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ColorIds {
    public static int color_down = 2131103788;
    public static int highlight = 2131103833;
    public static int j = 2131103844;
    public static int o = 2131103862;
    public static int sheet_background = 2131103932;
    public static int text_inactive = 2131103983;
    public static int x = 2131104007;
}
