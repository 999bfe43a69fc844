/*
 * Lets a forEach over comments pass each item, cast to CommentsModel, to
 * SocialFeedFragment.NewCommentsCallback.addCommentId, along with the one HashSet given at
 * construction.
 */
package app.comments;

import com.dravadex.pro.bean.social.CommentsModel;

import java.util.HashSet;
import java.util.function.Consumer;

public final class CommentCollector implements Consumer {
    public final HashSet commentIds;

    @Override
    public final void accept(Object comment) {
        SocialFeedFragment.NewCommentsCallback.addCommentId(this.commentIds, (CommentsModel) comment);
    }

    @Override
    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    public CommentCollector(HashSet set) {
        this.commentIds = set;
    }
}
