/*
 * Opens the risk-limit screen for ETHUSDT once the product config is loaded and waits for three
 * rows. Each holder's range, max leverage, maintenance rate and maintenance amount are joined with
 * " | " and compared per tier. For example, the second tier reads 1.00M - 5.00M at 50.00x with 1%
 * maintenance and 5.00K amount.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dravadex.pro.ui.main.contract.page.RiskLimitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class RiskLimitTest {

    /** The symbol's tiers from the product config: range, max leverage, maintenance rate and amount. */
    @Test(timeout = 120000)
    public void listsTheSymbolsTiers() {
        // The tiers come from the product config, so it must be loaded before the screen opens.
        Perp.configLoaded();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RiskLimitActivity.class);
        intent.putExtra(ExtraKeys.symbol, "ETHUSDT");
        RiskLimitActivity activity = Robolectric.buildActivity(RiskLimitActivity.class, intent).setup().get();
        // Three laid-out children mean each tier has a bound holder, so
        // findViewHolderForAdapterPosition returns non-null for 0 to 2.
        Perp.await(() -> activity.recyclerView.getChildCount() == 3);

        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) {
            RiskLimitActivity.RiskLimitHolder row =
                    (RiskLimitActivity.RiskLimitHolder) activity.recyclerView.findViewHolderForAdapterPosition(i);
            rows[i] = row.rangeView.getText() + " | " + row.leverageView.getText() + " | "
                    + row.maintMarginRateView.getText() + " | " + row.maintAmountView.getText();
        }
        assertEquals("0 - 1.00M | 100.00x | 0.5% | 0.00", rows[0]);
        assertEquals("1.00M - 5.00M | 50.00x | 1% | 5.00K", rows[1]);
        assertEquals("5.00M - 20.00M | 20.00x | 2.5% | 80.00K", rows[2]);
    }
}
