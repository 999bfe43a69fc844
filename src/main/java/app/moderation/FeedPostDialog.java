/*
 * Shows one feed post in a dialog and offers a single action on it: pin or unpin in pin mode,
 * delete otherwise. bindView looks up the views, applies the pin texts, wires the buttons and then
 * calls bind with any feed stored earlier, so bind can come before or after the views exist. bind
 * fills in the author, text, dates, the first image or video, the showcase cards and the likes.
 * Pin mode only reports to the IndexedCallback. Delete mode shows a loading dialog and passes a
 * DeleteCallback to SocialManager, which hides the loader and reports back.
 */
package app.moderation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.dravadex.player.DravadexPlayerView;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.social.view.EmojiCountView;
import com.dravadex.pro.ui.main.social.view.FeedPairCardView;
import com.dravadex.pro.view.ExpandableTextView;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.callback.IndexedCallback;

import app.config.DomainConfig;

import app.util.DateUtils;
import app.util.DisplayUtils;

import styles.StyleRes;

import dialog.BaseDialog;

import images.ImageHelper;

import player.PlayerViewCallback;

import compat.ColorUtil;

import ui2.LoadingDialog;
import ui2.ToastHelper;

import java.util.List;

public class FeedPostDialog extends BaseDialog {
    public TextView actionButton;
    /**
     * Fixed at construction; it decides both the texts set in bindView and whether the action
     * button pins or deletes.
     */
    public boolean pinMode;
    public boolean pinned;
    public ImageView avatarView;
    public TextView nickNameView;
    public TextView createdDateView;
    public ExpandableTextView contentText;
    public FeedAllData.FeedData feed;
    public LoadingDialog loadingDialog;

    public IndexedCallback<Boolean> callback;
    public EmojiCountView emojiCountView;
    public CardView mediaCard;
    public FrameLayout mediaContainer;
    public TextView publishTimeView;
    public LinearLayout showcaseContainer;
    public LinearLayout likesContainer;
    public NestedScrollView scrollView;
    public TextView pinTitleView;
    public TextView pinLabelView;

    public FeedPostDialog(Context context, IndexedCallback<Boolean> callback, boolean pinMode, boolean pinned) {
        super(context, 2, StyleRes.dialogTheme);
        this.callback = callback;
        this.pinMode = pinMode;
        this.pinned = pinned;
    }

    /**
     * Static accessors that DeleteCallback uses to reach the loading dialog and the result
     * callback.
     */
    public static LoadingDialog getLoadingDialog(FeedPostDialog dialog) {
        return dialog.loadingDialog;
    }

