/*
 * Starts MainTabActivity on a given tab index: 2 for the futures tab, 3 for spot. It then opens
 * the symbol picker from that tab's header and checks that the drawer shows the page matching the
 * tab. A pick is reported through the page's item listener, as a tapped row would report it. The
 * test then waits until the tab's symbol, and for spot also the header text, follow the pick.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.cache.MarketInfoCache;
import app.futures.FuturesTabFragment;
import app.market.MarketListManager;
import app.market3.MarketFragment;
import appconfig.ExtraKeys;
import bravibex.BraviBexFragment;

/** The Futures and Spot tabs' symbol picker drawer: it opens on the tab's list, and a pick switches the tab. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPickerTest {

    @Test(timeout = 120000)
    public void pickingAPerpetualInTheDrawerSwitchesTheFuturesTab() {
        Home.market("ETHUSDT");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 2))
                .setup().get();
        FuturesTabFragment futures = (FuturesTabFragment) main.tabController.getCurrentFragment();
        // The USDT page and its favorites header are not there right after setup, so the test
        // waits for both before clicking.
        Home.await(() -> futures.usdtPage != null && futures.usdtPage.favorHeader != null);
        String before = futures.symbol;

        Home.click(futures.usdtPage.favorHeader.contentArea);
        // The picker goes into the drawer (whose slide-in needs a real layout pass to finish).
        Home.await(() -> main.marketFragment != null && main.marketFragment.isResumed()
                && main.marketFragment.currentPage != null && main.marketFragment.currentPage.marketPage != null);
        MarketFragment picker = main.marketFragment;
        // Opened from the futures tab, the drawer must be on page 1 of its pages.
        assertSame(picker.pages.get(1), picker.currentPage);

        // The pick always differs from the current symbol, so the wait below can only pass after a
        // real switch.
        String pick = "ETHUSDT".equals(before) ? "SOLUSDT" : "ETHUSDT";
        // What a row of the drawer's list reports when tapped.
        picker.currentPage.marketPage.itemListener.onProduct(MarketListManager.getInstance().getContractItem(pick));
        Home.await(() -> pick.equals(futures.symbol));
        // The USDT page's own symbol must follow the pick as well as the fragment's.
        assertEquals(pick, futures.usdtPage.symbol);
    }

    @Test(timeout = 120000)
    public void pickingASpotPairInTheDrawerSwitchesTheSpotTab() {
        Home.market("sETHUSDT");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 3))
                .setup().get();
        BraviBexFragment spot = (BraviBexFragment) main.tabController.getCurrentFragment();
        Home.await(() -> spot.spotPage != null && !spot.symbol.isEmpty());
        // Same choice as the futures test: a symbol other than the current one, so that the switch
        // is observable.
        String pick = "sETHUSDT".equals(spot.symbol) ? "sSOLUSDT" : "sETHUSDT";

        // The header's symbol opens the picker drawer on its Spot list.
        Home.click(spot.spotPage.findViewById(R.id.v2_appBar));
        Home.await(() -> main.marketFragment != null && main.marketFragment.isResumed()
                && main.marketFragment.currentPage != null && main.marketFragment.currentPage.marketPage != null);
        MarketFragment picker = main.marketFragment;
        // Opened from the spot tab, the drawer must be on page 2 of its pages.
        assertSame(picker.pages.get(2), picker.currentPage);

        picker.currentPage.marketPage.itemListener.onProduct(MarketListManager.getInstance().getSpotItem(pick));
        Home.await(() -> pick.equals(spot.symbol));
        TextView header = spot.spotPage.findViewById(R.id.symbol_txt);
        // The expected header text is read from MarketInfoCache's display name for the pick rather
        // than the raw symbol code.
        Home.await(() -> MarketInfoCache.getInstance().getSymbolDisplayName(pick).equals(header.getText().toString()));
    }
}
