package resources;

/**
 * Resource ids (anim), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AnimRes {
    public static int enterAnim = 2130841600;
    public static int exitAnim = 2130841601;
}
