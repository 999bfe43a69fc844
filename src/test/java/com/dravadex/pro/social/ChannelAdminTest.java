/*
 * Robolectric tests of channel administration reached from the creator settings tab, using
 * CreatorSettingsTest's creatorTab and tap helpers. One test makes a free subscriber a moderator
 * through the moderator list's role popup, then seeds a mute and lifts it from the mute list,
 * checking the stub channel's maps each time. The other seeds a paid subscription and reads the
 * monetisation page's locked balance and subscriber count.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stub.StubServer.obj;

import com.dravadex.pro.ui.setting.creator.CreatorTabFragment;
import com.dravadex.pro.ui.setting.creator.monetisation.MonetisationInfoView;
import com.dravadex.pro.ui.setting.creator.monetisation.MonetizationActivity;
import com.dravadex.pro.ui.setting.creator.page.ModeratorListActivity;
import com.dravadex.pro.ui.setting.creator.page.MuteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.SocialRoutes;
import stub.State;
import stub.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdminTest {

    @Test(timeout = 120000)
    public void subscriberBecomesModeratorAndMutedUserIsUnmuted() throws Exception {
        State.User me = SocialTesting.login(SocialTesting.nick("admin"));
        State.User fan = SocialTesting.user(SocialTesting.nick("member"));
        SocialRoutes.Channel channel;
        synchronized (SocialTesting.state()) {
            channel = SocialTesting.social().openChannel(me, "Members");
            // A free channel lets the fan subscribe with an empty currency.
            channel.subscribeType = "Free";
            SocialTesting.social().subscribe(fan, channel, "");
        }
        CreatorTabFragment tab = CreatorSettingsTest.creatorTab();
        // The entries are tapped only after the tab has loaded its channel model.
        await(() -> tab.channelModel != null);
        ModeratorListActivity list = CreatorSettingsTest.tap(tab.moderatorListView, ModeratorListActivity.class);
        // The list is polled until it exists and holds just the one subscriber.
        await(() -> list.users != null && list.users.size() == 1);
        assertTrue("the subscriber's row shows below the header", SocialTesting.shown(list.recyclerView, 1));
        SocialTesting.pass(400); // past the buttons' double-tap guard
        ((ModeratorListActivity.ModeratorViewHolder) SocialTesting.holder(list.recyclerView, 1)).moreButton.performClick();
        // The role popup's first item is expected to grant the moderator role, which the channel's
        // moderators map confirms.
        list.rolePopup.performItemClick(0);
        await(() -> channel.moderators.containsKey(fan.id));

        synchronized (SocialTesting.state()) {
            channel.moderators.clear();
            long now = System.currentTimeMillis();
            // The mute starts now and ends 86,400,000 ms later, so it lasts one day.
            channel.mutes.put(fan.id, obj("mutedDate", now, "mutedEndDate", now + 86_400_000L));
        }
        MuteListActivity mutes = CreatorSettingsTest.tap(tab.muteListView, MuteListActivity.class);
        await(() -> mutes.items != null && mutes.items.size() == 1);
        assertTrue("the muted user's row shows below the header", SocialTesting.shown(mutes.recyclerView, 1));
        SocialTesting.pass(400);
        ((MuteListActivity.MuteItemHolder) SocialTesting.holder(mutes.recyclerView, 1)).unmuteButton.performClick();
        await(() -> channel.mutes.isEmpty());
    }

    @Test(timeout = 120000)
    public void earningsShowWhatSubscribersPaid() throws Exception {
        State.User me = SocialTesting.login(SocialTesting.nick("earner"));
        State.User fan = SocialTesting.user(SocialTesting.nick("patron"));
        synchronized (SocialTesting.state()) {
            SocialRoutes.Channel channel = SocialTesting.social().openChannel(me, "Earnings");
            // A RalviRa channel charges 5 per month. The fan gets 20 USDT first so that the
            // subscription payment can be taken from the balance.
            channel.subscribeType = "RalviRa";
            channel.amount = 5;
            channel.paymentInterval = "PerMonth";
            WalletRoutes.Balances.of(SocialTesting.state()).deposit(fan, "USDT", 20);
            SocialTesting.social().subscribe(fan, channel, "USDT");
        }
        MonetizationActivity activity = Robolectric.buildActivity(MonetizationActivity.class).setup().get();
        MonetisationInfoView info = (MonetisationInfoView) activity.pages.get(0);
        // One subscriber who paid 5 should give a locked balance of "5 USD" and a subscriber count
        // of "1".
        await(() -> "5 USD".equals(info.lockedBalanceView.getText().toString()));
        assertEquals("1", info.subscriberView.getText().toString());
    }
}
