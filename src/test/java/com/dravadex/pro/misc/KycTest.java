/*
 * Tests the identity verification screen against the stub server's KYC records. open logs in a
 * fresh user and seeds that user's records from level and status pairs. It then follows the app's
 * settings_verification route from a VipListActivity and builds the SettingActivity that route
 * starts, to reach the verification fragment. The tests check how statuses set the level texts and
 * buttons. They also check that the Verify buttons launch the SDK stub with a token the stub
 * server issued for the logged-in user, and that a renewed token replaces one that expires.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.StubServer.obj;

import android.content.Intent;
import android.view.View;

import java.util.concurrent.FutureTask;

import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.kyc.IdentityVerificationFragment;
import com.dravadex.pro.ui.sidebar.vip._v4.VipListActivity;
import com.ixrevan.sns.core.SNSMobileSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.navigation.UrlRouter;
import app.settings.SettingTabFragment;
import resources.StringRes;
import stub.ShellRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class KycTest {

    /**
     * Levels come as pairs, level then status. For example, open("L1", "PROCESSED", "L2", "INIT")
     * adds two records. The i + 1 < levels.length bound skips a trailing unpaired value, and no
     * arguments seeds no records.
     */
    static IdentityVerificationFragment open(String... levels) {
        State.User user = SocialTesting.login(SocialTesting.nick("kyc"));
        // Seeding holds the stub state's lock, as every write to that state in these tests does.
        synchronized (SocialTesting.state()) {
            for (int i = 0; i + 1 < levels.length; i += 2) {
                SocialTesting.state().part(ShellRoutes.Kyc.class, ShellRoutes.Kyc::new).of(user).add(obj("level", levels[i], "status", levels[i + 1]));
            }
        }
        // the route the app's links use for verification, followed from a screen
        VipListActivity screen = Robolectric.buildActivity(VipListActivity.class).setup().get();
        UrlRouter.routePath(screen, "settings_verification", "", null);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The route must start SettingActivity on tab index 3. The -1 default makes a missing
        // extra fail this check.
        assertEquals(3, intent.getIntExtra(SettingTabFragment.KEY_INDEX, -1));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Takes the first fragment in the activity's manager as the settings tab fragment and
        // returns its identity verification child.
        return ((SettingTabFragment) activity.getSupportFragmentManager().getFragments().get(0)).identityFragment;
    }

    @Test(timeout = 120000)
    public void verificationReadsTheLevelsAndLaunchesTheSdkWithTheServersToken() {
        IdentityVerificationFragment kyc = open("L1", "PROCESSED", "L2", "INIT");
        await(() -> "INIT".equals(kyc.l2Status));
        // With level 1 processed, the level 1 daily limit text must start with "20,000".
        assertTrue(kyc.l1DailyLimitText.getText().toString().startsWith("20,000"));

        // Cleared first, so the wait below can only see a launch caused by this click.
        SNSMobileSDK.lastLaunched = null;
        kyc.l2ActionButton.performClick();
        await(() -> SNSMobileSDK.lastLaunched != null);
        // The expected prefix is built from the id of the stub user that the current session token
        // maps to; level 2 uses the base variant.
        String userId = String.valueOf(SocialTesting.state().userForToken(alert.UserManagerProvider.getInstance().getToken()).id);
        assertTrue(SNSMobileSDK.lastLaunched.accessToken.startsWith("kyc-" + userId + "-base-"));
    }

    /** A new account has reached level 1; levels 2 and 3 are not started, each with its Verify button. */
    @Test(timeout = 120000)
    public void aNewAccountIsAtLevel1WithLevels2And3ToVerify() {
        IdentityVerificationFragment kyc = open();
        await(() -> "INIT".equals(kyc.l2Status) && "INIT".equals(kyc.l3Status));
        assertEquals(1, kyc.progressRing.progress);
        assertEquals(kyc.getContext().getString(StringRes.summaryLevel1), kyc.summaryText.getText().toString());
        assertEquals(View.VISIBLE, kyc.l2ActionButton.getVisibility());
        assertTrue(kyc.l2ActionButton.isEnabled());
        assertEquals(View.VISIBLE, kyc.l3ActionButton.getVisibility());
        assertEquals(View.GONE, kyc.l3PendingLayout.getVisibility());
    }

    /** Level 2 verified unlocks level 3, even when the server lists the L3 record before the L2 one. */
    @Test(timeout = 120000)
    public void level3OpensOnceLevel2IsVerifiedWhateverTheRecordOrder() {
        IdentityVerificationFragment kyc = open("L1", "PROCESSED", "L3", "INIT", "L2", "PROCESSED");
        await(() -> "PROCESSED".equals(kyc.l2Status) && "INIT".equals(kyc.l3Status));
        assertTrue(kyc.l3ActionButton.isEnabled());

        SNSMobileSDK.lastLaunched = null;
        kyc.l3ActionButton.performClick();
        await(() -> SNSMobileSDK.lastLaunched != null);
        // Level 3 launches with a standard-variant token, where level 2 gets a base one.
        assertTrue(SNSMobileSDK.lastLaunched.accessToken.contains("-standard-"));
    }

    /** A token that runs out during verification is replaced by a new one from the server for the same level. */
    @Test(timeout = 120000)
    public void anExpiredTokenIsReplacedByANewOneFromTheServer() throws Exception {
        IdentityVerificationFragment kyc = open("L1", "PROCESSED", "L2", "INIT");
        await(() -> "INIT".equals(kyc.l2Status));
        SNSMobileSDK.lastLaunched = null;
        kyc.l2ActionButton.performClick();
        await(() -> SNSMobileSDK.lastLaunched != null);
        SNSMobileSDK sdk = SNSMobileSDK.lastLaunched;

        // The SDK asks for the new token on a thread of its own.
        FutureTask<String> renewal = new FutureTask<>(sdk.tokenExpirationHandler::onTokenExpired);
        new Thread(renewal).start();
        await(renewal::isDone);
        String userId = String.valueOf(SocialTesting.state().userForToken(alert.UserManagerProvider.getInstance().getToken()).id);
        assertTrue(renewal.get().startsWith("kyc-" + userId + "-base-"));
        // The renewed token keeps the same base prefix but must differ from the token the SDK was
        // first launched with.
        assertNotEquals(sdk.accessToken, renewal.get());
    }
}
