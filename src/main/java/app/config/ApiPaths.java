package app.config;

/**
 * Each path starts with a slash, so DomainConfig.resolveApiUrl appends it directly to apiBase.
 */
public class ApiPaths {
    public static String pairsMd5VersionPath = "/public/pairs/md5-version";
    public static String pairsPath = "/public/pairs";
    public static String contentPath = "/service-content/public/content";
    public static String currencyCategoriesPath = "/service-content/public/currency/categories";
    public static String staticResourceQueryPath = "/service-content/public/static/resource/query";
}
