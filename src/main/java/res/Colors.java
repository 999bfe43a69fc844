package res;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Colors {
    public static int main_color = 2131103855;
    public static int text_secondary = 2131103991;
    public static int window_background = 2131104006;
}
