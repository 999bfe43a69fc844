/*
 * The test opens the Spot tab's settings, picks the first row to start the preferences screen and
 * turns the place-order confirmation off. It then sends a market buy and checks that the server
 * gets it while no ActionDialog was ever shown.
 */
package com.dravadex.pro.spot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.spot.page.BraviBexPreferenceActivity;
import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import dialog.ActionDialog;
import settings.TradeConfirmSettings;
import stub.State;

/** The Spot tab's preferences: with the order confirmation turned off, an order goes out without a dialog. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test(timeout = 120000)
    public void orderConfirmationCanBeTurnedOff() {
        State.User user = Spot.logIn("USDT", 10000);
        MainTabActivity tab = Spot.openSpot();
        tab.findViewById(R.id.settings_btn).performClick();
        // The first row of the settings picker must start BraviBexPreferenceActivity; the started
        // intent is then built into a live activity.
        Spot.pick(0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BraviBexPreferenceActivity.class.getName(), next.getComponent().getClassName());
        BraviBexPreferenceActivity prefs = Robolectric.buildActivity(BraviBexPreferenceActivity.class, next).setup().get();
        assertTrue(TradeConfirmSettings.getInstance().isPlaceOrderConfirm());
        prefs.placeOrderToggle.performClick();
        try {
            assertFalse(TradeConfirmSettings.getInstance().isPlaceOrderConfirm());
            SpotCreateOrderView form = Spot.form(tab);
            Spot.await(() -> form.balance == 10000);
            Spot.orderType(form, 0);
            Spot.type(form.quantityEdit, "0.01");
            // Taps the button directly rather than through Spot.submit, which would confirm a
            // dialog; the order reaching the server then shows none was needed.
            form.findViewById(R.id.btn_action).performClick();
            Spot.await(() -> Spot.account(user).orders.size() == 1);
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertFalse(shown instanceof ActionDialog);
            }
        } finally {
            // The setting lives in a singleton, so it is turned back on even when an assertion
            // fails, leaving later tests the confirmation they expect.
            prefs.placeOrderToggle.performClick();
        }
    }
}
