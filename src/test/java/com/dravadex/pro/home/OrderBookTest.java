/*
 * Robolectric tests of the full-screen order book. filledBook opens the book for ETHUSDT, lays out
 * and draws its view at 1080 by 1600, which the view needs before it takes rows, and then waits
 * for 25 levels a side with a priced first bid. The tests check that the spread brackets the
 * server's last price, that a book for XRPUSDT opened after an ETHUSDT one formats prices with its
 * own four digits, and that a shallower update cuts both sides down.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import com.dravadex.pro.ui.main.contract.module.book.OrderBookView;
import com.dravadex.pro.ui.main.contract.page.FullOrderBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;
import stub.Market;

@RunWith(RobolectricTestRunner.class)
public class OrderBookTest {

    /** The full book of ETHUSDT, drawn and filled with 25 levels a side. */
    private static FullOrderBookActivity filledBook() {
        Home.market("ETHUSDT");
        // The book waits for the market data of ETHUSDT first, so its product config and ticker
        // are available when it starts.
        FullOrderBookActivity book = Robolectric.buildActivity(FullOrderBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullOrderBookActivity.class).putExtra(ExtraKeys.symbol, "ETHUSDT"))
                .setup().get();
        // The book takes rows once it has been drawn (it sizes its bars by its width).
        book.orderBookView.layout(0, 0, 1080, 1600);
        // Drawing onto an off-screen bitmap of the same size as the layout gives the view the
        // width it sizes its bars by.
        book.orderBookView.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
        Home.await(() -> book.orderBookView.asks.size() == 25 && book.orderBookView.bids.size() == 25
                && book.orderBookView.bids.get(0).price > 0);
        return book;
    }

    @Test(timeout = 120000)
    public void fullBookShowsBothSidesAroundTheLastPrice() {
        FullOrderBookActivity book = filledBook();

        // All 25 levels are scanned so the test does not depend on the order of either side; the
        // best ask starts at Double.MAX_VALUE and the best bid at 0, so any real price replaces
        // them.
        double bestAsk = Double.MAX_VALUE;
        double bestBid = 0;
        for (int i = 0; i < 25; i++) {
            bestAsk = Math.min(bestAsk, book.orderBookView.asks.get(i).price);
            bestBid = Math.max(bestBid, book.orderBookView.bids.get(i).price);
        }
        Market.Pair pair = Home.state().market.pair("ETHUSDT");
        assertTrue(bestBid < bestAsk);
        // The mid price must lie within 0.2% of the server's last price; for a last price of 3000
        // that allows plus or minus 6.
        assertEquals(pair.last, (bestAsk + bestBid) / 2, pair.last * 0.002);
        // The last price view is checked only for its formatting and leading digit: a dollar sign
        // followed by 3.
        assertTrue(book.lastPriceView.getText().toString().startsWith("$3"));
    }

    /** A book opened after another symbol's shows its own price precision (XRP 4 digits, ETH 2). */
    @Test(timeout = 120000)
    public void secondSymbolShowsItsOwnPricePrecision() {
        // An ETHUSDT book goes through its whole lifecycle first, so the XRPUSDT book below is the
        // second one opened.
        Robolectric.buildActivity(FullOrderBookActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FullOrderBookActivity.class).putExtra(ExtraKeys.symbol, "ETHUSDT")).setup().pause().stop().destroy();
        Home.market("XRPUSDT");
        FullOrderBookActivity book = Robolectric.buildActivity(FullOrderBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullOrderBookActivity.class).putExtra(ExtraKeys.symbol, "XRPUSDT"))
                .setup().get();
        book.orderBookView.layout(0, 0, 1080, 1600);
        book.orderBookView.draw(new Canvas(Bitmap.createBitmap(1080, 1600, Bitmap.Config.ARGB_8888)));
        Home.await(() -> book.orderBookView.bids.size() == 25 && book.orderBookView.bids.get(0).price > 0);
        // The pattern requires "0.", then exactly four digits, as in "0.5123"; the assertion
        // message shows the actual string on failure.
        assertTrue(book.orderBookView.bids.get(0).priceStr, book.orderBookView.bids.get(0).priceStr.matches("0\\.\\d{4}"));
    }

    /** A shallower update drops the levels that left the book instead of still showing them. */
    @Test(timeout = 120000)
    public void levelsThatLeftTheBookAreNoLongerShown() {
        OrderBookView view = filledBook().orderBookView;
        // Holding the view's monitor keeps out any other code that locks the view while the update
        // and both size checks run.
        synchronized (view) {
            // The top three levels of each side are passed as new lists, because subList returns
            // views backed by the lists being replaced.
            view.updateBooks(new ArrayList<>(view.bids.subList(0, 3)), new ArrayList<>(view.asks.subList(0, 3)));
            assertEquals(3, view.bids.size());
            assertEquals(3, view.asks.size());
        }
    }
}
