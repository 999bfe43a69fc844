package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.dravadex.pro.ui.main.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.futures.FuturesTabFragment;
import app.market.MarketListManager;
import app.market3.MarketFragment;
import appconfig.ExtraKeys;

/** The Futures tab's symbol picker drawer: it opens on its Futures list, and a pick switches the tab. */
@RunWith(RobolectricTestRunner.class)
public class SymbolPickerTest {

    @Test(timeout = 120000)
    public void pickingAPerpetualInTheDrawerSwitchesTheFuturesTab() {
        Home.market("ETHUSDT");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 2))
                .setup().get();
        FuturesTabFragment futures = (FuturesTabFragment) main.tabController.getCurrentFragment();
        Home.await(() -> futures.usdtPage != null && futures.usdtPage.favorHeader != null);
        String before = futures.symbol;

        Home.click(futures.usdtPage.favorHeader.contentArea);
        // The picker goes into the drawer (whose slide-in needs a real layout pass to finish).
        Home.await(() -> main.marketFragment != null && main.marketFragment.isResumed()
                && main.marketFragment.currentPage != null && main.marketFragment.currentPage.marketPage != null);
        MarketFragment picker = main.marketFragment;
        assertSame(picker.pages.get(1), picker.currentPage);

        String pick = "ETHUSDT".equals(before) ? "SOLUSDT" : "ETHUSDT";
        // What a row of the drawer's list reports when tapped.
        picker.currentPage.marketPage.itemListener.onProduct(MarketListManager.getInstance().getContractItem(pick));
        Home.await(() -> pick.equals(futures.symbol));
        assertEquals(pick, futures.usdtPage.symbol);
    }
}
