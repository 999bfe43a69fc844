package res;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int bottom_sheet_dialog = 2132021257;
    public static int dialog_bottom = 2132021264;
    public static int dialog_default = 2132021265;
    public static int dialog_full_screen = 2132021266;
    public static int dialog_style_4 = 2132021268;
    public static int dialog_style_5 = 2132021269;
}
