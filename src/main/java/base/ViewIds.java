package base;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    public static int fitWindowLayout = 2131366417;
}
