package font;

/**
 * Resource ids (font), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class FontResources {
    public static int app_font = 2131302656;
    public static int numberFont = 2131302659;
}
