package font;

/**
 * Resource ids (font), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class FontResources {
    public static int app_font = 2131302656;
    public static int numberFont = 2131302659;
    public static int appFont = 2131302656;
    public static int chart_font = 2131302657;
    public static int labelFont = 2131302658;
    public static int number_font = 2131302659;
    public static int order_book_font = 2131302660;
    public static int textFont = 2131302661;
}
