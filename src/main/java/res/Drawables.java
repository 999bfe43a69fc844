package res;

/**
 * Resource ids (drawable), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Drawables {
    public static int ic_orderbook_asks_only = 2131234996;
    public static int ic_orderbook_bids_only = 2131234997;
    public static int ic_orderbook_both = 2131234998;
    public static int tab_futures_checked = 2131235081;
    public static int tab_futures_normal = 2131235082;
    public static int tab_home_checked = 2131235083;
    public static int tab_home_normal = 2131235084;
    public static int tab_markets_checked = 2131235085;
    public static int tab_markets_normal = 2131235086;
    public static int tab_spot_checked = 2131235087;
    public static int tab_spot_normal = 2131235088;
    public static int tab_wallet_checked = 2131235089;
    public static int tab_wallet_normal = 2131235090;
}
