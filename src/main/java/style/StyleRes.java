package style;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class StyleRes {
    public static int BottomDialogStyle = 2132021248;
}
