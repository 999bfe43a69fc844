package res;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class IdIds {
    public static int backButton = 2131366041;
    public static int banner = 2131366052;
    public static int blogList = 2131366071;
    public static int close = 2131366190;
    public static int content = 2131366230;
    public static int link = 2131366793;
    public static int refreshLayout = 2131367210;
    public static int searchResultList = 2131367320;
    public static int searchView = 2131367321;
    public static int topBar = 2131367533;
}
