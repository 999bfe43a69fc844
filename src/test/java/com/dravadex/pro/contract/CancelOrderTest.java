/*
 * Cancels a single contract order in two ways: from an open-orders row with the Limit type filter
 * on, and through OrderActions.cancelRow with the chart's confirmation dialog. Each path confirms
 * the dialog and then waits on the stub account's open-order list.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dravadex.pro.manager.ws.funds.FundService;

import app.contract.orders.OpenOrderTab;
import app.kline3.OrderActions;
import app.resources.ResourceIds;
import app.websocket.SocketManager;
import stub.ContractRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

    /** An open order's cancel button cancels that order only, also with the Limit type filter on. */
    @Test(timeout = 120000)
    public void cancelOne() {
        State.User user = Perp.logIn(5000);
        OpenOrderTab tab = Perp.openOrdersTab();
        Perp.pickFilter(tab.orderSelectPop.typeText, "Limit");
        // Picking "Limit" sets the filter index to 1.
        assertEquals(1, tab.orderTypeFilter);
        // Two rows must show under the filter before row 0 is cancelled, so the count can fall
        // from two to one.
        Perp.await(() -> tab.recyclerView.getAdapter().getItemCount() == 2);
        Perp.click(Perp.row(tab.recyclerView, 0).findViewById(ResourceIds.btn_cancel));
        Perp.confirmDialog("Confirm");

        Perp.await(() -> Perp.account(user).open.size() == 1);
        // Counting "Canceled" across all orders proves that exactly one order changed, not only
        // that the open list shrank.
        int canceled = 0;
        for (ContractRoutes.Order o : Perp.account(user).orders) {
            canceled += "Canceled".equals(o.ordStatus) ? 1 : 0;
        }
        assertEquals(1, canceled);
        // The list only drops to one row after the tab refreshes, so it is awaited after the stub
        // check.
        Perp.await(() -> tab.recyclerView.getAdapter().getItemCount() == 1);
    }

    /** An order's line deleted on the chart, with order confirmation on, is cancelled by the dialog's "Cancel order". */
    @Test(timeout = 120000)
    public void chartLineCancel() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"50000\",\"orderQty\":\"0.01\"}");
        // Authenticating the socket lets FundService receive the order placed above. The wait
        // makes sure the order is there before it is turned into a row.
        SocketManager.getInstance().authenticate();
        Perp.await(() -> FundService.getInstance().getContractOrdersBySymbol("BTCUSDT").size() == 1);
        OrderActions.cancelRow(OrderActions.toContractOrderRow(FundService.getInstance().getContractOrdersBySymbol("BTCUSDT").get(0)),
                Perp.history(2), false);
        Perp.confirmDialog("Cancel order");
        Perp.await(() -> Perp.account(user).open.isEmpty());
    }
}
