/*
 * Exercises the contract history screen's tabs against orders placed through the stub. The first
 * test builds a history with an opened and closed long and a cancelled limit order. It then walks
 * the order-history tab and its Limit filter, the closed-PnL tab with the expected net text worked
 * out from the stub's value, the fee dialog, and the trades tab with its Funding filter after a
 * funding entry is added. The other four tests each check that a row's copy icon puts the whole ID
 * on the clipboard, while the row shows only the first eight characters between "|" separators.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.cache.TradingConfigCache;
import app.contract.orders.ClosedPnlPage;
import app.contract.orders.ContractHistoryView;
import app.contract.orders.OpenOrderTab;
import app.contract.orders.OrderListFragment;
import app.resources.ResourceIds;
import app.websocket.SocketManager;
import resources.Ids;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Order history, closed PnL and trades of a user who opened, closed and cancelled. */
    @Test(timeout = 120000)
    public void ordersClosedPnlAndTrades() throws Exception {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        // A Sell on the Long side with closeOnTrigger closes the long, which produces the
        // closed-PnL entry read below.
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\",\"closeOnTrigger\":true}");
        String id = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"30000\",\"orderQty\":\"0.2\"}").optString("orderID");
        // The limit at 30000 stays open until this delete, which makes it the third order, with
        // status Canceled.
        Perp.api("DELETE", "/perpetual/orders?symbol=BTCUSDT&orderID=" + id, null);
        // The expected PnL text is built from this same stub entry, so it matches whatever price
        // the fills got.
        JSONObject closed = Perp.account(user).closedPnl.get(0);

        ContractHistoryActivity activity = Perp.history(2);

        ContractHistoryView orders = (ContractHistoryView) activity.tabView.tabs.get(2);
        // The three orders are the opening market order, the closing market order and the
        // cancelled limit.
        Perp.await(() -> orders.orders.size() == 3);
        // The cancelled limit is expected in row 0, as an "Open Long" ending "|Canceled|", and the
        // close in row 1.
        assertTrue(Perp.text(orders.listView.getAdapter().getView(0, null, orders.listView)).contains("Open Long|"));
        assertTrue(Perp.text(orders.listView.getAdapter().getView(0, null, orders.listView)).endsWith("|Canceled|"));
        assertTrue(Perp.text(orders.listView.getAdapter().getView(1, null, orders.listView)).contains("Close Long|"));
        assertTrue(Perp.text(orders.listView.getAdapter().getView(1, null, orders.listView)).endsWith("|Filled|"));
        // The type filter's Limit entry lists the limit order only.
        Perp.pickFilter(orders.selectPopView.typeText, "Limit");
        // Only one of the three orders is a limit, so the filtered total is 1.
        Perp.await(() -> orders.pageTotal == 1);
        assertEquals("Limit", orders.orders.get(0).ordType);

        activity.tabView.setCurrentIndex(3);
        ClosedPnlPage pnl = (ClosedPnlPage) activity.tabView.tabs.get(3);
        Perp.await(() -> pnl.adapter != null && pnl.adapter.getCount() == 1);
        // Prices move between the two fills, so the net PnL may have either sign; the app cuts it to cents.
        double v = closed.optDouble("closedPnl");
        // The absolute value is cut to cents and the sign is added separately. For example,
        // -12.349 gives "-12.34 USDT", 5.678 gives "+5.67 USDT", and 0 gives "0.00 USDT" with no
        // sign.
        String net = (v > 0 ? "+" : v < 0 ? "-" : "") + BigDecimal.valueOf(Math.abs(v)).setScale(2, RoundingMode.DOWN) + " USDT";
        View row = pnl.adapter.getView(0, null, pnl.listView);
        assertTrue(Perp.text(row).contains("Closed PnL|" + net + "|"));
        // The fee label opens the fee breakdown; its note names the day that fees are kept from.
        Perp.click(row.findViewById(Ids.rowFee).findViewById(Ids.tvLabel));
        // The dialog text must contain TradingConfigCache's today label.
        assertTrue(Perp.text(Perp.dialog().getWindow().getDecorView()).contains(TradingConfigCache.getInstance().getTodayLabel()));

        activity.tabView.setCurrentIndex(4);
        OrderListFragment trades = (OrderListFragment) activity.tabView.tabs.get(4);
        // Only the two market orders filled, because the limit was cancelled unfilled, so there
        // are two trades.
        Perp.await(() -> trades.total == 2);
        assertEquals(2, trades.adapter.getCount());
        // A fill's row offers no order actions.
        assertTrue(!Perp.text(trades.adapter.getView(0, null, trades.listView)).contains("|Cancel|"));

        // The kind filter's Funding entry lists the funding entry only.
        JSONObject funding = new JSONObject(Perp.account(user).trades.get(0).toString()).put("tradeType", "Funding");
        // The entry is added while holding Perp.state()'s monitor, so other code locking on it
        // does not see the list mid-change.
        synchronized (Perp.state()) {
            Perp.account(user).trades.add(funding);
        }
        Perp.pickFilter(trades.filterView.typeText, "Funding");
        // Under the Funding filter only the added entry remains, so the total is 1.
        Perp.await(() -> trades.total == 1);
        assertTrue(trades.orders.get(0).isFundingType());
    }

    /** The copy icon on a trade row copies the fill's whole ID, not the eight characters shown. */
    @Test(timeout = 120000)
    public void copyTakesTheWholeTradeId() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        // There is only one fill, the market buy, so trade 0's execID is the ID the row shows.
        String execID = Perp.account(user).trades.get(0).optString("execID");

        ContractHistoryActivity activity = Perp.history(4);
        activity.tabView.setCurrentIndex(4);
        OrderListFragment trades = (OrderListFragment) activity.tabView.tabs.get(4);
        Perp.await(() -> trades.total == 1);
        View row = trades.adapter.getView(0, null, trades.listView);
        // The row holds just the first eight characters of the ID, and the clipboard must receive
        // all of them.
        assertTrue(Perp.text(row).contains("|" + execID.substring(0, 8) + "|"));
        Perp.click(row.findViewById(ResourceIds.iv_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(execID, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The copy icon on an open order's row copies the order's whole ID, not the eight characters shown. */
    @Test(timeout = 120000)
    public void copyTakesTheWholeOpenOrderId() {
        Perp.logIn(5000);
        String id = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"30000\",\"orderQty\":\"0.2\"}").optString("orderID");
        // The socket has to be authenticated before the open order reaches FundService, and the
        // tab is opened only after it has.
        SocketManager.getInstance().authenticate();
        Perp.await(() -> FundService.getInstance().getContractOrdersBySymbol("BTCUSDT").size() == 1);

        ContractHistoryActivity activity = Perp.history(1);
        activity.tabView.setCurrentIndex(1);
        OpenOrderTab open = (OpenOrderTab) activity.tabView.tabs.get(1);
        Perp.await(() -> open.recyclerView.getAdapter().getItemCount() == 1);
        View row = Perp.row(open.recyclerView, 0);
        assertTrue(Perp.text(row).contains("|" + id.substring(0, 8) + "|"));
        Perp.click(row.findViewById(ResourceIds.iv_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the full order ID.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The copy icon on an order-history row copies the order's whole ID, not the eight characters shown. */
    @Test(timeout = 120000)
    public void copyTakesTheWholeOrderId() {
        Perp.logIn(5000);
        String id = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}").optString("orderID");

        ContractHistoryActivity activity = Perp.history(2);
        ContractHistoryView orders = (ContractHistoryView) activity.tabView.tabs.get(2);
        Perp.await(() -> orders.orders.size() == 1);
        View row = orders.listView.getAdapter().getView(0, null, orders.listView);
        assertTrue(Perp.text(row).contains("|" + id.substring(0, 8) + "|"));
        Perp.click(row.findViewById(ResourceIds.copyButton));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal the full orderID returned when the order was placed.
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The copy icon on a closed-PnL row copies the closing order's whole ID, not the eight characters shown. */
    @Test(timeout = 120000)
    public void copyTakesTheWholeClosedPnlOrderId() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\",\"closeOnTrigger\":true}");
        // The ID comes from the closed-PnL entry's orderID, which is the ID the row shows and
        // copies.
        String id = Perp.account(user).closedPnl.get(0).optString("orderID");

        ContractHistoryActivity activity = Perp.history(3);
        activity.tabView.setCurrentIndex(3);
        ClosedPnlPage pnl = (ClosedPnlPage) activity.tabView.tabs.get(3);
        Perp.await(() -> pnl.adapter != null && pnl.adapter.getCount() == 1);
        View row = pnl.adapter.getView(0, null, pnl.listView);
        assertTrue(Perp.text(row).contains("|" + id.substring(0, 8) + "|"));
        Perp.click(row.findViewById(Ids.ivCopy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
