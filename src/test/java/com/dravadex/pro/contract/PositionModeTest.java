/*
 * Switches BTCUSDT from hedge to one-way mode through the trade page's mode dialog and checks the
 * result on the server, in the app's account data and on the page's label, in that order.
 */
package com.dravadex.pro.contract;

import android.app.Dialog;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PositionModeTest {

    /** The mode chip's dialog switches the symbol from hedge to one-way mode. */
    @Test(timeout = 120000)
    public void switchToOneWay() {
        State.User user = Perp.logIn(5000);
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        // The switch is checked from hedge mode, so the page must show it first.
        Perp.await(() -> page.modeText.getText().toString().equals("Hedge"));
        Perp.click(page.positionModeView);
        Dialog dialog = Perp.dialog();
        // The first option is one-way.
        Perp.click(dialog.findViewById(ResourceIds.first_option_layout));
        Perp.click(dialog.findViewById(ResourceIds.confirm_button));

        Perp.await(() -> "OneWay".equals(Perp.account(user).settings.get("BTCUSDT").posMode));
        Perp.await(() -> FundService.getInstance().isOneWayMode("BTCUSDT"));
        Perp.await(() -> page.modeText.getText().toString().equals("One-Way"));
    }
}
