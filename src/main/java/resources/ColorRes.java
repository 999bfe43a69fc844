package resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ColorRes {
    public static int sortArrowActive = 2131103937;
    public static int sortArrowNormal = 2131103938;
    public static int tabNormal = 2131103952;
    public static int tabSelected = 2131103953;
}
