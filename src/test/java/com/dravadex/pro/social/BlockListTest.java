/*
 * Robolectric test of blocking from the social feed and unblocking from the block list. It seeds
 * the stub server with a channel and a troll's comment on the user's post, blocks that comment's
 * author through the feed's moderation action and confirmation dialog, and then checks
 * BlockListActivity against the channel's blocks map.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.setting.creator.page.BlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comments.ModerationActions;
import app.comments.SocialFeedFragment;
import app.moderation.ReplyInputDialog;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @Test(timeout = 120000)
    public void userBlockedFromTheFeedIsListedAndUnblocked() {
        State.User me = SocialTesting.login(SocialTesting.nick("blocker"));
        String fanName = SocialTesting.nick("troll");
        State.User fan = SocialTesting.user(fanName);
        SocialRoutes.Channel channel;
        synchronized (SocialTesting.state()) {
            channel = SocialTesting.social().openChannel(me, "Blocking");
            // The troll's "spam" comment on the user's own post is the comment the block action
            // targets.
            SocialTesting.social().comment(fan, SocialTesting.social().post(me, "Read the rules"), "spam");
        }
        SocialFeedFragment page = FeedTest.feed(Robolectric.buildActivity(SocialTabActivity.class).setup().get());
        FeedAllData.FeedData feed = page.feeds.get(0);
        // The block acts on the first feed's first comment, and the reply dialog's submit confirms
        // it.
        page.onAction(ModerationActions.blockAction, feed, feed.getComments().get(0));
        SocialTesting.dialog(ReplyInputDialog.class).submitButton.performClick();
        // The block is confirmed on the stub server's channel, keyed by the blocked user's id.
        await(() -> channel.blocks.containsKey(fan.id));

        BlockListActivity list = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        await(() -> list.blockList.size() == 1);
        // Adapter position 0 is the header, so the single blocked user is row 1.
        assertTrue("the blocked user's row shows below the header", SocialTesting.shown(list.recyclerView, 1));
        BlockListActivity.BlockItemViewHolder row = (BlockListActivity.BlockItemViewHolder) SocialTesting.holder(list.recyclerView, 1);
        assertEquals(fanName, row.nickName.getText().toString());

        SocialTesting.pass(400); // past the button's double-tap guard
        row.unblockButton.performClick();
        await(() -> !channel.blocks.containsKey(fan.id));
        // Unblocking must empty both the server's blocks map and the screen's list.
        await(() -> list.blockList.isEmpty());
    }
}
