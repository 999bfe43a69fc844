package bn;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutIds {
    public static int loadingDialog = 2131562748;
}
