package resources;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResourceStrings {
    public static int apply_creator_submitted = 2131955809;
    public static int block_list_load_failed = 2131955837;
    public static int block_list_tips = 2131955838;
    public static int block_list_title = 2131955839;
    public static int creator_extra_empty = 2131955946;
    public static int creator_name_empty = 2131955947;
    public static int drag_unavailable_searching = 2131955973;
    public static int drag_unavailable_sorted = 2131955974;
    public static int marketContract = 2131956206;
    public static int marketFavor = 2131956207;
    public static int marketSpot = 2131956210;
    public static int r1 = 2131956401;
    public static int s1 = 2131956451;
    public static int unblock_success = 2131956665;
}
