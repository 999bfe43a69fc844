/*
 * Tests actions on posts and comments. In one, the owner pins and then deletes their own post. In
 * the other, a channel owner reports, mutes and warns a commenter. Server data is seeded while
 * holding the lock on SocialTesting.state(), before any activity is built, so the feed loads it as
 * its first page. Each action then goes through its dialog, and the test waits for the matching
 * change in the server's objects.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.ui.main.social.SocialTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comments.ModerationActions;
import app.comments.SocialFeedFragment;
import app.moderation.CommentDurationDialog;
import app.moderation.CommentInputDialog;
import app.moderation.FeedPostDialog;
import app.moderation.ReportDialog;
import app.social.comments.FeedAdapter;
import stub.MiscRoutes;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PostActionsTest {

    @Test(timeout = 120000)
    public void ownPostIsPinnedThenDeleted() {
        State.User me = SocialTesting.login(SocialTesting.nick("owner"));
        SocialRoutes.Feed mine;
        // Changes to the shared state are made while holding its lock, as every seeding step in
        // these tests does.
        synchronized (SocialTesting.state()) {
            mine = SocialTesting.social().post(me, "Pin me " + System.nanoTime());
        }
        SocialFeedFragment page = FeedTest.feed(Robolectric.buildActivity(SocialTabActivity.class).setup().get());
        // The seeded post is expected at the top of the first page, which is why row 0 is used for
        // both actions.
        assertEquals(mine.text, page.feeds.get(0).getContent().getText());

        ((FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0)).pinImage.performClick();
        // Pinning and deleting each confirm through a FeedPostDialog's action button. The test
        // then waits on the post's own flag on the server.
        SocialTesting.dialog(FeedPostDialog.class).actionButton.performClick();
        await(() -> mine.pinned);

        ((FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0)).moreButton.performClick();
        SocialTesting.dialog(FeedPostDialog.class).actionButton.performClick();
        await(() -> mine.deleted);
        // Deletion must also take the post out of the app's list, not just mark it on the server.
        await(() -> page.feeds.stream().noneMatch(f -> mine.text.equals(f.getContent().getText())));
    }

    @Test(timeout = 120000)
    public void channelModeratorReportsMutesAndWarnsACommenter() {
        State.User me = SocialTesting.login(SocialTesting.nick("creator"));
        // user creates a second account without logging it in, so "creator" stays the acting user.
        State.User fan = SocialTesting.user(SocialTesting.nick("fan"));
        SocialRoutes.Channel channel;
        SocialRoutes.Comment spam;
        synchronized (SocialTesting.state()) {
            channel = SocialTesting.social().openChannel(me, "Moderated");
            // The comment is made by the fan on the creator's post, so the creator can act on it.
            spam = SocialTesting.social().comment(fan, SocialTesting.social().post(me, "Levels for today"), "Buy my signals");
        }
        SocialFeedFragment page = FeedTest.feed(Robolectric.buildActivity(SocialTabActivity.class).setup().get());
        FeedAllData.FeedData feed = page.feeds.get(0);
        CommentsModel comment = feed.getComments().get(0);

        // Calls the fragment's action handler directly with the post and its first comment, rather
        // than going through a menu.
        page.onAction(ModerationActions.reportAction, feed, comment);
        ReportDialog report = SocialTesting.dialog(ReportDialog.class);
        report.reasonText.performClick();
        // Picks entry 1 of the reason list, which the check below expects to be sent as
        // "HateGraphic". The report is also switched to anonymous.
        report.reasonPopup.performItemClick(1);
        report.anonymousLayout.performClick();
        report.submitButton.performClick();
        await(() -> SocialTesting.social().reports.stream().anyMatch(r -> r.optString("commentId").equals(String.valueOf(spam.id))
                && "HateGraphic".equals(r.optString("reason"))));

        page.onAction(ModerationActions.muteAction, feed, comment);
        CommentDurationDialog mute = SocialTesting.dialog(CommentDurationDialog.class);
        mute.durationText.performClick();
        // Entry 1 of the duration list is expected to be one week. That is 7 × 24 × 3600 × 1000 =
        // 604,800,000 ms between the mute's start and end dates.
        mute.durationPopup.performItemClick(1);
        mute.submitButton.performClick();
        await(() -> channel.mutes.containsKey(fan.id));
        long week = channel.mutes.get(fan.id).optLong("mutedEndDate") - channel.mutes.get(fan.id).optLong("mutedDate");
        assertEquals(7L * 24 * 3600 * 1000, week);

        page.onAction(ModerationActions.warnAction, feed, comment);
        CommentInputDialog warn = SocialTesting.dialog(CommentInputDialog.class);
        warn.inputEdit.setText("Keep it civil");
        warn.submitButton.performClick();
        await(() -> channel.warnings.size() == 1);
        // The warning also goes to the fan's inbox, which lives in another part of the state,
        // created on first access.
        MiscRoutes.Inbox inbox = SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).inbox.get(fan.id);
        assertEquals("SocialWarning", inbox.messages.get(0).optString("type"));
    }
}
