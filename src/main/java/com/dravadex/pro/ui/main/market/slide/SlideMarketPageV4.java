/*
 * Turns the container's data-change signals into a ThrottledTask load of the selected list.
 * loadItems picks a source list from the mode, selectedTab, selectedSubTab and selectedCategory.
 * doWork then applies the search filter and the category filter. onResult hands the list to the
 * CategoryPage for the selected tab. setActive starts or stops the loader along with the page's
 * active flag.
 */
package com.dravadex.pro.ui.main.market.slide;

import android.app.Activity;

import app.market.MarketCategoryManager;
import app.market.MarketListManager;
import app.config.cache.MarketInfoCache;
import workthread.ThrottledTask;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlideMarketPageV4 extends MarketLayerPageV4 {

    public ProductListLoader loader = new ProductListLoader();

    public SlideMarketPageV4(Activity activity, int mode) {
        super(activity, mode);
    }

    @Override
    public void onDataChanged() {
        // Each change is routed through the loader instead of loading here.
        loader.scheduleMessage(true);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        loader.scheduleMessage(active);
        if (active) {
            loader.start();
        } else {
            loader.stop();
        }
    }

    public class ProductListLoader extends ThrottledTask<List<ProductItemModel>> {

        public ProductListLoader() {
            super("SlideMarketLoader", 3000L);
        }

        /**
         * Mode 0: tab 0 gives getFavoriteItems(false), any other tab gives true. Mode 1: sub
         * tab 0 leaves usdType empty, which is the All tab. Other modes: sub tab 0 asks for spot
         * items with an empty quote.
         */
        public List<ProductItemModel> loadItems() {
            if (isTopLevel()) {
                if (selectedTab == 0) {
                    return MarketListManager.getInstance().getFavoriteItems(false);
                }
                return MarketListManager.getInstance().getFavoriteItems(true);
            } else if (isDerivativeMode()) {
                // The sub tab index picks the quote type: 1 is USDT, 2 is USDC, 3 is USD. Tab 0 or
                // any other index leaves it empty.
                String usdType = "";
                switch (selectedSubTab) {
                    case 1:
                        usdType = "USDT";
                        break;
                    case 2:
                        usdType = "USDC";
                        break;
                    case 3:
                        usdType = "USD";
                        break;
                }
                if ("Hot".equalsIgnoreCase(selectedCategory)) {
                    List<String> symbols = MarketCategoryManager.getInstance().getSymbolsEndingWith(usdType);
                    return new ArrayList<>(MarketListManager.getInstance().getContractListLimited(symbols, usdType, -1));
                }
                return MarketListManager.getInstance().getContractListByQuote(usdType);
            } else {
                if (selectedSubTab == 0) {
                    return MarketListManager.getInstance().getSpotListByQuote("");
                } else if ("Hot".equalsIgnoreCase(selectedCategory)) {
                    List<String> symbols = MarketCategoryManager.getInstance().getFuturesSymbols();
                    return new ArrayList<>(MarketListManager.getInstance().getTopSpotList(symbols, -1));
                }
                // Sub tab 1 is USDT, and every other tab past 0 falls to USDC. For example, sub
                // tab 3 in this mode gives USDC.
                String quoteType = selectedSubTab == 1 ? "USDT" : "USDC";
                return MarketListManager.getInstance().getSpotListByQuote(quoteType);
            }
        }

        @Override
        public List<ProductItemModel> doWork() {
            List<ProductItemModel> rawItems = loadItems();
            List<ProductItemModel> filtered = filterBySearch(rawItems);
            // The copy keeps applyCategoryFilter's in-place sort away from the list loadItems
            // returned, which filterBySearch hands back unchanged when the key is empty.
            return applyCategoryFilter(new ArrayList<>(filtered));
        }

        @Override
        public void onResult(List<ProductItemModel> result) {
            // The target page index is selectedTab in mode 0 and selectedSubTab otherwise. The
            // bounds check covers pages being rebuilt with fewer entries, and passing the index
            // lets a mode 0 child run its favorites check for tabs 0 and 1.
            if (isTopLevel()) {
                if (selectedTab >= 0 && selectedTab < pages.size()) {
                    final MarketLayerPageV4.CategoryPage categoryPage = pages.get(selectedTab);
                    if (categoryPage != null) {
                        categoryPage.updateItems(result, selectedTab, selectedCategory);
                    }
                }
            } else if (selectedSubTab >= 0 && selectedSubTab < pages.size()) {
                final MarketLayerPageV4.CategoryPage categoryPage = pages.get(selectedSubTab);
                if (categoryPage != null) {
                    categoryPage.updateItems(result, selectedSubTab, selectedCategory);
                }
            }
        }
    }

    private List<ProductItemModel> applyCategoryFilter(List<ProductItemModel> items) {
        // Category tab 0 and all of mode 0 skip filtering. The checks run in order, so a label in
        // categoryMap is matched by settle currency before the New, Hot, Gainers and Losers names
        // are checked.
        if (this.selectedTab <= 0 || isTopLevel()) {
            return items;
        }
        List<ProductItemModel> filtered = new ArrayList<>();

        List<String> futureNames = null;
        // COIN-M keeps only the items that isSpotSymbol reports as inverse.
        if (selectedCategory.equalsIgnoreCase("COIN-M")) {
            for (ProductItemModel item : items) {
                if (MarketInfoCache.getInstance().isInversePerpetual(item.symbol)) {
                    filtered.add(item);
                }
            }
        } else if (categoryMap.containsKey(selectedCategory)) {
            // Keeps items whose quote currency equals the category's settle currency and that are
            // not inverse perpetuals.
            String key = categoryMap.get(selectedCategory).settleCurrency;
            for (ProductItemModel item : items) {
                if (key.equals(item.quoteCurrency) && !MarketInfoCache.getInstance().isInversePerpetual(item.symbol)) {
                    filtered.add(item);
                }
            }
        } else if ("New".equalsIgnoreCase(selectedCategory)) {
            Collections.sort(items, MarketListManager.getInstance().getComparator(SortType.byListingTime));
            // subList returns a view of the copied list. For example, 8 items sorted by listing
            // time give the first 5.
            return items.size() > 5 ? items.subList(0, 5) : items;
        } else if ("Hot".equalsIgnoreCase(selectedCategory)) {
            return items;
        } else if ("Gainers".equalsIgnoreCase(selectedCategory)) {
            // Sorting by rise descending and then keeping rising items yields the top 10. Losers
            // mirrors this with an ascending sort and falling items.
            Collections.sort(items, MarketListManager.getInstance().getComparator(SortType.byRiseDown));
            List<ProductItemModel> gainers = filterByChange(items, true);
            return gainers.size() > 10 ? gainers.subList(0, 10) : gainers;
        } else if ("Losers".equalsIgnoreCase(selectedCategory)) {
            Collections.sort(items, MarketListManager.getInstance().getComparator(SortType.byRiseUp));
            List<ProductItemModel> losers = filterByChange(items, false);
            return losers.size() > 10 ? losers.subList(0, 10) : losers;
        } else {
            // The fallback matches an item's base currency against the symbols listed for the
            // category.
            futureNames = MarketCategoryManager.getInstance().getCategorySymbols(selectedCategory);
            for (ProductItemModel item : items) {
                if (futureNames.contains(item.baseCurrency)) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /**
     * The two tests exclude each other, so each item is added at most once and the input order is
     * kept. Example: isRise values T, F, T with positive true keep items 0 and 2.
     */
    public final List<ProductItemModel> filterByChange(List<ProductItemModel> items, boolean positive) {
        List<ProductItemModel> filtered = new ArrayList<>();
        for (ProductItemModel item : items) {
            if (positive && item.isRise) {
                filtered.add(item);
            }
            if (!positive && !item.isRise) {
                filtered.add(item);
            }
        }
        return filtered;
    }

}
