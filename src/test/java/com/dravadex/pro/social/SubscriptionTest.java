/*
 * Subscribes to the seeded paid channel from its profile screen and checks the wallet on the
 * server. With 50 USDT the payment goes through, then renewal is paused from the subscription
 * sheet. With 5 USDT the server refuses, the app shows that refusal and nothing changes. The two
 * helpers read the server state directly rather than the app's view of it.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.social2.SubscribeConfirmDialog;
import errors.ErrorCodes;
import app.social2.SubscriptionDialog;
import stub.SocialRoutes;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** The seeded paid channel: 9.9 USD a month. */
    static final String CREATOR = "AlphaTrader";

    /**
     * Scans every subscription and returns the first belonging to the user, on any channel, or
     * null if there is none.
     */
    static SocialRoutes.Subscription subscription(State.User user) {
        for (SocialRoutes.Subscription s : SocialTesting.social().subscriptions.values()) {
            if (s.userId == user.id) {
                return s;
            }
        }
        return null;
    }

    /**
     * The total of the user's spot USDT balance in the server's wallet records.
     */
    static double usdt(State.User user) {
        return WalletRoutes.Balances.of(SocialTesting.state()).of(user, WalletRoutes.Balances.SPOT, "USDT").total;
    }

    @Test(timeout = 120000)
    public void paidSubscriptionChargesTheWalletAndRenewalCanBePaused() {
        State.User user = SocialTesting.login(SocialTesting.nick("payer"), "USDT", 50);
        SocialProfileActivity profile = CreatorProfileTest.open(CREATOR);
        await(() -> profile.subscriptionModel != null);

        profile.headerView.subscribeButton.performClick();
        SubscribeConfirmDialog confirm = SocialTesting.dialog(SubscribeConfirmDialog.class);
        // The settle currency is filled in after the dialog opens; checking the text before that
        // could see an empty amount.
        await(() -> "USDT".equals(confirm.settleCurrency));
        assertEquals("\u2248 9.9 USDT", confirm.settleText.getText().toString());
        confirm.confirmButton.performClick();
        await(() -> subscription(user) != null);
        // 50 − 9.9 = 40.1; the tolerance absorbs double rounding.
        assertEquals(40.1, usdt(user), 1e-9);
        assertTrue(subscription(user).autoRenewal);

        // Once subscribed, the same button opens the subscription sheet instead of the confirm
        // dialog.
        await(() -> profile.subscriptionModel.isSubscribed());
        profile.headerView.subscribeButton.performClick();
        // While renewal runs, the primary button pauses it.
        SocialTesting.dialog(SubscriptionDialog.class).primaryButton.performClick();
        await(() -> subscription(user).pauseAutoRenewal);
    }

    @Test(timeout = 120000)
    public void paymentBeyondTheBalanceIsRefused() {
        // 5 USDT is below the 9.9 price, so the charge must fail.
        State.User user = SocialTesting.login(SocialTesting.nick("broke"), "USDT", 5);
        SocialProfileActivity profile = CreatorProfileTest.open(CREATOR);
        await(() -> profile.subscriptionModel != null);
        profile.headerView.subscribeButton.performClick();
        SubscribeConfirmDialog confirm = SocialTesting.dialog(SubscribeConfirmDialog.class);
        await(() -> "USDT".equals(confirm.settleCurrency));
        confirm.confirmButton.performClick();
        // The loading dialog is cleared when the request has finished, so the toast is already
        // shown.
        await(() -> profile.loadingDialog == null);
        // the server's refusal, in the app's words for its code
        assertEquals(ErrorCodes.getErrorMessage(WalletRoutes.INSUFFICIENT_BALANCE), SocialTesting.toast());
        assertNull(subscription(user));
        // The refused charge leaves the balance at exactly 5.
        assertEquals(5, usdt(user), 1e-9);
    }
}
