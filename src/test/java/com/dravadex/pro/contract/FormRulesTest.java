/*
 * Checks refusals on the futures order form and an error code from the trade API. With a 100 USDT
 * balance, a buy with no quantity shows a toast, and a 1 BTC buy after confirmation shows the
 * server's insufficient-balance snackbar; neither leaves an order in the stub. The second test
 * sets 10x isolated leverage on a long and calls ContractTradeApi.closePosition with a limit close
 * at 1000. It then waits for the error that the callback hands back.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.module.trade.TradeActionView;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;
import com.dravadex.pro.view.base.TradeEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.callback.RequestCallback;
import app.resources.ResourceIds;
import app.trade.ContractTradeApi;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /** The form's checks and the server's refusals that the trade screen shows. */
    @Test(timeout = 120000)
    public void emptyQuantityAndOrdersOverTheBalance() {
        State.User user = Perp.logIn(100);
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        TradeActionView buy = page.findViewById(ResourceIds.action_buy);

        // No quantity: the form refuses before anything is sent.
        buy.actionButton.performClick();
        Perp.await(() -> Perp.toast().equals("Enter a quantity"));
        // No order in the stub shows that nothing reached the server.
        assertEquals(0, Perp.account(user).orders.size());

        // 1 BTC at 20x needs ~3,200 USDT of margin; 100 USDT is refused by the server.
        ((TradeEditText) page.findViewById(ResourceIds.amountInput)).setText("1");
        buy.actionButton.performClick();
        Perp.confirmDialog("Confirm");
        Perp.await(() -> Perp.snackbar().equals("Insufficient available balance."));
        // The refused order leaves no record, so the count is still zero.
        assertEquals(0, Perp.account(user).orders.size());
    }

    /** A close limit price beyond the liquidation price (error 2054) gets the long's own text. */
    @Test(timeout = 120000)
    public void closePriceBeyondLiquidation() {
        Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        // 10x isolated leverage is set after the long is opened, before the close request is made.
        Perp.api("PUT", "/perpetual/positions/leverage", "{\"symbol\":\"BTCUSDT\",\"marginMode\":\"Isolated\",\"longLeverage\":\"10\",\"shortLeverage\":\"10\"}");
        Map<String, Object> close = new HashMap<>();
        close.put("symbol", "BTCUSDT");
        close.put("side", "Sell");
        close.put("posSide", "Long");
        close.put("ordType", "Limit");
        close.put("price", "1000");
        close.put("orderQty", "0.1");
        close.put("reduceOnly", true);
        close.put("closeOnTrigger", true);
        // The callback cannot assign a captured local, so it stores the error in this one-element
        // array.
        DravadexException[] error = new DravadexException[1];
        ContractTradeApi.getInstance().closePosition(close, "close_tab", new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onError(DravadexException e) {
                error[0] = e;
            }
        });
        // The test polls until onError has stored an exception. If onSuccess fires instead, the
        // slot stays null and the wait runs into the timeout.
        Perp.await(() -> error[0] != null);
        assertEquals(2054, error[0].errorCode);
        // The message is also the assertion's text, so a failure shows what the server returned.
        assertTrue(error[0].errorMsg, error[0].errorMsg.contains("higher than the liquidation price"));
    }
}
