package app.resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceIdsD {
    public static int notification_sound = 2131890178;
}
