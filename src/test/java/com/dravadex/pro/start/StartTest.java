/*
 * Checks app start-up under Robolectric. The splash forwards to the main tab screen, which opens
 * on its home tab. Launching that screen fetches the trading pairs into preferences and gets the
 * user's socket authenticated on the stub server.
 */
package com.dravadex.pro.start;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.cache.MarketInfoCache;
import app.config.cache.ProductConfigManager;
import app.prefs.PrefsRegistry;
import appconfig.ExtraKeys;
import stub.State;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void close() {
        Host.close();
    }

    @Test(timeout = 120000)
    public void theLauncherForwardsToTheHomeTab() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Host.launch(SplashActivity.class, launch);
        // The splash gets one second of passes before its forward is checked.
        Host.pass(1000);

        Intent next = Host.started(MainTabActivity.class);
        assertNotNull(next);
        // The forward carries tab index 0; -1 is only the default for when the extra is missing.
        assertEquals(0, next.getIntExtra(ExtraKeys.mainTabIndex, -1));
        assertTrue(splash.isFinishing());
        // The captured intent is launched by hand so that the landing tab can be checked on a real
        // activity.
        MainTabActivity main = Host.launch(MainTabActivity.class, next);
        assertTrue(main.tabController.getCurrentFragment() instanceof HomeTabFragment);
        assertTrue(((HomeTabFragment) main.tabController.getCurrentFragment()).isVisible());
    }

    @Test(timeout = 120000)
    public void theStartLoadsThePairsAndAuthenticatesTheSocket() {
        State.User user = Host.logIn("start");
        // As on a fresh install: no pairs kept from an earlier run.
        ProductConfigManager pairs = ProductConfigManager.getInstance();
        PrefsRegistry.getDefaultPrefs().putString(pairs.productConfigKey(), "");
        PrefsRegistry.getDefaultPrefs().putString(pairs.versionKey(), "");
        // A request of an earlier test whose answer was dropped with that test's looper leaves
        // the flag set; in a fresh process it is clear.
        pairs.fetching = false;
        // Any socket is closed before the launch, so the user's connection awaited at the end is
        // one made during this start.
        Host.closeSocket();

        // MarketInfoCache, started with the application, checks the pairs' md5 after 5 s.
        Host.launch(MainTabActivity.class, null);

        // The wait allows 20 s because the md5 check runs 5 s after start; a non-empty version key
        // means the pairs were fetched and stored.
        await(20_000, () -> !PrefsRegistry.getDefaultPrefs().getString(pairs.versionKey(), "").isEmpty());
        assertTrue(pairs.perpPairs.containsKey("BTCUSDT"));
        // Display names come from the fetched pairs: "cBTCUSD" shows as "BTCUSD CM" and "sETHUSDT"
        // as "ETH/USDT".
        assertEquals("BTCUSD CM", MarketInfoCache.getInstance().getSymbolDisplayName("cBTCUSD"));
        assertEquals("ETH/USDT", MarketInfoCache.getInstance().getSymbolDisplayName("sETHUSDT"));
        await(() -> !Host.server().connsOf(user).isEmpty());
    }
}
