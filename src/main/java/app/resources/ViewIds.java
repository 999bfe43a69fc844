package app.resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    public static int backButton = 2131366041;
    public static int body_text_txt = 2131366082;
    public static int cancel_btn = 2131366146;
    public static int change_rate_txt = 2131366171;
    public static int chatView = 2131366179;
    public static int close_btn = 2131366193;
    public static int confirm_btn = 2131366224;
    public static int container_layout = 2131366229;
    public static int divider_view = 2131366311;
    public static int edit_confirm_btn = 2131366321;
    public static int footer_hint_txt = 2131366423;
    public static int input_custom = 2131366518;
    public static int main_back_toolbar_btn = 2131366889;
    public static int modify_pref_btn = 2131366956;
    public static int second_body_text_txt = 2131367334;
    public static int settings_btn = 2131367350;
    public static int symbol_txt = 2131367464;
    public static int title_txt = 2131367517;
    public static int trade_mode_btn = 2131367567;
    public static int v2_appBar = 2131367903;
}
