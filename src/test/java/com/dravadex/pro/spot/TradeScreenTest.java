package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.module.trade.SingleOrderBookView;
import com.dravadex.pro.ui.main.spot.tab.BraviBexPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Spot tab: the symbol's header, its live last price and its order book, from the server's market. */
@RunWith(RobolectricTestRunner.class)
public class TradeScreenTest {

    @Test(timeout = 120000)
    public void showsLivePriceAndBook() {
        Spot.awaitProducts();
        MainTabActivity activity = Spot.openSpot();
        BraviBexPage page = Spot.find(activity.getWindow().getDecorView(), BraviBexPage.class).get(0);
        TextView lastPrice = page.findViewById(R.id.last_price);
        SingleOrderBookView askBook = page.findViewById(R.id.ask_book);
        SingleOrderBookView bidBook = page.findViewById(R.id.bid_book);

        Spot.await(() -> price(askBook.getData(), 0) > 0 && price(bidBook.getData(), 0) > 0 && Spot.number(lastPrice) > 0);
        assertEquals("BTC/USDT", ((TextView) page.findViewById(R.id.symbol_txt)).getText().toString());
        double last;
        synchronized (Spot.state()) {
            last = Spot.state().market.pair("sBTCUSDT").last;
        }
        // The price moves every second; the one shown is from the last tick or two.
        assertEquals(last, Spot.number(lastPrice), last * 0.005);
        // Asks above, highest first, down to the best ask next to the price; then bids, best first.
        List<BookModel> asks = askBook.getData();
        int n = asks.size();
        assertTrue(price(asks, 0) > price(asks, n - 1));
        assertTrue(price(asks, n - 1) > price(bidBook.getData(), 0));
        assertTrue(price(bidBook.getData(), 0) > price(bidBook.getData(), 1));
    }

    private static double price(List<BookModel> rows, int i) {
        return i < rows.size() ? rows.get(i).price : 0;
    }
}
