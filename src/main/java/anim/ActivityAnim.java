package anim;

/**
 * Resource ids (anim), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ActivityAnim {
    public static int enter = 2130844160;
    public static int exit = 2130844163;
}
