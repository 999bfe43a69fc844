/*
 * Tests of the social feed tab, checked against the server state that SocialTesting.social()
 * exposes. They cover the first row of the list, a new post, a reaction, a comment and a reply
 * reaching the server, and how FeedListModel parses a feed page. The static helpers feed,
 * serverFeed, byId and comments are reused by the other tests in this package. They wait for the
 * first page and look up posts and comments on the server side by author, text or id.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravadex.pro.R;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.social.FeedListModel;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.comments.SocialFeedFragment;
import app.social.comments.FeedAdapter;
import app.social.comments.SocialCommentAdapter;
import com.dravadex.pro.ui.main.social.post.CommentInputDialog;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Takes the fragment at pages[0] and waits until its feed list is non-empty. Callers can then
     * read feeds.get(0) and the first row holder at once.
     */
    static SocialFeedFragment feed(SocialTabActivity activity) {
        SocialFeedFragment page = activity.pages[0];
        await(() -> !page.feeds.isEmpty());
        return page;
    }

    /**
     * Linear search of the server's posts by author id and exact text. It returns null instead of
     * failing so it can be polled inside await. Callers make the text unique so only one post can
     * match.
     */
    static SocialRoutes.Feed serverFeed(State.User author, String text) {
        for (SocialRoutes.Feed f : SocialTesting.social().feeds) {
            if (f.authorId == author.id && f.text.equals(text)) {
                return f;
            }
        }
        return null;
    }

    @Test(timeout = 120000)
    public void feedListsThePostsAndANewPostComesFirst() {
        State.User user = SocialTesting.login(SocialTesting.nick("poster"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        SocialFeedFragment page = feed(activity);
        FeedAdapter.FeedViewHolder first = (FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0);
        assertEquals(page.feeds.get(0).getUser().getNickName(), first.nicknameView.getText().toString());
        // a published post shows its age, and no time to go out at
        assertEquals(View.GONE, first.postTimeView.getVisibility());
        assertEquals(View.VISIBLE, first.dateView.getVisibility());
        assertTrue(first.dateView.getText().toString().endsWith(" ago"));

        activity.findViewById(R.id.tv_post).performClick();
        ShowcasePostDialog dialog = SocialTesting.dialog(ShowcasePostDialog.class);
        // The nanoTime suffix keeps this text unique across runs and tests, so serverFeed finds
        // this post and no earlier one.
        String text = "Long BTC into the weekly close " + System.nanoTime();
        dialog.contentEdit.setText(text);
        dialog.confirmButton.performClick();

        // Waits for the server to hold the post, then for the list to reload with it at index 0.
        // The second wait alone could pass on a stale list only if the text were reused.
        await(() -> serverFeed(user, text) != null);
        await(() -> text.equals(page.feeds.get(0).getContent().getText()));
    }

    @Test(timeout = 120000)
    public void reactionAndCommentsReachTheServer() {
        State.User user = SocialTesting.login(SocialTesting.nick("reader"));
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        SocialFeedFragment page = feed(activity);
        FeedAllData.FeedData post = page.feeds.get(0);
        // byId fails the test at once if the list's first post has no match on the server, instead
        // of timing out later.
        SocialRoutes.Feed onServer = FeedTest.byId(post.getFeedId());
        FeedAdapter.FeedViewHolder row = (FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0);

        // Sends the "Rocket" reaction from the row's like view.
        row.getLikeCountView().toggleLike("Rocket");
        // Lets 5000 ms pass before polling, so the reaction request has time to go out. The server
        // keeps likes as a map from reaction code to the ids of the users who chose it.
        SocialTesting.pass(5000);
        await(() -> onServer.likes.containsKey("Rocket") && onServer.likes.get("Rocket").contains(user.id));

        row.commentInput.setText("Nice level");
        row.sendButton.performClick();
        // Exactly one non-deleted comment by this user on this post, so a single tap is expected
        // to send a single comment.
        await(() -> comments(onServer, user) == 1);
        // Also waits for the app's own copy of the post to gain comments, so the list side is
        // checked as well as the server.
        await(() -> post.getComments() != null && !post.getComments().isEmpty());
        assertTrue(post.getComments().stream().anyMatch(c -> "Nice level".equals(c.content.text)));

        // a reply to that comment, typed in the reply dialog
        row = (FeedAdapter.FeedViewHolder) SocialTesting.holder(page.recyclerView, 0);
        SocialCommentAdapter.CommentViewHolder commentRow = (SocialCommentAdapter.CommentViewHolder) SocialTesting.holder(row.commentsRecyclerView, 0);
        commentRow.replyButton.performClick();
        CommentInputDialog reply = SocialTesting.dialog(CommentInputDialog.class);
        reply.commentInput.setText("Agreed");
        reply.submitButton.performClick();
        // A non-zero parentId is what marks the server comment as a reply rather than a top-level
        // comment.
        await(() -> SocialTesting.social().comments.stream().anyMatch(c -> c.text.equals("Agreed") && c.parentId != 0 && c.authorId == user.id));
    }

    /** A feed page read by FeedListModel keeps each row's reactions, comment count and follow flags. */
    @Test(timeout = 120000)
    public void feedListModelKeepsCountsAndFollowFlags() {
        // Parses a one-row page straight from JSON with no server involved. followUser and
        // followFeed are quoted strings here, and the asserts expect them to stay strings.
        FeedListModel page = new FeedListModel("{\"total\":1,\"rows\":[{\"feedId\":7,\"user\":{\"nickName\":\"Ann\"},"
                + "\"content\":{\"text\":\"Long BTC\"},\"likes\":[{\"likeCode\":\"Rocket\",\"counts\":2,\"selfLiked\":true}],"
                + "\"commentCount\":3,\"followUser\":\"true\",\"followFeed\":\"false\"}]}");
        FeedListModel.Row row = page.rows.get(0);
        assertEquals("Long BTC", row.content.text);
        // likes is read as text; the assert's message prints it and its check only needs "Rocket"
        // to appear in it.
        assertTrue(row.likes, row.likes != null && row.likes.contains("Rocket"));
        assertEquals(3, row.commentCount);
        assertEquals("true", row.followUser);
        assertEquals("false", row.followFeed);
    }

    /**
     * The list keeps post ids as strings and the server keeps them as numbers, so the server id is
     * turned into a string for the comparison.
     */
    static SocialRoutes.Feed byId(String id) {
        for (SocialRoutes.Feed f : SocialTesting.social().feeds) {
            if (String.valueOf(f.id).equals(id)) {
                return f;
            }
        }
        throw new AssertionError("no post " + id);
    }

    /**
     * Counts this author's comments on one post, leaving out deleted ones, so a comment that was
     * later removed does not count.
     */
    static int comments(SocialRoutes.Feed feed, State.User author) {
        int n = 0;
        for (SocialRoutes.Comment c : SocialTesting.social().comments) {
            if (c.feedId == feed.id && c.authorId == author.id && !c.deleted) {
                n++;
            }
        }
        return n;
    }
}
