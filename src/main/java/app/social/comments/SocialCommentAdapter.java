/*
 * Lists a feed post's comments and wires up each row's actions. The base adapter inflates
 * feed_comment_item per comment and calls createHolder and bindItem, which hands off to
 * CommentViewHolder.bind. That method fills in the author, time, text, like state and unread
 * marker, and installs the click handlers. Like taps go to SocialManager with a LikeCallback or
 * UnlikeCallback that holds the same holder and model. More and reply taps go to the
 * FeedActionListener along with the shared feedData and feedPosition. The restricted flag, fixed
 * at construction, blocks likes, replies and the more menu.
 */
package app.social.comments;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.view.LinkTextView;

import com.dravadex.pro.R;

import adapter.BaseRecyclerAdapter;
import app.config.DomainConfig;
import androidx.core.text.HtmlCompat;
import ui2.ToastHelper;
import app.ui.ImageLoader;
import app.ui.SafeClipboard;
import alert.UserManagerProvider;
import app.util.DateUtils;
import app.util.EmojiUtils;
import app.util.KeyboardUtils;
import app.vip.VipIcons;

public class SocialCommentAdapter extends BaseRecyclerAdapter<CommentsModel, SocialCommentAdapter.CommentViewHolder> {

    public Activity activity;
    public FeedAdapter.FeedActionListener listener;
    public FeedAllData.FeedData feedData;
    public int feedPosition;
    public boolean restricted;
    /**
     * Role names that isModeratorComment matches against a comment's roleTypes.
     */
    public static String sysAdminRole = "SysAdmin";
    public static String moderatorRole = "Moderator";

    public SocialCommentAdapter(Activity activity, Context context, FeedAllData.FeedData feedData, FeedAdapter.FeedActionListener listener, int feedPosition, boolean restricted) {
        // The comment list comes from feedData.getComments at construction time.
        super(context, feedData.getComments(), R.layout.feed_comment_item);
        this.listener = listener;
        this.feedData = feedData;
        this.activity = activity;
        this.feedPosition = feedPosition;
        this.restricted = restricted;
    }

    @Override
    public CommentViewHolder createHolder(View view) {
        return new CommentViewHolder(view);
    }

