/*
 * Handles the server reply to liking a comment. On success it records the new count and the
 * selfLiked flag in the comment's first Likes entry, then refreshes the row's icon and counter. On
 * either outcome it re-enables the like button that onLikeClick disabled.
 */
package app.social.comments;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.network.exception.DravadexException;

import com.dravadex.pro.R;

import java.util.ArrayList;

import app.util.EmojiUtils;

import ui2.ToastHelper;

import app.callback.RequestCallback;

public class LikeCallback implements RequestCallback<Integer> {

    public final SocialCommentAdapter.CommentViewHolder viewHolder;
    public final CommentsModel model;

    public LikeCallback(SocialCommentAdapter.CommentViewHolder viewHolder, CommentsModel model) {
        this.viewHolder = viewHolder;
        this.model = model;
    }

    @Override
    public void onSuccess(Integer counts) {
        viewHolder.likeButton.setImageResource(R.drawable.feed_card_like_selected);
        // Only the first Likes entry is tracked. When there is none yet, one is created with the
        // default reaction key and added, and the list itself is created first if it is null.
        if (model.likes == null || model.likes.isEmpty()) {
            CommentsModel.Likes like = new CommentsModel.Likes();
            like.selfLiked = true;
            like.likeCode = EmojiUtils.getInstance().getDefaultReactionKey();
            like.counts = counts;

            if (model.likes == null) {
                model.likes = new ArrayList<>();
            }
            model.likes.add(like);
        } else {
            model.likes.get(0).selfLiked = true;
            model.likes.get(0).counts = counts;
        }
        int likeCount = model.likes.get(0).counts;
        // A count of zero or less shows no number; for example, 0 gives an empty label and 4 gives
        // "4".
        viewHolder.likeCountView.setText(likeCount > 0 ? "" + likeCount : "");
        viewHolder.likeButton.setEnabled(true);
    }

    @Override
    public void onError(DravadexException e) {
        viewHolder.likeButton.setEnabled(true);
        ToastHelper.showError(e.errorMsg);
    }
}
