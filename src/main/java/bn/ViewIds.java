package bn;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    public static int animation = 2131366011;
    public static int background = 2131366044;
}
