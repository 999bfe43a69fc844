package resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceDrawables {
    public static int bannerPlaceholder = 2131234825;
    public static int ic_order_selected = 2131234994;
    public static int ic_order_unselected = 2131234995;
    public static int indicatorSelected = 2131235050;
    public static int indicatorUnselected = 2131235051;
    public static int l = 2131235054;
}
