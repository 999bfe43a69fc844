package res;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ResString {
    public static int comment_confirm = 2131958784;
    public static int comment_subtitle = 2131958785;
    public static int comment_title = 2131958786;
    public static int content_empty = 2131958787;
    public static int content_too_long = 2131958788;
    public static int post_confirm = 2131958792;
    public static int post_subtitle = 2131958793;
    public static int post_title = 2131958794;
    public static int select_title = 2131958795;
}
