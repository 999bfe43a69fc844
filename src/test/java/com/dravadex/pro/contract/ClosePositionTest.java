/*
 * Opens a 0.02 BTCUSDT long through the stub and then closes it from the futures page's Close tab.
 * The test switches to Close, enters the same quantity, presses sell and confirms. It passes when
 * the stub slot's size is zero, one closed-PnL entry is recorded and the position tab no longer
 * lists the long.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.main.contract.module.trade.TradeActionView;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;
import com.dravadex.pro.view.base.TradeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class ClosePositionTest {

    /** The form's Close tab sells the long back: the position is gone and its PnL is recorded. */
    @Test(timeout = 120000)
    public void closeTabClosesTheLong() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.02\"}");
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        // The position tab's text has "|" between its fields, and the wait ensures the long is
        // shown before Close is pressed.
        Perp.await(() -> Perp.text(page.positionTabView).contains("BTCUSDT|Long|"));

        Perp.click(page.findViewById(ResourceIds.tv_close));
        ((TradeEditText) page.findViewById(ResourceIds.amountInput)).setText("0.02");
        ((TradeActionView) page.findViewById(ResourceIds.action_sell)).actionButton.performClick();
        Perp.confirmDialog("Confirm");

        // The entered quantity equals the open size, so the slot must drop to zero and a partial
        // close would fail the test.
        Perp.await(() -> Perp.slot(user, "BTCUSDT", "Long").size == 0);
        assertEquals(1, Perp.account(user).closedPnl.size());
        Perp.await(() -> !Perp.text(page.positionTabView).contains("BTCUSDT|Long|"));
    }
}
