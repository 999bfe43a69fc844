package theme;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ThemeColor {
    public static int level_high = 2131106304;
}
