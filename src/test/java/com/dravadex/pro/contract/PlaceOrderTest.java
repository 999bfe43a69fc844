package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.ui.main.contract.module.trade.TradeActionView;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;
import com.dravadex.pro.view.base.TradeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {

    /** A market buy of 0.01 BTC from the order form opens a long that the positions tab lists. */
    @Test(timeout = 120000)
    public void marketBuyOpensALong() {
        State.User user = Perp.logIn(5000);
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        ((TradeEditText) page.findViewById(ResourceIds.amountInput)).setText("0.01");
        ((TradeActionView) page.findViewById(ResourceIds.action_buy)).actionButton.performClick();
        Perp.confirmDialog("Confirm");

        Perp.await(() -> Perp.slot(user, "BTCUSDT", "Long") != null && Perp.slot(user, "BTCUSDT", "Long").size == 0.01);
        Perp.await(() -> Perp.text(page.positionTabView).contains("BTCUSDT|Long|"));
        String text = Perp.text(page.positionTabView);
        assertTrue(text, text.startsWith("Positions(1)|") && text.contains("|0.01000|"));
        assertEquals(1, Perp.account(user).orders.size());
    }
}
