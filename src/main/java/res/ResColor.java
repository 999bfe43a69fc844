package res;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResColor {
    public static int char_count_normal = 2131106816;
    public static int char_count_over = 2131106817;
}
