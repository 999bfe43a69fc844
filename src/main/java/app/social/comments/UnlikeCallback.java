/*
 * Handles the server reply to removing a like. On success it clears selfLiked, stores the new
 * count, and resets the icon and label. On either outcome it re-enables the like button.
 */
package app.social.comments;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.network.exception.DravadexException;

import com.dravadex.pro.R;

import ui2.ToastHelper;

import app.callback.RequestCallback;

public class UnlikeCallback implements RequestCallback<Integer> {

    public final SocialCommentAdapter.CommentViewHolder viewHolder;
    public final CommentsModel model;

    public UnlikeCallback(SocialCommentAdapter.CommentViewHolder viewHolder, CommentsModel model) {
        this.viewHolder = viewHolder;
        this.model = model;
    }

    @Override
    public void onSuccess(Integer counts) {
        viewHolder.likeButton.setImageResource(R.drawable.feed_card_like_normal);
        // Expects a first Likes entry, since onLikeClick sends an unlike only when that entry is
        // selfLiked; a count of 0 or less shows an empty label.
        model.likes.get(0).selfLiked = false;
        model.likes.get(0).counts = counts;
        viewHolder.likeCountView.setText(model.likes.get(0).counts > 0 ? "" + model.likes.get(0).counts : "");
        viewHolder.likeButton.setEnabled(true);
    }

    @Override
    public void onError(DravadexException e) {
        viewHolder.likeButton.setEnabled(true);
        ToastHelper.showError(e.errorMsg);
    }
}
