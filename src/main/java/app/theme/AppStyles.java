package app.theme;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AppStyles {
    public static int bottomSheetTheme = 2132021255;
}
