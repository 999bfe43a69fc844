package com.dravadex.pro.contract;

import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.futures.FuturesTabFragment;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class TradeScreenTest {

    @Test
    public void explore() {
        State.User user = Perp.logIn(5000);
        synchronized (Perp.state()) {
            Perp.account(user).balances.put("USDC", 300.0);
            Perp.account(user).balances.put("BTC", 0.25);
        }
        MainTabActivity activity = Perp.openFutures(0);
        FuturesTabFragment tab = Perp.futures(activity);
        FutureTradePage[] pages = {tab.usdtPage, tab.usdcPage, tab.coinPage};
        for (int i = 0; i < 3; i++) {
            tab.tabView.setCurrentIndex(i);
            Perp.await(() -> true);
            System.out.println("DBG PAGE " + i + " " + pages[i].tabName + " symbol=" + pages[i].symbol + " shown=" + pages[i].isShown());
            System.out.println("DBG TEXT " + Perp.text(pages[i]));
        }
    }
}
