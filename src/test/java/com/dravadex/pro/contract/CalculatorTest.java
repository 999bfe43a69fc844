package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravadex.pro.ui.main.contract.module.calculator.CalculatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.page.PageAdapter;
import app.trade.ui.MultiEntryPanel;
import app.trade.ui.ProfitLossView;
import app.trade.ui.TriggerOrderView;
import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** The calculator of BTCUSDT, as the futures screen opens it. */
    private static CalculatorActivity openCalculator() {
        Perp.configLoaded();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class);
        intent.putExtra(ExtraKeys.symbol, "BTCUSDT");
        return Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
    }

    /** The PnL tab: margin, PnL, PnL % and return of 0.5 BTC at 10x from 60,000 to 66,000. */
    @Test(timeout = 120000)
    public void profitAndLossOfALongAndAShort() {
        CalculatorActivity activity = openCalculator();
        ProfitLossView form = (ProfitLossView) ((PageAdapter<?>) activity.viewPager.getAdapter()).pages.get(0);

        form.amountInput.setText("10");
        form.totalInput.setText("0.5");
        form.entryPriceInput.getEditText().setText("60000");
        form.exitPriceInput.getEditText().setText("66000");
        form.submitButton.performClick();

        assertEquals("3,000.00 USDT", form.amountText.getText().toString());
        assertEquals("3,000.00 USDT", form.changeText.getText().toString());
        assertEquals("10.00 %", form.percentText.getText().toString());
        assertEquals("100.00 %", form.roiText.getText().toString());

        // The same move is a loss for a short.
        form.shortButton.performClick();
        assertEquals("-3,000.00 USDT", form.changeText.getText().toString());
        assertEquals("-100.00 %", form.roiText.getText().toString());
    }

    /** The trigger tab: where a long of 0.5 BTC from 60,000 with 3,000 USDT of margin is used up. */
    @Test(timeout = 120000)
    public void calculatedPriceOfALong() {
        CalculatorActivity activity = openCalculator();
        activity.viewPager.setCurrentItem(2);
        TriggerOrderView form = (TriggerOrderView) ((PageAdapter<?>) activity.viewPager.getAdapter()).pages.get(2);

        // The second toggle shows the margin input that the price is computed from.
        form.shortButton2.performClick();
        form.amountInput.setText("10");
        form.totalInput.setText("0.5");
        form.limitPriceInput.getEditText().setText("60000");
        form.triggerInput.setText("3000");
        form.submitButton.performClick();

        assertEquals("54,332.6 USDT", form.totalText.getText().toString());
    }

    /**
     * The average-price tab: a row view reused for an entered row (as on scrolling back to it)
     * shows that row's entry, and the entry still counts in the average.
     */
    @Test(timeout = 120000)
    public void averagePriceRowBoundAgain() {
        CalculatorActivity activity = openCalculator();
        activity.viewPager.setCurrentItem(3);
        MultiEntryPanel form = (MultiEntryPanel) ((PageAdapter<?>) activity.viewPager.getAdapter()).pages.get(3);
        form.addButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MultiEntryPanel.EntryViewHolder first = (MultiEntryPanel.EntryViewHolder) form.entryList.findViewHolderForAdapterPosition(0);
        MultiEntryPanel.EntryViewHolder second = (MultiEntryPanel.EntryViewHolder) form.entryList.findViewHolderForAdapterPosition(1);
        first.priceInput.setText("60000");
        first.amountInput.setText("1");
        second.priceInput.setText("30000");
        second.amountInput.setText("1");

        form.entryAdapter.bindViewHolder(second, 0);
        assertEquals("60000", second.priceInput.getText().toString());
        assertEquals("1", second.amountInput.getText().toString());
        form.submitButton.performClick();
        assertEquals("45,000 USDT", form.totalView.getText().toString());
    }
}
