package bn;

/**
 * Resource ids (anim), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AnimationRes {
    public static int loadingAnimation = 2130841602;
}
