/*
 * Mirrors a nested category tree: upper categories group named categories that have a settle
 * currency and string subcategories, and currency groupings are kept alongside; the lists stay
 * null unless filled in.
 */
package com.dravadex.pro.manager.ws.market.item;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class MarketCategoryModel {
    public ArrayList<UpperCategories> upperCategories;
    public ArrayList<CurrencyCategories> currencyCategories;

    @Keep
    public static class UpperCategories {
        public String name = "";
        public String productType = "";
        public ArrayList<Categories> categories;
    }

    @Keep
    public static class Categories {
        public String name = "";
        public String settleCurrency = "";
        public ArrayList<String> categories;
    }

    @Keep
    public static class CurrencyCategories {
        public String name = "";
        public ArrayList<String> currencies;
    }
}
