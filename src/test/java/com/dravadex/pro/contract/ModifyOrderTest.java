package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contract.orders.OpenOrderTab;
import app.resources.ResourceIds;
import app.ui.dialogs.PositionCloseDialog;
import stub.ContractRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class ModifyOrderTest {

    /** An open order's edit sheet moves its limit price; the order stays open at the new price. */
    @Test(timeout = 120000)
    public void movePriceOfAnOpenOrder() {
        State.User user = Perp.logIn(5000);
        OpenOrderTab tab = Perp.openOrdersTab();
        Perp.click(Perp.row(tab.recyclerView, 0).findViewById(ResourceIds.btn_close));
        PositionCloseDialog dialog = (PositionCloseDialog) Perp.dialog();
        String orderId = dialog.order.orderID;
        dialog.orderEditView.priceEdit.getEditText().setText("48500");
        Perp.click(dialog.findViewById(ResourceIds.btn_confirm));

        Perp.await(() -> Perp.account(user).open.get(orderId) != null
                && Perp.account(user).open.get(orderId).price == 48500);
        assertEquals(2, Perp.account(user).open.size());
        ContractRoutes.Order o = Perp.account(user).open.get(orderId);
        assertEquals("Replaced", o.execStatus);
        Perp.await(() -> !dialog.isShowing());
    }
}
