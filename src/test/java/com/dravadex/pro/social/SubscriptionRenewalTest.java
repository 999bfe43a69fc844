/*
 * Walks one paid subscription through resume, close and re-subscribe at a raised price. The
 * channel and a paused subscription are written straight into the server state. The test then
 * drives the profile's subscribe button and the sheets it opens, and after each step it waits on
 * the server's subscription fields. The steps must run in this order, since each starts from the
 * state the previous one left.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.social2.SubscriptionDialog;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionRenewalTest {

    @Test(timeout = 120000)
    public void pausedRenewalIsResumedClosedAndChangedToTheNewPrice() throws Exception {
        String name = SocialTesting.nick("Desk");
        State.User creator = SocialTesting.user(name);
        State.User user = SocialTesting.login(SocialTesting.nick("member"), "USDT", 100);
        SocialRoutes.Channel channel;
        SocialRoutes.Subscription sub;
        synchronized (SocialTesting.state()) {
            channel = SocialTesting.social().openChannel(creator, "Desk channel");
            channel.subscribeType = "RalviRa";
            // The channel charges 10 a month; the test later raises this amount to 12.5.
            channel.amount = 10;
            channel.paymentInterval = "PerMonth";
            sub = SocialTesting.social().subscribe(user, channel, "USDT");
            sub.pauseAutoRenewal = true;
            // The pause ends 30 days (30 × 86,400,000 ms) after the next charge date, so renewal
            // is still paused when the screen opens.
            sub.pauseEndDate = sub.nextChargeDate + 30L * 86_400_000L;
        }
        SocialProfileActivity profile = CreatorProfileTest.open(name);
        // subscriptionModel stays null until the profile's subscription data has loaded; tapping
        // earlier would open the wrong sheet.
        await(() -> profile.subscriptionModel != null);

        // resume: the sheet's main button while renewal is paused
        profile.headerView.subscribeButton.performClick();
        SocialTesting.dialog(SubscriptionDialog.class).primaryButton.performClick();
        // Reads the server's own subscription object, so this proves the resume request reached
        // it.
        await(() -> !sub.pauseAutoRenewal);

        // close: cancel the renewal and confirm
        await(() -> !profile.subscriptionModel.getCurrentSubscription().isPauseAutoRenewal());
        profile.headerView.subscribeButton.performClick();
        SocialTesting.dialog(SubscriptionDialog.class).secondaryButton.performClick();
        // the confirm button takes taps only after its debounce time
        SocialTesting.pass(400);
        profile.cancelDialog.confirmView.performClick();
        await(() -> !sub.autoRenewal);

        // change: the creator raises the price; the next visit offers the new terms, in USDT
        synchronized (SocialTesting.state()) {
            // The price rises only after renewal is closed, so the next visit has to offer new
            // terms.
            channel.amount = 12.5;
        }
        SocialProfileActivity again = CreatorProfileTest.open(name);
        // The renewed offer shows the new price in USDT, the currency the subscription settled in.
        await(() -> again.resumeDialog != null
                && "\u2248 12.5 USDT".equals(again.resumeDialog.payAmountText.getText().toString()));
        again.resumeDialog.actionButton.performClick();
        await(() -> sub.autoRenewal);
        // The server re-subscribed at the new amount, not the old 10.
        assertEquals(12.5, sub.amount, 1e-9);
        assertEquals("USDT", sub.settleCurrency);
    }
}
