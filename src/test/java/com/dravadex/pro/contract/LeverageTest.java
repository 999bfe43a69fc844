package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class LeverageTest {

    /** The leverage row's dialog sets hedge-mode long and short leverage and isolated margin. */
    @Test(timeout = 120000)
    public void setLeverageAndIsolatedMargin() {
        State.User user = Perp.logIn(5000);
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        Perp.click(page.leverageRow);
        Dialog dialog = Perp.dialog();
        Perp.click(dialog.findViewById(ResourceIds.isolated_mode_tab));
        ((TextView) dialog.findViewById(ResourceIds.long_leverage_input)).setText("5");
        ((TextView) dialog.findViewById(ResourceIds.short_leverage_input)).setText("8");
        Perp.click(dialog.findViewById(ResourceIds.confirm_button));
        Perp.confirmDialog("Confirm");

        Perp.await(() -> Perp.slot(user, "BTCUSDT", "Short").leverage == 8);
        assertEquals(5, Perp.slot(user, "BTCUSDT", "Long").leverage, 0);
        assertEquals("Isolated", Perp.slot(user, "BTCUSDT", "Long").marginMode);
        Perp.await(() -> page.leverageText.getText().toString().equals("5.00x"));
    }

    /**
     * The leverage dialog's max position is the risk limit of the tier that the leverage falls in:
     * 5x lies in the 20% tier, which may hold the highest limit.
     */
    @Test(timeout = 120000)
    public void maxPositionOfALeverageIsItsTiersLimit() {
        Perp.configLoaded();
        assertEquals(20_000_000, MarketInfoCache.getInstance().findRiskLimit("BTCUSDT", 5).limit);
    }
}
