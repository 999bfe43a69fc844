package res;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class AppStrings {
    public static int category_gainers = 2131955882;
    public static int category_hot = 2131955883;
    public static int category_new = 2131955884;
    public static int category_volume = 2131955885;
    public static int favourites = 2131956001;
    public static int spot_currency = 2131956513;
    public static int usdc_direct = 2131956671;
    public static int usdt_direct = 2131956672;
}
