package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.market.MarketListManager;

@RunWith(RobolectricTestRunner.class)
public class FundingRateTest {

    /** The funding row opens the funding info: interval, the rate's limits and the current rate. */
    @Test(timeout = 120000)
    public void fundingRowShowsTheRate() {
        Perp.logIn(5000);
        FutureTradePage page = Perp.futures(Perp.openFutures(0)).usdtPage;
        // The ticker's rate moves every second: read it just before and after the dialog opens.
        double before = MarketListManager.getInstance().getContractItem("BTCUSDT").lastFundingRate;
        page.fundingRow.performClick();
        double after = MarketListManager.getInstance().getContractItem("BTCUSDT").lastFundingRate;
        Perp.await(() -> page.fundingDialog != null && page.fundingDialog.isShowing());

        assertEquals("0.3750% / -0.3750%", page.fundingDialog.rateRangeText.getText().toString());
        String text = page.fundingDialog.currentRateText.getText().toString();
        double shown = Double.parseDouble(text.substring(0, text.length() - 1)) / 100;
        assertEquals(true, Math.abs(shown - before) < 1e-6 || Math.abs(shown - after) < 1e-6);
        assertEquals(true, page.fundingDialog.intervalText.getText().toString().contains("8"));
    }
}
