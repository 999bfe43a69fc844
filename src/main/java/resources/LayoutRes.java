/*
 * Holds layout resource ids as public int fields read by name, each set to the number public.xml
 * fixes for its layout. The fields are not constant expressions, so callers read them at run time
 * and cannot use them as switch case labels. A value changed here without the matching entry in
 * public.xml would make the name open some other layout or none.
 */
package resources;

/**
 * Resource ids (layout), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class LayoutRes {
    /**
     * Names sort in character order, where capitals come before "_", so camelCase names precede
     * snake_case ones and values do not rise down the list: activity_asked_questions, 2131562507,
     * follows activitySpotOrderHistory, 2131562551.
     */
    public static int activityAssetDetail = 2131562508;
    public static int activityBraviBexPreference = 2131562512;
    public static int activityPasskeyCreate = 2131562536;
    public static int activitySpotHistory = 2131562549;
    public static int activitySpotOrderDetail = 2131562550;
    public static int activitySpotOrderHistory = 2131562551;
    public static int activity_asked_questions = 2131562507;
    public static int activity_blog = 2131562510;
    public static int activity_reset_confirm = 2131562540;
    public static int activity_reset_email = 2131562541;
    public static int currencyPickerRow = 2131562568;
    public static int dialogCurrencyPicker = 2131562586;
    public static int dialogItemPicker = 2131562594;
    public static int dialog_confirm_code = 2131562581;
    public static int dialog_convert_result = 2131562585;
    public static int dialog_currency_select = 2131562587;
    public static int dialog_leverage = 2131562595;
    public static int dialog_verify_code = 2131562621;
    public static int fragment_setting_privacy = 2131562634;
    public static int identityVerification = 2131562646;
    public static int itemClosedOrder = 2131562668;
    public static int itemContractPnlOrder = 2131562673;
    public static int itemPickerRow = 2131562701;
    public static int itemProduct = 2131562711;
    public static int itemSpotOrderHistory = 2131562719;
    /**
     * The four item_convert_* fields hold consecutive ids, 2131562675 through 2131562678.
     */
    public static int item_convert_history = 2131562675;
    public static int item_convert_small = 2131562676;
    public static int item_convert_small_footer = 2131562677;
    public static int item_convert_small_header = 2131562678;
    public static int item_currency_select = 2131562682;
    public static int item_funds_record = 2131562685;
    public static int item_passkey = 2131562700;
    public static int item_verify_code_cell = 2131562726;
    public static int tradeInputEditView = 2131562818;
    public static int viewPartTpItem = 2131562842;
    public static int view_trade_tpsl = 2131562863;
}
