/*
 * Covers the watchlist. The chart header's star adds and removes a symbol in the stub user's
 * favorites. The Markets tab's futures favorites sub-page lists saved symbols in their saved
 * order. A drag reported to the adapter rewrites that order on the stub once the drag ends.
 * Choosing a sort column turns off long-press dragging.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.market.favor.MarketFavorSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.kline3.FavorHeaderView;
import app.market2.MarketFragment;
import appconfig.ExtraKeys;
import stub.HomeRoutes;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    /**
     * Keeps order and repeats, unlike a set, because these tests check the saved order.
     */
    private static List<String> symbols(List<ProductItemModel> items) {
        List<String> list = new ArrayList<>();
        for (ProductItemModel item : items) {
            list.add(item.symbol);
        }
        return list;
    }

    @Test(timeout = 120000)
    public void starOnTheChartAddsAndRemoves() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        KChartActivity chart = Home.chart("SOLUSDT");
        FavorHeaderView header = chart.contractChartPage.headerView;
        Home.click(header.favorIcon);
        // This wait ends only when the stub's list holds just SOLUSDT and updateFavoriteIcon
        // returns true. After the second tap, that method must return false with the list empty.
        Home.await(() -> home.favorites.equals(Arrays.asList("SOLUSDT")) && header.updateFavoriteIcon());
        Home.click(header.favorIcon);
        Home.await(() -> home.favorites.isEmpty() && !header.updateFavoriteIcon());
    }

    @Test(timeout = 120000)
    public void watchlistLoadsInOrderAndADragKeepsTheNewOrder() {
        // Logs in with three favorites, two futures pairs and one s-prefixed spot pair. The
        // futures sub-page is expected to show only the first two, in saved order.
        HomeRoutes.UserHome home = Home.of(Home.logIn("ETHUSDT", "BTCUSDT", "sSOLUSDT"));
        Home.market("BTCUSDT");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(ExtraKeys.mainTabIndex, 1);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
        // Tab index 1 opens this MarketFragment. Its favorites tab builds its page later, hence
        // the wait before reaching the futures sub-page.
        MarketFragment markets = (MarketFragment) main.tabController.getCurrentFragment();
        Home.await(() -> markets.favorTab.page != null);
        MarketFavorSubPage futures = markets.favorTab.page.futuresTab.getSubPage();
        // One sort row: the tab's own, which sorts the list it shows.
        assertEquals(View.GONE, markets.favorTab.page.findViewById(R.id.market_sort).getVisibility());
        assertEquals(View.VISIBLE, futures.sortView.getVisibility());
        Home.await(() -> symbols(futures.adapter.items).equals(Arrays.asList("ETHUSDT", "BTCUSDT")));

        // What the drag helper reports: drag starts, BTCUSDT moves above ETHUSDT, the drag ends.
        futures.adapter.onSelectionChanged(null, ItemTouchHelper.ACTION_STATE_DRAG);
        // Moves adapter position 1 to position 0 between the drag-start and drag-end reports; the
        // save is expected only after the idle state is reported.
        futures.adapter.moveItem(1, 0);
        futures.adapter.onSelectionChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // The saved order puts BTCUSDT before ETHUSDT and keeps the spot favorite sSOLUSDT at the
        // end.
        Home.await(() -> home.favorites.equals(Arrays.asList("BTCUSDT", "ETHUSDT", "sSOLUSDT")));
    }

    /** Sorted by price, a long press on a row starts no drag (ItemTouchHelper asks the callback). */
    @Test(timeout = 120000)
    public void aWatchlistSortedByPriceCannotBeDragged() {
        Home.logIn("ETHUSDT", "BTCUSDT");
        Home.market("BTCUSDT");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(ExtraKeys.mainTabIndex, 1);
        MarketFragment markets = (MarketFragment) Robolectric.buildActivity(MainTabActivity.class, intent)
                .setup().get().tabController.getCurrentFragment();
        Home.await(() -> markets.favorTab.page != null);
        MarketFavorSubPage futures = markets.favorTab.page.futuresTab.getSubPage();
        Home.await(() -> futures.adapter.items.size() == 2);
        // Drag is checked right before and right after the sort tap, so the sort choice alone is
        // what switches long-press drag off.
        assertTrue(futures.touchCallback.isLongPressDragEnabled());
        Home.click(futures.sortView.thirdItem);
        assertFalse(futures.touchCallback.isLongPressDragEnabled());
    }
}
