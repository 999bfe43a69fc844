package styles;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleIds {
    public static int DIALOG_THEME = 2132021252;
}
