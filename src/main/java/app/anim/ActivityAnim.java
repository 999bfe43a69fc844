package app.anim;

/**
 * Resource ids (anim), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ActivityAnim {
    public static int ENTER_FROM = 2130844161;
    public static int ENTER_TO = 2130844162;
    public static int EXIT_FROM = 2130844164;
    public static int EXIT_TO = 2130844165;
}
