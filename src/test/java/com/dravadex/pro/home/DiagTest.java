package com.dravadex.pro.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;

@RunWith(RobolectricTestRunner.class)
public class DiagTest {
    private void dump(String tag) {
        for (String s : new String[]{"BTCUSDT", "ETHUSDT", "sBTCUSDT", "sETHUSDT"}) {
            Object cfg = s.startsWith("s") ? MarketInfoCache.getInstance().getDerivativeProduct(s) : MarketInfoCache.getInstance().getSpotProduct(s);
            Object item = s.startsWith("s") ? MarketListManager.getInstance().getSpotItem(s) : MarketListManager.getInstance().getContractItem(s);
            System.out.println("DIAG " + tag + " " + s + " cfg=" + (cfg != null) + " item=" + item
                    + (item instanceof com.dravadex.pro.manager.ws.market.item.ProductItemModel ? " last=" + ((com.dravadex.pro.manager.ws.market.item.ProductItemModel) item).lastPrice : ""));
        }
    }

    @Test
    public void a() throws Exception {
        for (int i = 0; i < 6; i++) {
            Home.await(() -> true);
            Thread.sleep(1000);
            dump("a" + i);
        }
    }

    @Test
    public void b() throws Exception {
        a();
    }
}
