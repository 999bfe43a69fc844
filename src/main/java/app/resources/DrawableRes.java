package app.resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableRes {
    public static int bannerDefault = 2131234824;
    public static int bg_network_tag = 2131234849;
    public static int bg_network_tag_unavailable = 2131234850;
    public static int bg_verify_tag = 2131234881;
    public static int ic_live_badge = 2131234975;
    public static int ic_live_off = 2131234976;
    public static int ic_live_on = 2131234977;
}
