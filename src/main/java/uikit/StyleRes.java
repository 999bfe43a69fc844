package uikit;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int bottom_sheet_dialog_style = 2132021258;
}
