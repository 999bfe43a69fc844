/*
 * Sorts small hand-built lists with the comparator MarketListManager returns for each SortType and
 * compares the resulting symbol order. A null entry stands for an empty row, and its place in the
 * output shows where the comparator puts it. The listing-time order is not carried by the items
 * themselves, so it depends on the product config the market load brings in.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.market.MarketListManager;

/** The market lists' orders: by price, change, turnover, name, listing; empty rows first. */
@RunWith(RobolectricTestRunner.class)
public class SortRulesTest {

    /**
     * Sets only the symbol, last price, change rate and turnover that the tests sort by; every
     * other field keeps ContractListItemModel's defaults.
     */
    private static ContractListItemModel item(String symbol, double price, double change, double turnover) {
        ContractListItemModel item = new ContractListItemModel();
        item.symbol = symbol;
        item.lastPrice = price;
        item.changeRate = change;
        item.turnover = turnover;
        return item;
    }

    /**
     * Copies the varargs into a mutable ArrayList before sorting. Null items map to null symbols,
     * so the position of an empty row stays visible in the result.
     */
    private static List<String> sort(SortType type, ProductItemModel... items) {
        List<ProductItemModel> list = new ArrayList<>(Arrays.asList(items));
        list.sort(MarketListManager.getInstance().getComparator(type));
        List<String> symbols = new ArrayList<>();
        for (ProductItemModel item : list) {
            symbols.add(item == null ? null : item.symbol);
        }
        return symbols;
    }

    /**
     * The app's start loads the market (product config, live tickers) in the background; each test
     * waits for it, so that no test ends while that start is still running.
     */
    @Before
    public void marketLoaded() {
        Home.market("ETHUSDT");
    }

    @Test(timeout = 120000)
    public void columnsSortBothWaysWithEmptyRowsFirst() {
        ProductItemModel a = item("ETHUSDT", 3400, 0.02, 5e6);
        ProductItemModel b = item("BTCUSDT", 64000, -0.01, 9e6);
        ProductItemModel c = item("XRPUSDT", 0.52, 0.05, 1e6);
        // Ascending price puts the null row first, then 0.52, 3400 and 64000, giving XRP, ETH,
        // BTC.
        assertEquals(Arrays.asList(null, "XRPUSDT", "ETHUSDT", "BTCUSDT"), sort(SortType.byPriceUp, a, null, b, c));
        assertEquals(Arrays.asList("BTCUSDT", "ETHUSDT", "XRPUSDT"), sort(SortType.byPriceDown, a, b, c));
        // Change rates are 0.05, 0.02 and -0.01, so descending gives XRP, ETH, BTC and ascending
        // reverses that.
        assertEquals(Arrays.asList("XRPUSDT", "ETHUSDT", "BTCUSDT"), sort(SortType.byRiseDown, a, b, c));
        assertEquals(Arrays.asList("BTCUSDT", "ETHUSDT", "XRPUSDT"), sort(SortType.byRiseUp, a, b, c));
        // Turnovers are 9e6, 5e6 and 1e6, so descending gives BTC, ETH, XRP.
        assertEquals(Arrays.asList("BTCUSDT", "ETHUSDT", "XRPUSDT"), sort(SortType.byVolumeDown, a, b, c));
        assertEquals(Arrays.asList("BTCUSDT", "ETHUSDT", "XRPUSDT"), sort(SortType.byNameUp, c, a, b));
        // The null row comes first even in descending name order, so empty rows lead in both
        // directions.
        assertNull(sort(SortType.byNameDown, c, null, a).get(0));
    }

    /** Newest listing first; pairs listed together go by product code, highest first. */
    @Test(timeout = 120000)
    public void listingOrderComesFromTheProductConfig() {
        // All three items have equal price, change and turnover, so the order SOL, ETH, BTC can
        // only come from the loaded product config.
        assertEquals(Arrays.asList("SOLUSDT", "ETHUSDT", "BTCUSDT"),
                sort(SortType.byListingTime, item("BTCUSDT", 1, 0, 0), item("SOLUSDT", 1, 0, 0), item("ETHUSDT", 1, 0, 0)));
    }
}
