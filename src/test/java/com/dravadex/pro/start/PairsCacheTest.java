package com.dravadex.pro.start;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.cache.PositionCache;
import app.config.cache.ProductConfigManager;
import app.prefs.PrefsRegistry;
import app.prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class PairsCacheTest {

    @After
    public void close() {
        Host.close();
    }

    @Test(timeout = 120000)
    public void pairsAreFetchedOnlyWhenTheirMd5Changes() {
        ProductConfigManager pairs = ProductConfigManager.getInstance();
        Preferences prefs = PrefsRegistry.getDefaultPrefs();
        // An earlier test's request whose answer was dropped with that test's looper leaves the
        // flag set; in a fresh process it is clear.
        pairs.fetching = false;

        // No version kept: the whole list is fetched and kept with the server's md5.
        prefs.putString(pairs.versionKey(), "");
        prefs.putString(pairs.productConfigKey(), "");
        pairs.checkUpdate();
        await(() -> !prefs.getString(pairs.versionKey(), "").isEmpty());
        String md5 = prefs.getString(pairs.versionKey(), "");
        assertTrue(prefs.getString(pairs.productConfigKey(), "").contains("\"sBTCUSDT\""));

        // The same md5 on the server: what is kept stays.
        prefs.putString(pairs.productConfigKey(), "{\"kept\":true}");
        pairs.checkUpdate();
        await(() -> !pairs.fetching);
        assertEquals("{\"kept\":true}", prefs.getString(pairs.productConfigKey(), ""));

        // Another md5: the list is fetched again.
        prefs.putString(pairs.versionKey(), "0123456789abcdef");
        pairs.checkUpdate();
        await(() -> md5.equals(prefs.getString(pairs.versionKey(), "")));
        assertFalse(prefs.getString(pairs.productConfigKey(), "").contains("kept"));
    }

    @Test(timeout = 120000)
    public void storedPositionsLoadBySymbolAndSide() {
        PrefsRegistry.getDefaultPrefs().putString("all_position",
                "[{\"positions\":[{\"symbol\":\"BTCUSDT\",\"posSide\":\"Short\",\"posMode\":\"OneWay\",\"size\":2.5}]}]");
        PositionCache cache = PositionCache.getInstance();
        cache.loadFromStorage();
        assertNotNull(cache.positionsBySymbolSide.get("BTCUSDTShort"));
        assertEquals(2.5, cache.positionsBySymbolSide.get("BTCUSDTShort").size, 0);
        assertEquals("OneWay", cache.posModeBySymbol.get("BTCUSDT"));
    }
}
