/*
 * Names drawable resources for buttons, badges, code cells, checkbox and switch states, passkey
 * images and seek bar parts, each an id for setImageResource, setBackgroundResource or
 * ContextCompat.getDrawable.
 */
package resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DrawableRes {
    public static int article_placeholder = 2131234821;
    public static int bgButton = 2131234828;
    /**
     * bgButtonDisabled and bg_button_disabled both hold 2131234830; because neither is final,
     * assigning one leaves the other at the old id, so the two names can drift apart.
     */
    public static int bgButtonDisabled = 2131234830;
    public static int bgLossBadge = 2131234847;
    public static int bgProfitBadge = 2131234855;
    public static int bg_button_disabled = 2131234830;
    /**
     * bg_button_enabled, bgButton and buttonEnabledBackground are three different ids and load
     * three separate resources.
     */
    public static int bg_button_enabled = 2131234831;
    public static int bg_button_secondary = 2131234834;
    public static int bg_code_cell_focused = 2131234838;
    public static int bg_code_cell_normal = 2131234839;
    public static int bg_row_even = 2131234861;
    public static int bg_side_long = 2131234869;
    public static int bg_side_short = 2131234871;
    public static int buttonDisabledBackground = 2131234882;
    public static int buttonEnabledBackground = 2131234884;
    public static int closedStatusBackground = 2131234894;
    public static int hintBackground = 2131234912;
    public static int icChangeDown = 2131234929;
    public static int icChangeUp = 2131234930;
    /**
     * Same id as DrawableIds.ic_checked, and icUnchecked matches DrawableIds.ic_unchecked.
     */
    public static int icChecked = 2131234937;
    public static int icEmail = 2131234947;
    public static int icTotp = 2131235031;
    public static int icUnchecked = 2131235035;
    /**
     * ic_favorite_off and ic_favorite_on differ from res.DrawableIds.ic_favorite_normal and
     * ic_favorite_selected, which are other ids.
     */
    public static int ic_favorite_off = 2131234962;
    public static int ic_favorite_on = 2131234963;
    public static int ic_passkey_default = 2131235002;
    public static int iconUnverified = 2131235044;
    public static int iconVerified = 2131235045;
    public static int imgPasskeyBind = 2131235047;
    public static int imgPasskeyCreate = 2131235048;
    public static int imgPasskeyVerify = 2131235049;
    public static int openStatusBackground = 2131235058;
    public static int seekBarPopupBackground = 2131235069;
    public static int seekBarThumb = 2131235070;
    public static int seekBarTickActive = 2131235071;
    public static int seekBarTickInactive = 2131235072;
    public static int switchOff = 2131235079;
    public static int switchOn = 2131235080;
    public static int toggleOff = 2131235097;
    public static int toggleOn = 2131235098;
}
