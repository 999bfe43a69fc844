package sheet;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class SheetIds {
    public static int bottomSheet = 2131366097;
}
