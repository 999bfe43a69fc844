/*
 * Edits resting orders through the app's dialogs and checks the server's copy: a limit order's
 * price change keeps its id and the open-order count, and a take-profit's trigger-price change
 * keeps its mark-price trigger. The take-profit needs a long to close from and must reach the
 * app's order list before its sheet can be built.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contract.orders.OpenOrderTab;
import app.resources.ResourceIds;
import app.tpsl.ModifyStopOrderDialog;
import app.ui.dialogs.PositionCloseDialog;
import stub.ContractRoutes;
import stub.State;
import ui.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class ModifyOrderTest {

    /**
     * An open order's edit sheet moves its limit price; the order stays open at the new price. A
     * partial take-profit triggered by the mark price keeps that trigger when its edit sheet moves
     * its trigger price.
     */
    @Test(timeout = 120000)
    public void movePriceOfAnOpenOrder() {
        State.User user = Perp.logIn(5000);
        OpenOrderTab tab = Perp.openOrdersTab();
        Perp.click(Perp.row(tab.recyclerView, 0).findViewById(ResourceIds.btn_close));
        PositionCloseDialog dialog = (PositionCloseDialog) Perp.dialog();
        // Kept from the dialog because which of the two orders row 0 holds depends on the list's
        // order.
        String orderId = dialog.order.orderID;
        dialog.orderEditView.priceEdit.getEditText().setText("48500");
        Perp.click(dialog.findViewById(ResourceIds.btn_confirm));

        Perp.await(() -> Perp.account(user).open.get(orderId) != null
                && Perp.account(user).open.get(orderId).price == 48500);
        // Still two orders: the edit changed the order in place instead of adding one.
        assertEquals(2, Perp.account(user).open.size());
        ContractRoutes.Order o = Perp.account(user).open.get(orderId);
        assertEquals("Replaced", o.execStatus);
        Perp.await(() -> !dialog.isShowing());

        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        // Sells 0.005 of the 0.01 long, so the take-profit closes only part of it.
        String takeProfitId = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Long\",\"ordType\":\"MarketIfTouched\","
                + "\"actionBy\":\"FromPosition\",\"orderQty\":\"0.005\",\"stopPrice\":\"95000\",\"trigger\":\"ByMarkPrice\","
                + "\"closeOnTrigger\":true,\"positionID\":\"" + Perp.slot(user, "BTCUSDT", "Long").positionID + "\"}").optString("orderID");
        // The sheet takes the app's model of the order, which the app gets some time after the
        // server call returns.
        Perp.await(() -> order(takeProfitId) != null);
        ModifyStopOrderDialog sheet = new ModifyStopOrderDialog(ActivityTracker.getInstance().getResumedActivity(), order(takeProfitId));
        sheet.show();
        sheet.priceEdit.getEditText().setText("96000");
        Perp.click(sheet.sheet.findViewById(ResourceIds.btn_confirm));

        // The new trigger price is read from the server's open order.
        Perp.await(() -> Perp.account(user).open.get(takeProfitId).stopPrice == 96000);
        assertEquals("ByMarkPrice", Perp.account(user).open.get(takeProfitId).trigger);
    }

    /** The app's copy of an open order, or null. */
    static TContractOrderModel order(String orderId) {
        // Linear scan of the app's BTCUSDT orders; null until the order arrives, which the
        // caller's await polls for.
        for (TContractOrderModel o : FundService.getInstance().getContractOrdersBySymbol("BTCUSDT")) {
            if (o.orderID.equals(orderId)) {
                return o;
            }
        }
        return null;
    }
}
