package app.theme;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleIds {
    public static int BottomSheetDialogTheme = 2132021250;
}
