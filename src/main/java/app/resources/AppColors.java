package app.resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AppColors {
    public static int dialog_background = 2131103813;
}
