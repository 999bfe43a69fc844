/*
 * Checks three refusals in the social area, each from the app's screens down to the server's
 * records. The first is a post that is empty or too long, the second a comment from a muted member
 * or on a paid channel's post without a subscription, and the third a creator application with no
 * name. Each test logs in a fresh account and drives the views with performClick. It then reads
 * the toast or snackbar text the app shows, lets app time pass and checks that the server state
 * holds nothing from that user. Seeding happens under a lock on the shared state.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static stub.StubServer.obj;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;
import com.dravadex.pro.ui.setting.creator.page.ApplyCreatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.comments.SocialFeedFragment;
import app.social.comments.FeedAdapter;
import app.util.StringUtils;
import errors.ErrorCodes;
import res.ResString;
import resources.ResourceStrings;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    @Test(timeout = 120000)
    public void postNeedsContentWithinTheLimit() {
        // The nickname gets a numeric suffix, so accounts from earlier tests never match; the
        // final check filters by user.id.
        State.User user = SocialTesting.login(SocialTesting.nick("quiet"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        activity.findViewById(R.id.tv_post).performClick();
        // dialog() gives null unless the last dialog is a showing ShowcasePostDialog, so a null
        // here means the post button opened nothing.
        ShowcasePostDialog dialog = SocialTesting.dialog(ShowcasePostDialog.class);
        // With no content typed, confirming must be refused with the content_empty text.
        dialog.confirmButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(ResString.content_empty), SocialTesting.toast());

        // One character over the limit, for example 501 x's if maxLength is 500.
        dialog.contentEdit.setText(String.join("", Collections.nCopies(dialog.maxLength + 1, "x")));
        dialog.confirmButton.performClick();
        // The too-long message carries the limit itself, formatted into the resource as a string.
        assertEquals(StringUtils.formatResource(ResString.content_too_long, dialog.maxLength + ""), SocialTesting.toast());
        // Lets delayed main-looper tasks run, so a request that had gone out would have reached
        // the server before the count below.
        SocialTesting.pass(1000);
        assertEquals(0, SocialTesting.social().feeds.stream().filter(f -> f.authorId == user.id).count());
    }

    @Test(timeout = 120000)
    public void mutedOrUnsubscribedMembersCannotComment() {
        State.User user = SocialTesting.login(SocialTesting.nick("muted"));
        State.User creator = SocialTesting.user(SocialTesting.nick("strict"));
        // Server threads share this state, so the channel, mute and post are written while holding
        // its lock.
        synchronized (SocialTesting.state()) {
            SocialRoutes.Channel channel = SocialTesting.social().openChannel(creator, "Strict room");
            long now = System.currentTimeMillis();
            // The mute runs from now to one hour later (3,600,000 ms), so it is in force while the
            // test runs.
            channel.mutes.put(user.id, obj("mutedDate", now, "mutedEndDate", now + 3_600_000L));
            SocialTesting.social().post(creator, "No spam here");
        }
        SocialFeedFragment page = FeedTest.feed(Robolectric.buildActivity(SocialTabActivity.class).setup().get());
        // holder() lays the list out at 1080 by 6000 pixels, scrolled to the position, so the row
        // at position 0 has a bound view holder.
        FeedAdapter.FeedViewHolder row = (FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0);
        row.commentInput.setText("let me in");
        row.sendButton.performClick();
        // Waits up to 20 s for the app to show its own text for the server's MUTED code.
        await(() -> ErrorCodes.getErrorMessage(SocialRoutes.MUTED).equals(SocialTesting.toast()));

        // the seeded paid channel's post, without a subscription
        int paid = -1;
        // Finds the seeded paid channel's post by its author's nickname; if it is absent, paid
        // stays -1 and holder() returns null.
        for (int i = 0; i < page.feeds.size(); i++) {
            if ("AlphaTrader".equals(page.feeds.get(i).getUser().getNickName())) {
                paid = i;
                break;
            }
        }
        FeedAdapter.FeedViewHolder paidRow = (FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, paid);
        paidRow.commentInput.setText("free ride?");
        SocialTesting.pass(2500); // the error toasts' burst guard
        paidRow.sendButton.performClick();
        await(() -> ErrorCodes.getErrorMessage(SocialRoutes.NOT_SUBSCRIBED).equals(SocialTesting.toast()));
        // Neither refused comment may have been stored under this user.
        assertEquals(0, SocialTesting.social().comments.stream().filter(c -> c.authorId == user.id).count());
    }

    @Test(timeout = 120000)
    public void creatorApplicationNeedsAName() {
        State.User user = SocialTesting.login(SocialTesting.nick("nameless"));
        // The activity is built with no creator name entered; only the extra text is filled in.
        ApplyCreatorActivity apply = Robolectric.buildActivity(ApplyCreatorActivity.class).setup().get();
        apply.extraInput.setText("I post daily");
        apply.submitButton.performClick();
        // This screen reports the missing name in a snackbar rather than a toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourceStrings.creator_name_empty), SocialTesting.snackbar());
        SocialTesting.pass(1000);
        // A null creatorStatus means the server recorded no application for the user.
        assertNull(SocialTesting.social().profile(user).creatorStatus);
    }
}
