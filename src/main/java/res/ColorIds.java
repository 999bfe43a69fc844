package res;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ColorIds {
    public static int dialog_positive_text = 2131103818;
    public static int tooltipText = 2131103995;
}
