package app.resources;

/**
 * Resource ids (id, layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceIdsE {
    public static int dialog_style = 2131562614;
    public static int market_spot_dialog_style = 2132021275;
    public static int popup_animation = 2132021274;
}
