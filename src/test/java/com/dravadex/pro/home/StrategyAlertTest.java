/*
 * Exercises the alert screen's flash-crash and funding-rate alerts against the stub server's
 * per-user alert lists. open loads a symbol's market and builds the screen for it. pick taps a
 * picker-sheet row found by its text. setThenSwitchOff takes one alert from set to off, waiting
 * each time on both the stub list and what the screen shows.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.home.alert.AlertActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import org.json.JSONObject;

/** Flash-crash and funding-rate alerts: a threshold picked from the sheet, then switched off. */
@RunWith(RobolectricTestRunner.class)
public class StrategyAlertTest {

    /**
     * Loads the symbol's market before building the activity, and passes isSpot as false along
     * with the symbol in the intent.
     */
    private static AlertActivity open(String symbol) {
        Home.market(symbol);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)
                .putExtra("symbol", symbol).putExtra("isSpot", false);
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    /** Taps the sheet's row with this text. */
    private static void pick(ItemPickerSheet sheet, String text) {
        RecyclerView list = sheet.findViewById(ResourceIds.recyclerView);
        // The list is measured and laid out at a fixed 1080 by 1920 size so the RecyclerView binds
        // its rows. Without a layout pass, findViewHolderForAdapterPosition would find no holder
        // to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Matches against the sheet's item list rather than the views, so the found index is the
        // adapter position to click.
        for (int i = 0; i < sheet.items.size(); i++) {
            if (text.equals(sheet.items.get(i).text)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the sheet");
    }

    /**
     * Tapping the add icon opens a sheet, and picking 2% creates the alert. Tapping the value view
     * then reopens the same sheet, where the off option removes the alert. The funding flag
     * chooses which of the activity's two sheets is used.
     */
    private static void setThenSwitchOff(AlertActivity activity, View add, View value, List<JSONObject> alerts,
                                         boolean funding) {
        Home.click(add);
        pick(funding ? activity.fundingDialog : activity.spikeDialog, "2%");
        // The value view is cast to TextView because the helper takes it as a plain View.
        Home.await(() -> alerts.size() == 1 && "2%".equals(((android.widget.TextView) value).getText().toString()));
        // The stub stores the 2% pick as the fraction 0.02 in the alert's amplitude field.
        assertEquals("0.02", alerts.get(0).optString("amplitude"));

        Home.click(value);
        pick(funding ? activity.fundingDialog : activity.spikeDialog, activity.getString(ResourceIds2.alert_option_off));
        // The add icon showing again is how the screen reflects that the alert is gone.
        Home.await(() -> alerts.isEmpty() && add.getVisibility() == View.VISIBLE);
    }

    @Test(timeout = 120000)
    public void flashCrashAlertIsSetAndSwitchedOff() {
        stub.HomeRoutes.UserHome home = Home.of(Home.logIn());
        AlertActivity activity = open("BTCUSDT");
        setThenSwitchOff(activity, activity.spikeIcon, activity.spikeAmountView, home.spikeAlerts, false);
    }

    @Test(timeout = 120000)
    public void fundingRateAlertIsSetAndSwitchedOff() {
        stub.HomeRoutes.UserHome home = Home.of(Home.logIn());
        AlertActivity activity = open("ETHUSDT");
        setThenSwitchOff(activity, activity.fundingIcon, activity.fundingAmountView, home.fundingAlerts, true);
    }

    /** Each sheet keeps its own last pick: the spike's 2% does not stop a funding 2%. */
    @Test(timeout = 120000)
    public void samePercentInBothSheetsSetsBothAlerts() {
        stub.HomeRoutes.UserHome home = Home.of(Home.logIn());
        AlertActivity activity = open("BTCUSDT");
        Home.click(activity.spikeIcon);
        pick(activity.spikeDialog, "2%");
        // The spike alert must exist before the funding sheet is used, so the second pick runs
        // after a first 2% has already been chosen.
        Home.await(() -> home.spikeAlerts.size() == 1);
        Home.click(activity.fundingIcon);
        pick(activity.fundingDialog, "2%");
        Home.await(() -> home.fundingAlerts.size() == 1);
        assertEquals("0.02", home.fundingAlerts.get(0).optString("amplitude"));
    }
}
