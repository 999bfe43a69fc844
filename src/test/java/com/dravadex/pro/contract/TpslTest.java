/*
 * Drives the position row's TP/SL dialog. For a long it switches the take-profit trigger to PnL,
 * enters 10 and confirms. It then finds the resulting order in the stub account through
 * takeProfit, which returns the first open MarketIfTouched order or null while none exists. For a
 * short on the same symbol it hooks the dialog's callback and checks that confirm reports a value
 * that is not long.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.contract.module.position.PositionModule;
import com.dravadex.pro.ui.main.contract.module.tpsl.part2.PositionTPSLEditView;
import com.dravadex.pro.view.base.AddReduceEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.order.TakeProfitStopLoss;
import app.resources.ResourceIds;
import app.tpsl.TpslDialog;
import stub.ContractRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class TpslTest {

    /**
     * The position row's TP/SL editor, its take-profit set by PnL (trigger type): 10 USDT on a
     * 0.01 BTC long triggers 1,000 above the entry. Then a short's editor reports a short.
     */
    @Test(timeout = 120000)
    public void takeProfitByPnlOnALong() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        // The entry comes from the stub's filled slot, so the expected trigger is based on the
        // real fill price.
        double entry = Perp.slot(user, "BTCUSDT", "Long").entry;
        PositionModule positions = Perp.positionsTab();

        Perp.click(Perp.row(positions.recyclerView, 0).findViewById(ResourceIds.btn_tp_sl));
        TpslDialog dialog = (TpslDialog) Perp.dialog();
        // The page's position editor is built asynchronously after the dialog shows.
        Perp.await(() -> dialog.pages.get(0).positionView != null);
        PositionTPSLEditView editor = dialog.pages.get(0).positionView;
        Perp.click(editor.takeProfitItem.findViewById(R.id.flTriggerBy));
        Perp.click(Perp.dialog().findViewById(ResourceIds.pnlOption));
        ((AddReduceEditView) editor.takeProfitItem.findViewById(R.id.vAddReduceEditView)).getEditText().setText("10");
        Perp.click(editor.confirmButton);

        Perp.await(() -> takeProfit(user) != null);
        ContractRoutes.Order o = takeProfit(user);
        // PnL 10 on 0.01 BTC needs a price move of 10 / 0.01 = 1000 above entry; a tolerance of 1
        // absorbs rounding.
        assertEquals(entry + 1000, o.stopPrice, 1);
        // Taking profit on a long sells, and closeOnTrigger marks the order as closing the
        // position.
        assertEquals("Sell", o.side);
        assertTrue(o.closeOnTrigger);

        // A short of the same symbol: its editor's confirm reports a short.
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Short\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        // A long and a short on one symbol give two summary items.
        Perp.await(() -> positions.summaryAdapter.items.size() == 2);
        // Row order is not fixed, so the short's row is found by its Sell side.
        int shortRow = "Sell".equals(positions.summaryAdapter.items.get(0).side) ? 0 : 1;
        Perp.click(Perp.row(positions.recyclerView, shortRow).findViewById(ResourceIds.btn_tp_sl));
        // Waits for a new TP/SL dialog distinct from the first one.
        Perp.await(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof TpslDialog);
        TpslDialog shortDialog = (TpslDialog) ShadowDialog.getLatestDialog();
        Perp.await(() -> shortDialog.pages.get(0).positionView != null);
        TakeProfitStopLoss[] reported = new TakeProfitStopLoss[1];
        // The callback is replaced before confirm so the reported value is captured; a one-element
        // array is used because the lambda can only capture an effectively final variable.
        shortDialog.setCallback(value -> reported[0] = value);
        Perp.click(shortDialog.pages.get(0).positionView.confirmButton);
        // The check follows the click with no wait, so confirm must call the callback
        // synchronously.
        assertNotNull(reported[0]);
        assertFalse(reported[0].isLong);
    }

    static ContractRoutes.Order takeProfit(State.User user) {
        // Scans only open orders and returns the first MarketIfTouched one, the single take-profit
        // this test creates.
        for (ContractRoutes.Order o : Perp.account(user).open.values()) {
            if ("MarketIfTouched".equals(o.ordType)) {
                return o;
            }
        }
        return null;
    }
}
