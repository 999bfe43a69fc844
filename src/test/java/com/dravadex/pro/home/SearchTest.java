/*
 * Checks the home search screen. Typing a coin symbol or a coin's full name fills separate spot
 * and futures result lists. Picking a result closes the screen and stores it as a recent search,
 * both in the activity's history and in the default prefs. The search helper loads two markets
 * first, then waits until the screen has taken up the typed text and spot results exist, so each
 * test starts on filled results.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.prefs.PrefsRegistry;
import symbol.SymbolUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Collects the symbols into a sorted set, so the assertions ignore result order and repeated
     * rows.
     */
    private static Set<String> symbols(List<? extends ProductItemModel> items) {
        Set<String> set = new TreeSet<>();
        for (ProductItemModel item : items) {
            set.add(item.symbol);
        }
        return set;
    }

    private static HomeSearchActivity search(String text) {
        Home.market("sETHUSDT");
        Home.market("ETHUSDT");
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        search.searchView.setText(text);
        // The keyword is compared against the lowercased text, so the screen must hold what was
        // typed in lowercase. Also waiting for a non-empty spot list keeps the test from reading
        // results before they arrive.
        Home.await(() -> text.toLowerCase().equals(search.keyword) && !search.adapter.spots.isEmpty());
        return search;
    }

    @Test(timeout = 120000)
    public void typedCoinFindsItsMarketsAndAPickedOneBecomesARecentSearch() {
        HomeSearchActivity search = search("ETH");
        assertEquals(new TreeSet<>(Arrays.asList("sETHUSDC", "sETHUSDT")), symbols(search.adapter.spots));
        assertEquals(new TreeSet<>(Arrays.asList("ETHUSDC", "ETHUSDT", "cETHUSD")), symbols(search.adapter.features));

        // Reports a pick the way a tapped result row would; the screen must finish and put the
        // formatted symbol at the head of its history.
        search.adapter.itemListener.onResult("ETHUSDT", 0);
        assertTrue(search.isFinishing());
        assertEquals(SymbolUtils.formatSymbol("ETHUSDT"), search.history.get(0));
        assertTrue(PrefsRegistry.getDefaultPrefs().getStringList("home_search_history").contains(search.history.get(0)));
    }

    /** A coin's full name finds its markets too; recent searches keep the five newest, no repeats. */
    @Test(timeout = 120000)
    public void coinNameMatchesAndRecentSearchesStayFive() {
        HomeSearchActivity search = search("bitcoin");
        assertEquals(new TreeSet<>(Arrays.asList("sBTCUSDC", "sBTCUSDT")), symbols(search.adapter.spots));

        search.history.clear();
        // Newest goes first. After e, d, c, b, a the list is a b c d e. The second c moves to the
        // front instead of repeating, giving c a b d e. Then f pushes the oldest, e, off the end,
        // leaving f c a b d.
        for (String text : new String[]{"e", "d", "c", "b", "a", "c", "f"}) {
            search.saveSearchHistory(text);
        }
        assertEquals(Arrays.asList("f", "c", "a", "b", "d"), search.history);
        // Prefs are compared as sets, so only which searches are stored is checked there, not
        // their order.
        assertEquals(new TreeSet<>(search.history),
                new TreeSet<>(PrefsRegistry.getDefaultPrefs().getStringList("home_search_history")));
    }
}
