package fonts;

/**
 * Resource ids (font), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class FontResources {
    public static int chart_font = 2131302657;
    public static int labelFont = 2131302658;
    public static int textFont = 2131302661;
}
