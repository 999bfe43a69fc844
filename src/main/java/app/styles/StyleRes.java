package app.styles;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int bottomSheetDialog = 2132021254;
    public static int dialogAnimation = 2132021261;
    public static int fullScreenDialog = 2132021271;
}
