package res;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AppIds {
    public static int indicator = 2131366496;
    public static int market_pager_container = 2131366926;
    public static int pager = 2131367040;
    public static int tabCurrencies = 2131367468;
    public static int tabMarkets = 2131367473;
}
