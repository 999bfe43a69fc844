/*
 * Checks two separate rules. The system message list fills a known template from a message's
 * parameters and leaves a message of unknown type out. A Verify tap on a finished verification
 * level answers with a toast and launches no SDK.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stub.StubServer.obj;

import android.text.Html;

import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.setting.kyc.IdentityVerificationFragment;
import com.dravadex.pro.ui.sidebar.notification.NotificationTabActivity;
import com.ixrevan.sns.core.SNSMobileSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.message.MessageListFragment;
import resources.StringRes;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class MiscRulesTest {

    @Test(timeout = 120000)
    public void messagesFillTheirTemplateAndUnknownTypesAreLeftOut() {
        State.User user = SocialTesting.login(SocialTesting.nick("warned"));
        synchronized (SocialTesting.state()) {
            // Both messages are written under the stub state's lock. Only SocialWarning has a
            // template, and NoSuchTemplate gets no parameters at all.
            MiscRoutes.notify(SocialTesting.state(), user, "System", "SocialWarning", obj("channelName", "Desk", "warnMessage", "Calm down"));
            MiscRoutes.notify(SocialTesting.state(), user, "System", "NoSuchTemplate", obj());
        }
        // The template sync is awaited before the screen is built, so the list is filled once
        // templates are in place.
        NotificationsTest.templatesLoaded();
        NotificationTabActivity activity = Robolectric.buildActivity(NotificationTabActivity.class).setup().get();
        await(() -> activity.tabLayout.getTabCount() == 3);
        activity.tabLayout.getTabAt(2).select();
        MessageListFragment system = NotificationsTest.page(activity, "System");
        await(() -> system.messages.size() == 2);
        // Title and content are HTML, so they are compared as plain text; "Desk" and "Calm down"
        // come from the notify parameters.
        assertEquals("Warning from Desk", Html.fromHtml(system.messages.get(0).getTitle()).toString());
        assertEquals("Calm down", Html.fromHtml(system.messages.get(0).getContent()).toString());
        // The second of the two entries is Welcome aboard rather than the NoSuchTemplate message,
        // which shows the unknown type was left out.
        assertEquals("Welcome aboard", system.messages.get(1).getTitle());
    }

    @Test(timeout = 120000)
    public void finishedVerificationAsksForNoToken() {
        IdentityVerificationFragment kyc = KycTest.open("L1", "PROCESSED", "L2", "FINAL");
        await(() -> "FINAL".equals(kyc.l2Status));
        SNSMobileSDK.lastLaunched = null;
        kyc.l2ActionButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.verificationFinal), SocialTesting.toast());
        // After the toast, time is passed so that any late launch would happen before lastLaunched
        // is checked to still be null.
        SocialTesting.pass(1000);
        assertNull(SNSMobileSDK.lastLaunched);
    }
}
