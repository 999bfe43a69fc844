package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.futures.FuturesTabFragment;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class TradeScreenTest {

    /** The Futures tab's three markets: each shows its symbol and the balance of its settle coin. */
    @Test(timeout = 120000)
    public void usdtUsdcAndCoinMarginedMarkets() {
        State.User user = Perp.logIn(5000);
        synchronized (Perp.state()) {
            Perp.account(user).balances.put("USDC", 300.0);
            Perp.account(user).balances.put("BTC", 0.25);
        }
        FuturesTabFragment tab = Perp.futures(Perp.openFutures(0));
        FutureTradePage[] pages = {tab.usdtPage, tab.usdcPage, tab.coinPage};
        String[] symbols = {"BTCUSDT", "BTCUSDC", "cBTCUSD"};
        String[] shown = {"BTCUSDT|", "BTCUSDC|", "BTCUSD CM|"};
        String[] balances = {"|5,000.00 USDT|", "|300.00 USDC|", "|0.2500000 BTC|"};
        for (int i = 0; i < 3; i++) {
            tab.tabView.setCurrentIndex(i);
            FutureTradePage page = pages[i];
            Perp.await(() -> page.symbol.length() > 0);
            assertEquals(symbols[i], page.symbol);
            String text = Perp.text(page);
            assertTrue(text, text.startsWith(shown[i]) && text.contains(balances[i]));
        }
    }
}
