/*
 * Holds drawable ids under the names used from Java, in ASCII order of the names. Every id here is
 * distinct, so no two names share a drawable. The values are non-final statics, so they are not
 * constant expressions and cannot be switch case labels.
 */
package app.resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Drawables {
    public static int articleCoverDefault = 2131234819;
    /**
     * The disabled and enabled button backgrounds are two distinct drawables, 2131234830 and
     * 2131234831, so showing a state means choosing one of the two ids.
     */
    public static int bg_button_disabled = 2131234830;
    public static int bg_button_enabled = 2131234831;
    public static int buyTagBackground = 2131234886;
    public static int checkedIcon = 2131234892;
    public static int ic_arrow_right = 2131234920;
    public static int ic_favorite = 2131234960;
    public static int ic_favorite_outline = 2131234964;
    public static int ic_lite = 2131234974;
    public static int ic_market_slide_down = 2131234979;
    public static int ic_market_slide_up = 2131234980;
    public static int ic_menu_favorite = 2131234983;
    public static int ic_menu_favorite_outline = 2131234984;
    public static int ic_settings = 2131235024;
    public static int itemCardBackground = 2131235052;
    public static int radioChecked = 2131235066;
    public static int radioUnchecked = 2131235067;
    public static int sellTagBackground = 2131235073;
    public static int submitDisabledBackground = 2131235078;
    public static int toggleOff = 2131235097;
    public static int toggleOn = 2131235098;
    public static int uncheckedIcon = 2131235104;
}
