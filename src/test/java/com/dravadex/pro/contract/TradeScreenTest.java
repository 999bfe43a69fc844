/*
 * Logs in and seeds USDC and BTC balances into the stub account. For each of the three futures
 * tabs it then checks the page's symbol and that the page text starts with the shown name and
 * contains the settle coin's balance. Next it swaps the stub's TRADING_BANNER supplier for one
 * returning a single notice in force now and triggers the banner fetch. It waits for the top
 * banner's text view to be laid out ending with the notice. The original supplier is restored in
 * finally, so later tests get the default content.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import app.config.cache.TradingConfigCache;
import app.futures.FuturesTabFragment;
import app.resources.ResourceIds;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TradeScreenTest {

    /**
     * The Futures tab's three markets: each shows its symbol and the balance of its settle coin. A
     * trade-limit notice in force for the shown symbol is then laid out, readable, in the top banner.
     */
    @Test(timeout = 120000)
    public void usdtUsdcAndCoinMarginedMarkets() {
        State.User user = Perp.logIn(5000);
        // The writes hold the shared state's lock so they do not interleave with other code that
        // synchronizes on it.
        synchronized (Perp.state()) {
            Perp.account(user).balances.put("USDC", 300.0);
            Perp.account(user).balances.put("BTC", 0.25);
        }
        FuturesTabFragment tab = Perp.futures(Perp.openFutures(0));
        FutureTradePage[] pages = {tab.usdtPage, tab.usdcPage, tab.coinPage};
        String[] symbols = {"BTCUSDT", "BTCUSDC", "cBTCUSD"};
        String[] shown = {"BTCUSDT|", "BTCUSDC|", "BTCUSD CM|"};
        // Each coin has its own format; the USDT figure is the 5000 given at login, and BTC shows
        // seven decimals.
        String[] balances = {"|5,000.00 USDT|", "|300.00 USDC|", "|0.2500000 BTC|"};
        for (int i = 0; i < 3; i++) {
            tab.tabView.setCurrentIndex(i);
            FutureTradePage page = pages[i];
            // The page's symbol stays empty until the page has loaded its market.
            Perp.await(() -> page.symbol.length() > 0);
            assertEquals(symbols[i], page.symbol);
            String text = Perp.text(page);
            assertTrue(text, text.startsWith(shown[i]) && text.contains(balances[i]));
        }

        long now = System.currentTimeMillis();
        // The window starts a minute ago and ends an hour from now, so the notice is in force at
        // fetch time.
        JSONArray notices = new JSONArray().put(StubServer.obj("symbol", "cBTCUSD", "content", "Orders above 5 BTC are paused.",
                "url", "https://prod.example/notice", "startTime", now - 60_000, "endTime", now + 3_600_000));
        Supplier<JSONArray> current = Perp.state().content.get("TRADING_BANNER");
        Perp.state().content.put("TRADING_BANNER", () -> notices);
        try {
            // Fetches the notices as the app does at start; the answer posts the banner update event.
            TradingConfigCache.getInstance().fetchTradeLimitBanner(null);
            Perp.await(() -> {
                TextView notice = tab.topBanner.findViewById(ResourceIds.tv_content);
                // A positive height means the banner was laid out, not only filled; endsWith
                // allows for text placed before the notice content.
                return notice != null && notice.getHeight() > 0
                        && notice.getText().toString().endsWith(" Orders above 5 BTC are paused.");
            });
        } finally {
            Perp.state().content.put("TRADING_BANNER", current);
        }
    }
}
