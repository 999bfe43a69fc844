package core;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class BackgroundRes {
    public static int window_background = 2131235109;
}
