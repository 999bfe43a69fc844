package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.contract.module.trade.TradeActionView;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.StepSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.futures.FuturesTabFragment;
import app.market.MarketListManager;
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

    /**
     * The amount slider sets an amount on the open tab (the long and the short amount), on the
     * close tab once the symbol has turned to multi-position mode with no position, and on a
     * symbol whose product the app has not loaded.
     */
    @Test(timeout = 120000)
    public void amountSlider() {
        State.User user = Perp.logIn(5000);
        FuturesTabFragment tab = Perp.futures(Perp.openFutures(0));
        FutureTradePage page = tab.usdtPage;
        StepSeekBar slider = page.findViewById(ResourceIds.amountPercentBar);
        slider.setProgress(0.5);
        Perp.await(() -> true);
        String shown = Perp.text(page.findViewById(ResourceIds.amountDisplayText));
        assertTrue(shown, shown.matches("[0-9.]+ / [0-9.]+\\|"));
        // Half the balance at the slot's leverage, less fees: each side's value is just under it.
        double half = 5000 * Perp.slot(user, "BTCUSDT", "Long").leverage / 2;
        double price = MarketListManager.getInstance().getContractLastPrice("BTCUSDT");
        for (String amount : shown.replace("|", "").split(" / ")) {
            double value = Double.parseDouble(amount) * price;
            assertTrue(shown + " at " + price, value > half * 0.9 && value <= half);
        }

        Perp.click(page.findViewById(ResourceIds.tv_close));
        Perp.api("PUT", "/perpetual/positions/switch-pos-mode", "{\"symbol\":\"BTCUSDT\",\"targetPosMode\":\"Multi\"}");
        Perp.await(() -> FundService.getInstance().isMultiMode("BTCUSDT"));
        Perp.await(() -> true);
        slider.setProgress(0.25);
        Perp.await(() -> true);
        assertEquals(0.25, slider.getProgress(), 0.0);

        tab.setSymbol("XYZUSDT");
        Perp.await(() -> page.symbol.equals("XYZUSDT"));
        slider.setProgress(0.75);
        Perp.await(() -> true);
        assertEquals(0.75, slider.getProgress(), 0.0);
        tab.setSymbol("BTCUSDT");
    }
}
