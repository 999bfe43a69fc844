/*
 * Names drawable resources such as input backgrounds, on/off icon pairs, trend arrows and status
 * icons, each an id to pass to setImageResource, setBackgroundResource or
 * ContextCompat.getDrawable.
 */
package resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableIds {
    /**
     * Listed by name in ASCII order, so bgInputDefault precedes bg_button_active though its id is
     * larger.
     */
    public static int bgInputDefault = 2131234844;
    public static int bgInputError = 2131234845;
    public static int bgInputFocused = 2131234846;
    public static int bg_button_active = 2131234829;
    public static int bg_button_inactive = 2131234832;
    public static int bg_popup_menu = 2131234853;
    public static int dravadex_logo_k_line = 2131234903;
    public static int history_chip_bg = 2131234913;
    public static int icInputEmail = 2131234970;
    public static int icInputPassword = 2131234971;
    public static int icPasswordHidden = 2131235006;
    public static int icPasswordShown = 2131235007;
    public static int ic_bonus_active = 2131234925;
    public static int ic_bonus_inactive = 2131234926;
    /**
     * Holds the same id as DrawableRes.icChecked, and ic_unchecked equals DrawableRes.icUnchecked.
     */
    public static int ic_checked = 2131234937;
    public static int ic_orientation_off = 2131234999;
    public static int ic_orientation_on = 2131235000;
    public static int ic_passkey = 2131235001;
    public static int ic_passkey_failed = 2131235003;
    public static int ic_switch_off = 2131235029;
    public static int ic_switch_on = 2131235030;
    public static int ic_unchecked = 2131235035;
    public static int ic_withdraw_failed = 2131235039;
    public static int iconInfo = 2131235042;
    public static int iconSuccess = 2131235043;
    public static int leverageThumb = 2131235055;
    public static int percentOptionBackground = 2131235060;
    /**
     * Equal to res.DrawableIds.trend_down, and trendUp equals res.DrawableIds.trend_up, so both
     * load the same images; a class named DrawableIds exists in both packages, so the import
     * decides which one a bare DrawableIds means.
     */
    public static int trendDown = 2131235100;
    public static int trendUp = 2131235102;
    public static int vector_add_multi_header = 2131235106;
    public static int vector_list_multi_header = 2131235107;
}