    @Override
    public void bindItem(CommentViewHolder holder, CommentsModel model, int position) {
        holder.bind(model, position);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;
        public TextView nicknameView;
        public ImageView creatorBadge;
        public ImageView vipBadge;
        public TextView timeView;
        public LinkTextView contentView;
        public ImageView moreButton;
        public RelativeLayout commentRow;
        public LinearLayout unreadLayout;
        public TextView replyButton;
        public ImageView likeButton;
        public TextView deleteButton;
        public TextView likeCountView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar);
            nicknameView = itemView.findViewById(R.id.nickname);
            creatorBadge = itemView.findViewById(R.id.creator_badge);
            vipBadge = itemView.findViewById(R.id.vip_badge);
            timeView = itemView.findViewById(R.id.time);
            // Falls back to 5 collapsed lines when no social feed config is loaded; the limit is
            // read once per holder, not on each bind.
            int collapsedRowCount = ConfigManager.socialFeedPost == null ? 5 : ConfigManager.socialFeedPost.commentCollapsedRowCount;
            contentView = itemView.findViewById(R.id.content);
            contentView.setMaxCollapsedLines(collapsedRowCount);
            moreButton = itemView.findViewById(R.id.more_button);
            commentRow = itemView.findViewById(R.id.comment_row);
            unreadLayout = itemView.findViewById(R.id.unread_layout);
            replyButton = itemView.findViewById(R.id.reply_button);
            likeButton = itemView.findViewById(R.id.like_button);
            likeCountView = itemView.findViewById(R.id.like_count);
            deleteButton = itemView.findViewById(R.id.delete_button);
            // A tap on del_button only hides the soft keyboard for the activity.
            itemView.findViewById(R.id.del_button).setOnClickListener(v -> onMenuClick(v));
        }

        private void onMenuClick(View v) {
            KeyboardUtils.hideKeyboard(activity);
        }

        public void bind(CommentsModel model, int position) {

            // The else branch clears every author view and the row listener, because a recycled
            // holder would otherwise keep the previous comment's author and profile link.
            if (model.user != null) {
                vipBadge.setImageResource(VipIcons.getIconRes(model.user.vipLevel));
                ImageLoader.loadRoundedImage(context, DomainConfig.resolveImageUrl(model.user.photoUri), avatarView, 4);
                nicknameView.setText(model.user.nickName);
                creatorBadge.setVisibility(model.user.isCreator.equals("Y") ? View.VISIBLE : View.GONE);
                commentRow.setOnClickListener(v -> onProfileClick(model, v));
            } else {
                vipBadge.setImageDrawable(null);
                avatarView.setImageDrawable(null);
                nicknameView.setText("");
                creatorBadge.setVisibility(View.GONE);
                commentRow.setOnClickListener(null);
            }
            timeView.setText(DateUtils.formatTimeAgoShort(model.createdDate));

            // The delete button is shown only for comments whose author roles include Moderator or
            // SysAdmin.
            deleteButton.setVisibility(isModeratorComment(model) ? View.VISIBLE : View.GONE);

            // Only the first Likes entry counts. A missing or non-positive count leaves the label
            // empty; for example, counts 0 gives "" and 2 gives "2".
            CommentsModel.Likes like = model.likes == null || model.likes.isEmpty() ? null : model.likes.get(0);
            likeCountView.setText(like == null || like.counts <= 0 ? "" : "" + like.counts);

            if (model.parentUser != null) {
                // user text is escaped so it cannot add markup or links of its own
                String html = "<b><font color='#FFFFFF'>@" + TextUtils.htmlEncode(String.valueOf(model.parentUser.nickName)) + "</b> "
                        + TextUtils.htmlEncode(String.valueOf(model.content.text));
                // The @nickname prefix is made bold and white through HTML, and HtmlCompat then
                // parses the escaped text back into spans.
                contentView.setSpannedWithClickableLinks(HtmlCompat.fromHtml(html, 0));
            } else {
                contentView.setTextWithClickableLinks(model.content.text);
            }
            contentView.setOnLongClickListener(v -> onContentLongClick(model, v));
            likeButton.setImageResource(like == null || !like.selfLiked ? R.drawable.feed_card_like_normal : R.drawable.feed_card_like_selected);
            likeButton.setOnClickListener(v -> onLikeClick(model, v));

            // marks the last unread comment
            unreadLayout.setVisibility(feedData.getTotalUnreadComments() - 1 == position ? View.VISIBLE : View.GONE);

            // mine is true when the signed-in user's nickname equals the author's. It is computed
            // at bind time and passed to the more menu, and it stays false for a comment with no
            // user.
            boolean mine = model.user != null && UserManagerProvider.getInstance().getUserStateInfo().nickName.equals(model.user.nickName);
            moreButton.setVisibility(restricted ? View.GONE : View.VISIBLE);
            moreButton.setOnClickListener(v -> onMoreClick(mine, model, v));
            replyButton.setOnClickListener(v -> onReplyClick(model, v));
        }

        public final void onProfileClick(CommentsModel model, View v) {
            // Reachable only when model.user is set, since bind installs this listener only in
            // that case.
            SocialProfileActivity.start(context, model.user.nickName, model.user.isCreator.equals("Y"));
        }

        public final boolean onContentLongClick(CommentsModel model, View v) {
            // A long press copies the comment text and returns true to consume the event.
            SafeClipboard.copyNonEmpty(context, model.content.text);
            return true;
        }

        public final void onLikeClick(CommentsModel model, View v) {
            if (restricted) {
                ToastHelper.showErrorResId(R.string.restricted_social_error);
                return;
            }
            CommentsModel.Likes like = model.likes == null || model.likes.isEmpty() ? null : model.likes.get(0);
            // Disabling the button blocks repeated taps until LikeCallback or UnlikeCallback
            // re-enables it on success or error. A restricted user returns before this point, so
            // the button stays enabled.
            likeButton.setEnabled(false);
            // If the first entry is marked selfLiked, this sends an unlike; otherwise it sends a
            // like. Both use the default reaction key, but the two SocialManager calls take feedId
            // and commentId in different orders.
            if (like != null && like.selfLiked) {
                SocialManager.getInstance().unlikeComment(model.commentId, EmojiUtils.getInstance().getDefaultReactionKey(), model.feedId,
                        new UnlikeCallback(this, model));
            } else {
                SocialManager.getInstance().likeComment(model.feedId, model.commentId, EmojiUtils.getInstance().getDefaultReactionKey(),
                        new LikeCallback(this, model));
            }
        }

        public final void onMoreClick(boolean mine, CommentsModel model, View v) {
            if (restricted)
                return;
            if (listener == null)
                return;
            // Hands the feed, the anchor button, the flag true, mine and the comment to the
            // listener. Unlike the like and reply actions, a restricted view returns silently
            // before this line, with no toast.
            listener.onCommentClick(feedData, moreButton, true, mine, model);
        }

        public final void onReplyClick(CommentsModel model, View v) {
            if (restricted) {
                ToastHelper.showErrorResId(R.string.restricted_social_error);
                return;
            }
            if (listener == null)
                return;
            // Starts a reply to this comment by sending the feed position, an empty string and
            // true to the listener.
            listener.onCommentSubmit(feedPosition, "", true, model);
        }
    }

    /**
     * A null roleTypes counts as having no role, so the comment is not treated as a moderator's.
     */
    public final boolean isModeratorComment(CommentsModel model) {
        if (model.roleTypes == null) return false;
        return model.roleTypes.contains(moderatorRole) || model.roleTypes.contains(sysAdminRole);
    }
}
