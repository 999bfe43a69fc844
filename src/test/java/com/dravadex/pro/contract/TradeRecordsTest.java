/*
 * Opens and then closes a 0.1 BTC long, then follows two drill-downs from contract history. Order
 * history (tab 2), row 1, leads to the fills screen, which must list the opening order and show
 * its fill's execID prefix. Closed PnL (tab 3), row 0, leads to the position records for the
 * closed position, which show the closing order's id prefix. Robolectric only records the started
 * intents, so each next screen is built from the intent the history activity recorded.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.page.OrderTradeRecordsActivity;
import com.dravadex.pro.ui.main.contract.page.PositionTradeRecordsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.contract.orders.ClosedPnlPage;
import app.contract.orders.ContractHistoryView;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class TradeRecordsTest {

    /** An order-history row opens that order's fills; a closed-PnL row opens its position's PnL. */
    @Test(timeout = 120000)
    public void orderFillsAndPositionPnl() {
        State.User user = Perp.logIn(5000);
        String open = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}").optString("orderID");
        String close = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\",\"closeOnTrigger\":true}").optString("orderID");
        // The first trade in the account is the opening fill, since the open order went first.
        JSONObject fill = Perp.account(user).trades.get(0);

        ContractHistoryActivity activity = Perp.history(2);

        ContractHistoryView orders = (ContractHistoryView) activity.tabView.tabs.get(2);
        Perp.await(() -> orders.orders.size() == 2);
        // With two orders listed, row 1 is the opening order, as the assertion on its id below
        // requires.
        click(orders.listView, 1);
        OrderTradeRecordsActivity fills = Robolectric.buildActivity(OrderTradeRecordsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Perp.await(() -> fills.orders.size() == 1);
        assertEquals(open, fills.orders.get(0).orderID);
        // Matches the id's first eight characters ending a '|'-separated field of the row's text.
        assertTrue(Perp.text(Perp.row(fills.recyclerView, 0)).contains(fill.optString("execID").substring(0, 8) + "|"));

        // Switching the tab is what makes the closed-PnL page load.
        activity.tabView.setCurrentIndex(3);
        ClosedPnlPage pnl = (ClosedPnlPage) activity.tabView.tabs.get(3);
        Perp.await(() -> pnl.adapter != null && pnl.adapter.getCount() == 1);
        click(pnl.listView, 0);
        PositionTradeRecordsActivity position = Robolectric.buildActivity(PositionTradeRecordsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Perp.await(() -> position.positions.size() == 1);
        assertEquals(Perp.account(user).closedPnl.get(0).optString("positionID"), position.id);
        assertTrue(Perp.text(Perp.row(position.recyclerView, 0)).contains(close.substring(0, 8) + "|"));
    }

    private static void click(ListView list, int i) {
        // Builds the row view from the adapter and fires the list's item click with that position
        // and id, as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }
}
