package styles;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int BottomSheetDialogStyle = 2132021249;
    public static int bottomDialogStyle = 2132021253;
    public static int bottom_sheet_dialog = 2132021257;
    public static int currencyPickerTheme = 2132021260;
    public static int dialogTheme = 2132021263;
    public static int dialog_style = 2132021267;
    public static int itemPickerTheme = 2132021272;
}
