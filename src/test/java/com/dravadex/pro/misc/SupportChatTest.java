/*
 * Checks that opening help from a VIP screen signs the Zendesk chat in with a JWT user once the
 * app is logged in; chatUser() reads Zendesk's current user through its callback.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;

import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.vip._v4.VipListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.navigation.UrlRouter;
import zendesk.android.Zendesk;
import zendesk.android.ZendeskAuthenticationType;
import zendesk.android.ZendeskUser;

@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {

    static ZendeskUser chatUser() {
        // The callback result is held in a reference; if the callback hasn't run yet the method
        // returns null, and await simply polls again.
        AtomicReference<ZendeskUser> user = new AtomicReference<>();
        Zendesk.getInstance().getCurrentUser(user::set);
        return user.get();
    }

    @Test(timeout = 120000)
    public void helpSignsTheChatInWithTheServersToken() {
        SocialTesting.login(SocialTesting.nick("helpme"));
        VipListActivity screen = Robolectric.buildActivity(VipListActivity.class).setup().get();
        UrlRouter.openHelp(screen);
        await(() -> chatUser() != null && chatUser().getAuthenticationType() == ZendeskAuthenticationType.Jwt);
    }
}
