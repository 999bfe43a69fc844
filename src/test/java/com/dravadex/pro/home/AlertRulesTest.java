/*
 * Covers price-alert rules in three tests. A rate alert submitted with no rate shows the required
 * toast. Thirty taps on increase stop at 25%, giving a target of the last price times 1.25, and
 * the submit stores amplitude 0.25 at that price. A seekbar measured 200 px wide reports 25 for a
 * tap at x = 50. A price of 999 above the pair's maximum is refused, and the server's message
 * shows as a toast while nothing is stored.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;
import com.dravadex.pro.ui.main.home.alert.AlertSettingActivity;
import com.dravadex.pro.view.AlertSeekbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import resources.Strings;
import stub.HomeRoutes;
import stub.StubServer;

/** Alert validation: a rate is required and capped at 25%; a price the server refuses shows why. */
@RunWith(RobolectricTestRunner.class)
public class AlertRulesTest {

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Toasts here carry an LSnackbarLayout view; an empty string when there is no toast lets
        // await conditions compare without a null check.
        return toast == null ? "" : ((LSnackbarLayout) toast.getView()).messageView.getText().toString();
    }

    @Test(timeout = 120000)
    public void rateIsRequiredAndCappedAtTwentyFivePercent() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        AlertSettingActivity activity = Home.alertSettings("sETHUSDT", true);
        Home.click(activity.rateTab);
        Home.click(activity.submitButton);
        assertEquals(activity.getString(Strings.alert_rate_required), toast());

        // Thirty taps go past the cap, so ending at 25 shows the rate is clamped.
        for (int i = 0; i < 30; i++) {
            activity.increaseIcon.performClick();
        }
        assertEquals(25, activity.ratePercent, 0);
        // Grouping commas are stripped before parsing, so "3,000.50" becomes 3000.5.
        double target = Double.parseDouble(activity.targetPriceText.replace(",", ""));
        // Allows 0.1% of the last price for rounding in the shown target.
        assertEquals(activity.lastPrice * 1.25, target, activity.lastPrice * 0.001);

        Home.click(activity.submitButton);
        Home.await(() -> home.priceAlerts.size() == 1);
        assertEquals(0.25, home.priceAlerts.get(0).optDouble("amplitude"), 1e-9);
        // The target follows the live price, which may move between the read above and the submit.
        assertEquals(target, home.priceAlerts.get(0).optDouble("price"), target * 0.001);
    }

    /** A tap on the alert seekbar hands the tapped percentage to its listener. */
    @Test(timeout = 120000)
    public void seekbarTapReportsTheTappedPercent() {
        AlertSeekbar bar = new AlertSeekbar(RuntimeEnvironment.getApplication());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(bar);
        // Exactly 200 px wide with free height; a tap at x = 50 is a quarter of the width, 25%.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // -1 marks that the callback was never called.
        int[] reported = {-1};
        bar.setCallback(value -> reported[0] = value);
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 0, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 0, 0));
        assertEquals(25, reported[0]);
    }

    @Test(timeout = 120000)
    public void priceTheServerRefusesShowsItsMessage() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        AlertSettingActivity activity = Home.alertSettings("XRPUSDT", false);
        double max = Home.state().market.pair("XRPUSDT").maxPrice;
        activity.inputView.setTextValue(999);
        Home.click(activity.submitButton);
        // An integral maximum is written without decimals, so 5.0 becomes "5", and the expected
        // text is built through the same exception factory the app uses.
        String expected = DravadexException.create(StubServer.BAD_PARAM, "price above " + (max == (long) max ? String.valueOf((long) max) : String.valueOf(max))).errorMsg;
        Home.await(() -> expected.equals(toast()));
        assertTrue(home.priceAlerts.isEmpty());
    }
}
