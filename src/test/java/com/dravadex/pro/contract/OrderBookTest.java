package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.navigation.UrlRouter;
import app.resources.ResourceIds;

/**
 * The trade screen's order book. Its own class: the app's main screen can be opened and logged
 * in once per test JVM (TradeScreenTest already does so).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderBookTest {

    /**
     * A resting ETHUSDT buy at 3,000.15 with the book merged to 0.1 (below 1, not the smallest
     * level): its marker is on the 3,000.1 row.
     */
    @Test(timeout = 120000)
    public void orderMarkerOnABookMergedBelowOne() {
        Perp.logIn(5000);
        Perp.order("{\"symbol\":\"ETHUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"3000.15\",\"orderQty\":\"0.1\"}");
        MainTabActivity activity = Perp.openFutures(0);
        UrlRouter.openMainTabSymbol(activity, "ETHUSDT", false);
        FutureTradePage page = Perp.futures(activity).usdtPage;
        Perp.await(() -> "ETHUSDT".equals(page.symbol));
        TradeOrderBookView book = page.orderBookView;
        Perp.click(book.depthSelector);
        RecyclerView levels = Perp.dialog().findViewById(ResourceIds.recyclerView);
        assertEquals("0.1", ((TextView) Perp.row(levels, 1).findViewById(ResourceIds.itemText)).getText().toString());
        Perp.click(Perp.row(levels, 1));
        Perp.await(() -> book.bidBook.limitPriceList != null && !book.bidBook.limitPriceList.isEmpty());
        assertEquals(Collections.singletonList(3000.1), book.bidBook.limitPriceList);
    }
}
