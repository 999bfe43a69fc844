package res;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResLayout {
    public static int showcase_post_dialog = 2131565568;
}
