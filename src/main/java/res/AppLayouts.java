package res;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AppLayouts {
    public static int home_fragment_market_pager = 2131562643;
}
