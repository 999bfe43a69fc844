package resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceColors {
    public static int buy_color = 2131103777;
    public static int sell_color = 2131103926;
}
