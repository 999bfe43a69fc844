/*
 * Checks that the open-orders tab's cancel-all button, confirmed with "Yes", empties the stub
 * account's open list, marks every recorded order "Canceled" and brings up the tab's empty view.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contract.orders.OpenOrderTab;
import stub.ContractRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class CancelAllTest {

    /** The open-orders tab's cancel-all button cancels every open order. */
    @Test(timeout = 120000)
    public void cancelAll() {
        State.User user = Perp.logIn(5000);
        OpenOrderTab tab = Perp.openOrdersTab();
        Perp.click(tab.cancelAllView);
        Perp.confirmDialog("Yes");

        // The wait needs the open list to be empty. The loop then checks every recorded order, so
        // an order in any other status fails the test.
        Perp.await(() -> Perp.account(user).open.isEmpty());
        for (ContractRoutes.Order o : Perp.account(user).orders) {
            assertEquals("Canceled", o.ordStatus);
        }
        // The screen is awaited on its own, because it updates after the stub does.
        Perp.await(() -> tab.emptyView.getVisibility() == View.VISIBLE);
    }
}
