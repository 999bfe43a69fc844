package theme;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int BottomSheetTheme = 2132021251;
    public static int bottomSheetDialog = 2132021254;
    public static int bottom_sheet = 2132021256;
    public static int bottom_sheet_dialog = 2132021257;
    public static int dialog_style = 2132021267;
    public static int dialog_theme = 2132021270;
}