    public static IndexedCallback<Boolean> getCallback(FeedPostDialog dialog) {
        return dialog.callback;
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onActionClick(View view) {
        if (pinMode) {
            // Pin mode does no network work here; it only reports TRUE with index 0, so callback
            // must be non-null.
            callback.onResult(Boolean.TRUE, 0);
            dismiss();
            return;
        }
        // With no feed bound the tap does nothing and the dialog stays open.
        if (feed != null) {
            // Created on the first delete and reused on later taps.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
            }

            loadingDialog.show();
            PointReporter.getInstance().trackButtonClickWithMark("social_feed_delete", "social", feed.getFeedId());
            // DeleteCallback hides the loader on both outcomes and, on success, dismisses this
            // dialog.
            SocialManager.getInstance().deleteFeed(feed.getFeedId(), new DeleteCallback(this));
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_feed_post;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(ResourceIds.close).setOnClickListener(v -> onCloseClick(v));

        avatarView = findViewById(ResourceIds.avatar);
        nickNameView = findViewById(ResourceIds.title);
        createdDateView = findViewById(ResourceIds.createdDate);
        publishTimeView = findViewById(ResourceIds.publishTime);
        contentText = findViewById(ResourceIds.content);
        emojiCountView = findViewById(ResourceIds.emojiCount);
        showcaseContainer = findViewById(ResourceIds.showcaseContainer);

        mediaContainer = findViewById(ResourceIds.mediaContainer);
        mediaCard = findViewById(ResourceIds.mediaCard);

        pinTitleView = findViewById(ResourceIds.pinTitle);
        pinLabelView = findViewById(ResourceIds.pinLabel);

        actionButton = findViewById(ResourceIds.submit);
        scrollView = findViewById(ResourceIds.scrollView);
        if (pinMode) {
            actionButton.setBackground(ColorUtil.getDrawable(context, ResourceIdsA.bg_pin_button));
            actionButton.setText(pinned ? "UnPin" : "Pin");
            pinTitleView.setText(pinned ? "Unpin Post" : "Pin Post");
            // The hint texts come from string resources, while the button and title texts are
            // fixed here.
            pinLabelView.setText(pinned ? context.getText(ResourceIds2.unpin_post_hint) : context.getText(ResourceIds2.pin_post_hint));
        }

        actionButton.setOnClickListener(v -> onActionClick(v));

        findViewById(ResourceIds.dismissArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Replays a feed stored by an earlier bind call; feed must be set by now, since bind reads
        // it without a null check.
        bind(feed);
    }

    public void bind(FeedAllData.FeedData feed) {
        this.feed = feed;
        // Before bindView the feed is only stored; bindView calls back in once the views exist.
        if (nickNameView == null) {
            return;
        }
        nickNameView.setText(feed.getUser().getNickName());
        Glide.with(context).load(DomainConfig.resolveImageUrl(feed.getUser().getPhotoUri())).into(avatarView);
        SocialFeedPostModel postModel = ConfigManager.socialFeedPost;
        // Falls back to 10 collapsed lines when no feed-post config is loaded.
        int lineCount = postModel == null ? 10 : postModel.collapsedRowCount;
        String text = feed.getContent().getText();
        contentText.setMaxCollapsedLines(lineCount);
        contentText.setText(text);
        createdDateView.setText(DateUtils.formatTimeAgo(feed.getCreatedDate()));
        contentText.setVisibility(
                TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE
        );

        // Looked up on each bind rather than in bindView.
        likesContainer = findViewById(ResourceIds.likesContainer);
        setPublishTime(feed.publishTime);

        List<FeedAllData.Image> imgs = feed.getContent().getImgs();
        List<FeedAllData.Video> vids = feed.getContent().getVids();
        List<FeedAllData.Showcases> showcases = feed.getShowcases();
        // Images take precedence over videos, and only the first item of either list is shown; the
        // container is cleared first so a rebind doesn't stack views.
        if (imgs.isEmpty() && vids.isEmpty()) {
            mediaCard.setVisibility(View.GONE);
        } else if (!imgs.isEmpty()) {
            mediaCard.setVisibility(View.VISIBLE);
            mediaContainer.removeAllViews();
            FeedAllData.Image image = imgs.get(0);
            mediaContainer.addView(ImageHelper.createImageView(context, image.imageUrl, image.width, image.height));
        } else {
            mediaCard.setVisibility(View.VISIBLE);
            mediaContainer.removeAllViews();
            FeedAllData.Video video = vids.get(0);
            DravadexPlayerView dravadexPlayerView = ImageHelper.createPlayerView(context, video.width, video.height);
            mediaContainer.addView(dravadexPlayerView);
            // The context is cast to AppCompatActivity, so a video post needs the dialog to be
            // built from one.
            dravadexPlayerView.preparePlay(video.streamUrl, (AppCompatActivity) context);
            dravadexPlayerView.showCover(0L, new PlayerViewCallback() {
                @Override
                public void onPlaybackChanged(boolean isPlaying) {

                }

                @Override
                public void onError(int errorCode) {
                    // Only codes 1 and 2 produce a message; other error codes are ignored.
                    if (errorCode == 1) {
                        ToastHelper.showError("The video is currently unavailable. Please try again later.");
                    } else if (errorCode == 2) {
                        ToastHelper.showError("The video is currently unavailable. Can't start full screen.");
                    }
                }

                @Override
                public void setImageView(ImageView preview) {
                    // The cover is loaded from the post's thumbnail URL and decoded as ARGB_8888.
                    Glide.with(context).load(video.thumbnailsUrl)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .into(preview);
                }
            });
        }

        int showcaseCount = 0;
        if (showcases.isEmpty()) {
            showcaseContainer.setVisibility(View.GONE);
        } else {
            showcaseContainer.setVisibility(View.VISIBLE);
            showcaseContainer.removeAllViews();
            for (int i = 0; i < showcases.size(); i++) {
                FeedAllData.Showcases pairCard = showcases.get(i);
                FeedPairCardView pairCardView = new FeedPairCardView(context);
                pairCardView.setPairCase(pairCard);
                showcaseContainer.addView(pairCardView);
                // Ends equal to showcases.size(), which the height rule below depends on.
                showcaseCount++;
            }
        }

        // With three or more showcases, the scroll area gets full width, 300dp height and a
        // 12dp top margin. With two or fewer, its layout params are left alone.
        if (showcaseCount > 2) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxWithContext(context, 300.0f));
            params.setMargins(0, DisplayUtils.dpToPxWithContext(context, 12.0f), 0, 0);
            scrollView.setLayoutParams(params);
        }

        likesContainer.setVisibility(
                feed.getLikes().isEmpty() ? View.GONE : View.VISIBLE
        );
        // Likes are passed on even when the list is empty and its container is hidden.
        emojiCountView.setLikes(feed.getFeedId(), feed.getLikes(), null, null);
    }

    public final void setPublishTime(long publishTime) {
        publishTimeView.setVisibility(publishTime > 0 ? View.VISIBLE : View.GONE);
        if (publishTime > 0) {
            // publishTime is added to the current time, so it acts as an offset from now:
            // 7,200,000 puts the shown time two hours ahead. The pattern drops the date when that
            // instant falls on today.
            long time = System.currentTimeMillis() + publishTime;
            boolean today = DateUtils.isSameDay(time);
            publishTimeView.setText(DateUtils.formatDate(time, today ? "HH:mm" : "yyyy-MM-dd HH:mm"));
            // A publish time replaces the relative created date; without one, the created date
            // keeps whatever visibility it already had.
            createdDateView.setVisibility(View.GONE);
        }
    }
}
