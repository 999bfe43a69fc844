package core;

/**
 * Resource ids (anim), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ActivityAnim {
    public static int finishEnterAnim = 2130844166;
    public static int finishExitAnim = 2130844167;
    public static int startEnterAnim = 2130844168;
    public static int startExitAnim = 2130844169;
}
