/*
 * Robolectric tests of the perpetual market list and of the home watchlist, both opened from
 * MainTabActivity at a chosen main tab and inner page. The contract test builds the expected set
 * of perpetual symbols from the server's market state. It waits until every perpetual is shown
 * with a positive live price, then checks that tapping the price header sorts the list one way and
 * then the other. The watchlist test logs in with a two-symbol watchlist and checks row order,
 * laid-out rows on the watchlist and spot pages, and the hourly trend that SymbolTrendCache holds
 * for a sparkline.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.home.homemarket.HomeContractListPage;
import com.dravadex.pro.ui.main.home.homemarket.HomeSpotListPage;
import com.dravadex.pro.ui.main.home.watchlist.SymbolTrendCache;
import com.dravadex.pro.ui.main.market.tab.MarketContractPage;
import com.dravadex.pro.ui.main.market.view.MarketSortView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.market.MarketListManager;
import app.market2.MarketFragment;
import appconfig.ExtraKeys;
import stub.Market;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class MarketListTest {

    /**
     * Passes the main tab in mainTabIndex and the inner page in "page_inner_index"; (1, 1) reaches
     * the contract market page and (0, 0) the home watchlist.
     */
    private static MainTabActivity open(int tab, int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(ExtraKeys.mainTabIndex, tab).putExtra("page_inner_index", page);
        return Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
    }

    /**
     * Direction 1 means ascending and -1 descending; a neighbouring pair whose Double.compare
     * times direction is negative is out of order. For example, prices 5 then 3 fail for 1 because
     * compare gives -1, and pass for -1 because -1 times -1 is 1. Empty and single-item lists
     * pass.
     */
    private static boolean sorted(List<ProductItemModel> items, int direction) {
        for (int i = 1; i < items.size(); i++) {
            if (Double.compare(items.get(i).lastPrice, items.get(i - 1).lastPrice) * direction < 0) {
                return false;
            }
        }
        return true;
    }

    @Test(timeout = 120000)
    public void contractListShowsEveryPerpetualLiveAndSortsByPrice() {
        Home.market("BTCUSDT");
        // TreeSet makes the later equals ignore row order and duplicate rows.
        Set<String> perps = new TreeSet<>();
        for (Market.Pair pair : Home.state().market.pairs.values()) {
            if (!pair.spot) {
                perps.add(pair.symbol);
            }
        }
        MarketFragment markets = (MarketFragment) open(1, 1).tabController.getCurrentFragment();
        Home.await(() -> markets.contractTab.page != null);
        MarketContractPage page = markets.contractTab.page;
        Home.await(() -> {
            Set<String> shown = new TreeSet<>();
            for (ProductItemModel item : page.productList) {
                // A row without a positive price adds "" instead of its symbol, so the sets can
                // match only once each perpetual shows a live price.
                shown.add(item.lastPrice > 0 ? item.symbol : "");
            }
            return shown.equals(perps);
        });

        MarketSortView sort = page.findViewById(R.id.market_sort);
        // The first tap on the third sort item is expected to sort by price ascending, and the
        // second tap below descending; the size check keeps a partly loaded list from passing.
        Home.click(sort.thirdItem);
        Home.await(() -> page.productList.size() == perps.size() && sorted(page.productList, 1));
        Home.click(sort.thirdItem);
        Home.await(() -> page.productList.size() == perps.size() && sorted(page.productList, -1));
    }

    @Test(timeout = 120000)
    public void homeWatchlistShowsLivePricesWithSparklines() {
        // A new user whose server watchlist is ETHUSDT then BTCUSDT.
        Home.logIn("ETHUSDT", "BTCUSDT");
        Home.market("BTCUSDT");
        HomeTabFragment home = (HomeTabFragment) open(0, 0).tabController.getCurrentFragment();
        // Page 0 of the home market pager is the watchlist of contracts.
        HomeContractListPage favourites = (HomeContractListPage) home.mFavorMarket.pages.get(0);
        // The watchlist's USDT perpetuals first, in its order; other USDT ones fill the six rows.
        Home.await(() -> favourites.productList.size() == 5 && SymbolTrendCache.getInstance().getTrend("BTCUSDT") != null);
        List<String> shown = new ArrayList<>();
        for (ProductItemModel item : favourites.productList) {
            shown.add(item.symbol);
        }
        // Only the first two rows are pinned, to the watchlist order; the rest come from the other
        // USDT perpetuals.
        assertEquals(Arrays.asList("ETHUSDT", "BTCUSDT"), shown.subList(0, 2));
        // The pager takes the height of the page shown, so each page lays out all its rows.
        Home.await(() -> favourites.recyclerView.getChildCount() == 5);
        // Index 2 of the sub-category bar selects the spot page, which is read from pages.get(2).
        Home.click(home.mFavorMarket.subCategoryView.getChildAtIndex(2));
        HomeSpotListPage spot = (HomeSpotListPage) home.mFavorMarket.pages.get(2);
        // Every spot row must be laid out, which shows that the pager resized to this page's
        // height.
        Home.await(() -> spot.productList.size() > 5 && spot.recyclerView.getChildCount() == spot.productList.size());

        // A day of hourly closes, the last one the live price.
        List<Double> trend = SymbolTrendCache.getInstance().getTrend("BTCUSDT");
        // 24 entries, one close per hour of a day.
        assertEquals(24, trend.size());
        // The last point must equal the live contract price exactly, within 1e-9.
        assertEquals(MarketListManager.getInstance().getContractLastPrice("BTCUSDT"), trend.get(23), 1e-9);
    }
}
