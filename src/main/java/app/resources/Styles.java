package app.resources;

/**
 * Resource ids (style), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Styles {
    public static int dialogStyle = 2132021262;
}
