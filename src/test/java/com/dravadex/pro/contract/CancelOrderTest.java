package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contract.orders.OpenOrderTab;
import app.resources.ResourceIds;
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
        assertEquals(1, tab.orderTypeFilter);
        Perp.await(() -> tab.recyclerView.getAdapter().getItemCount() == 2);
        Perp.click(Perp.row(tab.recyclerView, 0).findViewById(ResourceIds.btn_cancel));
        Perp.confirmDialog("Confirm");

        Perp.await(() -> Perp.account(user).open.size() == 1);
        int canceled = 0;
        for (ContractRoutes.Order o : Perp.account(user).orders) {
            canceled += "Canceled".equals(o.ordStatus) ? 1 : 0;
        }
        assertEquals(1, canceled);
        Perp.await(() -> tab.recyclerView.getAdapter().getItemCount() == 1);
    }
}
