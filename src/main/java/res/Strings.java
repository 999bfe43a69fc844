/*
 * Gives each string resource a named int for titles, labels, tab captions and order-book style
 * names, to be resolved to text through Context.getString or TextView.setText(int).
 */
package res;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Strings {
    /**
     * The prod and test entries, here and for the two sender ids below, are separate ids, and each
     * field holds just the resource id, not the key text.
     */
    public static int braze_api_key_prod = 2131955851;
    public static int braze_api_key_test = 2131955852;
    public static int close_unit_title = 2131955897;
    public static int current_funding_rate = 2131955952;
    public static int entry_price = 2131955992;
    public static int estimated_pnl_format = 2131955993;
    public static int firebase_sender_id_prod = 2131956020;
    public static int firebase_sender_id_test = 2131956021;
    public static int funding_interval = 2131956040;
    public static int funding_rate_limits = 2131956041;
    public static int index_price_title = 2131956084;
    public static int label_quantity = 2131956141;
    public static int label_value = 2131956150;
    public static int leverage_display_title = 2131956157;
    public static int loss = 2131956189;
    /**
     * Shares its name with Ids.mark_price, a view id of another value; both are ints, so a mix-up
     * compiles but fails at run time, with getString throwing Resources.NotFoundException or
     * findViewById returning null.
     */
    public static int mark_price = 2131956204;
    public static int orderbook_depth_title = 2131956298;
    public static int orderbook_style_asks_only = 2131956299;
    public static int orderbook_style_bids_only = 2131956300;
    public static int orderbook_style_both = 2131956301;
    public static int orderbook_style_title = 2131956302;
    public static int profit = 2131956394;
    public static int tab_futures = 2131956562;
    public static int tab_home = 2131956564;
    public static int tab_markets = 2131956566;
    public static int tab_spot = 2131956570;
    public static int tab_wallet = 2131956574;
    public static int version_update_title = 2131956682;
    public static int volume_title = 2131956707;
}
