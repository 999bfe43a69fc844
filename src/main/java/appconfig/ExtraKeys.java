/*
 * Groups shared static string keys in one place, each field holding its literal key text.
 */
package appconfig;

public class ExtraKeys {
    public static String pageFrom = "page_from";
    public static String mainTabIndex = "main_tab_Index";
    public static String symbol = "symbol";
    public static String isSpot = "isSpot";
    public static String categoryIndex = "category_index";
    public static String ID = "ID";
}
