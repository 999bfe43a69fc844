/*
 * Names color resources for text shades, rise and fall tints, links, rewards and scanner corners;
 * each field is a resource id, not an ARGB value, so it must go through ContextCompat.getColor
 * before a call such as setTextColor(int).
 */
package resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Colors {
    public static int color_text_content = 2131103796;
    public static int color_text_highlight = 2131103797;
    public static int color_text_primary = 2131103798;
    public static int color_text_secondary = 2131103799;
    public static int dot_background = 2131103823;
    public static int fallColor = 2131103831;
    public static int historyTagText = 2131103835;
    public static int linkText = 2131103851;
    public static int reward_button_inactive_text = 2131103896;
    public static int reward_button_pending_text = 2131103897;
    public static int rewards_link_text = 2131103898;
    public static int riseColor = 2131103902;
    public static int scannerCorner = 2131103909;
    public static int searchItemBackground = 2131103910;
    public static int textAccent = 2131103960;
    public static int textFall = 2131103965;
    public static int textMuted = 2131103968;
    /**
     * Differs from ColorIds.text_primary and from color_text_primary above, three separate ids, so
     * swapping one name for another changes which color loads.
     */
    public static int textPrimary = 2131103970;
    public static int textRise = 2131103973;
    public static int textSecondary = 2131103974;
    public static int vip_highlight = 2131104002;
}
