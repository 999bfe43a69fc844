package app.resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Layouts {
    public static int activityResetSecuritySetting = 2131562543;
    public static int codeHintDialog = 2131562565;
    public static int dialogTriggerType = 2131562619;
    public static int dialogs_custom_btn = 2131562622;
    public static int dialogs_edit_text = 2131562623;
    public static int itemArticle = 2131562655;
    public static int itemArticleTitle = 2131562656;
    public static int itemSpotOrder = 2131562718;
    public static int pageSpotWallet = 2131562775;
    public static int pinInputDialog = 2131562779;
}
