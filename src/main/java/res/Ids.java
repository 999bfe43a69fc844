package res;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Ids {
    public static int ask_book = 2131366025;
    public static int ask_header = 2131366026;
    public static int bid_book = 2131366059;
    public static int bid_header = 2131366060;
    public static int content_frame = 2131366235;
    public static int depth_selector = 2131366295;
    public static int depth_text = 2131366296;
    public static int drawer_content = 2131366313;
    public static int drawer_layout = 2131366314;
    public static int footer = 2131366421;
    public static int full_book_button = 2131366435;
    public static int home_top_major = 2131366483;
    public static int index_price_label = 2131366495;
    public static int last_price = 2131366716;
    public static int main_layout = 2131366890;
    public static int mark_price = 2131366917;
    public static int side_style_icon = 2131367378;
    public static int splash_logo = 2131367405;
    public static int tab_bar = 2131367475;
    public static int tab_content = 2131367476;
    public static int volume_label = 2131367953;
}
