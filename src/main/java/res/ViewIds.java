/*
 * Names the view ids that Activity or View.findViewById uses to locate widgets in inflated
 * layouts, from dialog buttons and titles to price, quantity and funding rows.
 */
package res;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    public static int advLeverageRow = 2131365996;
    public static int btnSetAll = 2131366101;
    /**
     * The same id as IdRes.btn_cancel, and btn_close matches IdRes.btn_close, so either class's
     * field finds the same view; findViewById searches only the subtree it is called on.
     */
    public static int btn_cancel = 2131366106;
    public static int btn_close = 2131366107;
    public static int closeButton = 2131366191;
    public static int coinIcon = 2131366213;
    public static int confirm_button = 2131366225;
    public static int criticalTag = 2131366265;
    public static int currentRate = 2131366275;
    public static int effectiveRow = 2131366324;
    public static int entryPriceRow = 2131366345;
    public static int estimatedPnlText = 2131366348;
    public static int fundingInterval = 2131366436;
    public static int info_key = 2131366506;
    public static int info_value = 2131366508;
    public static int limitTab = 2131366784;
    public static int ll_buttons = 2131366806;
    public static int markPriceRow = 2131366916;
    public static int marketTab = 2131366921;
    public static int paymentInterval = 2131367068;
    public static int positionRow = 2131367098;
    public static int postOnlyCheckbox = 2131367113;
    public static int priceEditView = 2131367130;
    public static int priceHint = 2131367131;
    public static int qtyEditText = 2131367174;
    public static int qtyLabel = 2131367176;
    public static int radio = 2131367191;
    /**
     * A different id from ResId.scroll_view, so looking up a view declared with one name through
     * the other returns null.
     */
    public static int scrollView = 2131367312;
    public static int stepSeekBar = 2131367422;
    public static int subtitle = 2131367435;
    public static int tipBody = 2131367507;
    public static int title = 2131367512;
    public static int title2 = 2131367513;
    public static int tv_cancel = 2131367629;
    /**
     * Holds the same value as ResId.tv_confirm and Id.tv_confirm, and tv_title likewise matches
     * ResId, Id and IdRes, so these names stand for one id across layouts.
     */
    public static int tv_confirm = 2131367646;
    public static int tv_content = 2131367653;
    public static int tv_title = 2131367843;
    public static int unitSelector = 2131367896;
    public static int unitText = 2131367897;
    public static int viewFundingHistory = 2131367921;
    public static int whatFundingRate = 2131367993;
    public static int wv_content = 2131367999;
}
