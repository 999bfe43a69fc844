/*
 * Names drawable resources for tags, search rows, buy and sell sides, reward and status buttons,
 * tabs, checkboxes, shortcut and trend icons, to be loaded with ContextCompat.getDrawable or set
 * through setImageResource or setBackgroundResource.
 */
package resources;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Drawables {
    /**
     * Field order follows ASCII names, not ids: bgSideSell precedes bg_redeem_enabled though its
     * id is larger, and ic_alert_disabled comes after icTrendRise with a smaller one.
     */
    public static int articleCoverPlaceholder = 2131234820;
    public static int bgHistoryTag = 2131234842;
    public static int bgSearchItem = 2131234862;
    public static int bgSearchItemBottom = 2131234863;
    public static int bgSearchItemTop = 2131234864;
    /**
     * Interleaves with DrawableRes.bg_side_long and bg_side_short, yet all four ids are distinct,
     * so buy/sell and long/short names load separate drawables.
     */
    public static int bgSideBuy = 2131234868;
    public static int bgSideSell = 2131234870;
    public static int bg_redeem_enabled = 2131234856;
    public static int bg_reward_button_active = 2131234857;
    public static int bg_reward_button_inactive = 2131234858;
    public static int bg_reward_button_pending = 2131234859;
    public static int bg_status_disabled = 2131234872;
    public static int bg_status_primary = 2131234875;
    public static int bg_status_using = 2131234876;
    public static int bg_tab_selected = 2131234877;
    public static int bg_tab_unselected = 2131234878;
    public static int cellActiveBackground = 2131234888;
    public static int cellInactiveBackground = 2131234889;
    /**
     * checkboxChecked, ic_checkbox_on and DrawableIds.ic_checked are three different ids.
     */
    public static int checkboxChecked = 2131234890;
    public static int checkboxUnchecked = 2131234891;
    public static int comm_bottom_button_bg = 2131234895;
    public static int comm_bottom_button_stroke_bg = 2131234896;
    public static int icAddShortcut = 2131234914;
    public static int icEdit = 2131234945;
    public static int icEditDone = 2131234946;
    public static int icEmptyShortcut = 2131234948;
    public static int icShortcutSelected = 2131235025;
    /**
     * These trend icons are ids of their own, apart from DrawableIds.trendUp and trendDown and
     * from the ic_rise and ic_fall icons in res.DrawableIds.
     */
    public static int icTrendFall = 2131235033;
    public static int icTrendRise = 2131235034;
    public static int ic_alert_disabled = 2131234915;
    public static int ic_alert_enabled = 2131234916;
    public static int ic_checkbox_off = 2131234935;
    public static int ic_checkbox_on = 2131234936;
    public static int ic_deposit = 2131234942;
    public static int ic_passkey_loading = 2131235004;
    public static int ic_passkey_retry = 2131235005;
    public static int ic_require_met = 2131235014;
    public static int ic_require_unmet = 2131235015;
    public static int ic_reward = 2131235016;
    public static int ic_reward_history = 2131235017;
    public static int ic_rewards_default = 2131235018;
    public static int ic_transfer = 2131235032;
    public static int pnlOff = 2131235061;
    public static int pnlOn = 2131235062;
    public static int tipErrorBackground = 2131235095;
    public static int tipNormalBackground = 2131235096;
}
