/*
 * Binds social feed posts into RecyclerView rows that show the author, collapsible text with
 * links, the first image or video, showcase cards, comments, emoji reactions and a comment box.
 * Each bind runs FeedViewHolder.bindData into bindContent. That fills text and counters, calls
 * bindMedia, bindShowcases, bindListeners and bindComments in turn, and then checks the text for a
 * video link thumbnail. User actions go to the FeedActionListener instead of being handled here.
 * Rows share adapter state: feedType with isSubscribed gates commenting and reacting, itemCount
 * picks the row whose comment section opens, and lastPlayingPosition tracks the row whose video
 * last reported playback.
 */
package app.social.comments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.dravadex.player.DravadexPlayerView;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.social.SocialFeedPostModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.main.social.view.EmojiCountView;
import com.dravadex.pro.ui.main.social.view.FeedPairCardView;
import com.dravadex.pro.view.LinkTextView;

import player.PlayerViewCallback;

import app.resources.ResourceIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.StringUtils;

import ui2.ToastHelper;

import app.ui.ImageLoader;
import app.config.DomainConfig;
import images.ImageHelper;
import app.callback.IndexedCallback;
import app.moderation.FeedPostDialog;
import alert.UserManagerProvider;
import adapter.BaseRecyclerAdapter;

/**
 * bindItem and createHolder override the base adapter's hooks, so all per-row binding work lives
 * in FeedViewHolder.
 */
public  class FeedAdapter extends BaseRecyclerAdapter<FeedAllData.FeedData, FeedAdapter.FeedViewHolder> {


    /**
     * Receives every forwarded user action; most call sites check it for null first, so a null
     * listener silences those actions.
     */
    public FeedActionListener listener;
    /**
     * lastPlayingPosition starts at -1 so the first reported playback counts as a change, and it
     * is shared by every row. contentWidth is the screen width in pixels less dpToPx(110),
     * computed once in the constructor.
     */
    public int lastPlayingPosition = -1, contentWidth = 0;
    public Activity activity;
    public boolean isLoading = false;
    /**
     * Compared with each post's channel id in bindContent to decide whether the pin icon may show;
     * set through setChannelId.
     */
    public String channelId = "";

    /**
     * Used as a plain number: 2 combined with isSubscribed false disables commenting, reacting and
     * sharing, and 3 adds bottom padding to each row at holder creation.
     */
    public int feedType;


    /*所有Feed的数量*/
    public int itemCount = 0;
    /**
     * When false and feedType is 2, rows get a disabled comment box and no share icon, and emoji
     * selection is refused; changed at runtime through setCanInteract.
     */
    public boolean isSubscribed = false;

    /**
     * Reads the default display's metrics once, so contentWidth does not follow later size
     * changes. Example: a 1080-pixel-wide screen where dpToPx(110) gives 330 yields 750.
     */
    public FeedAdapter(Activity activity, Context context, List<FeedAllData.FeedData> contentList, FeedActionListener listener, int feedType, boolean isSubscribed) {
        super(context, contentList, LayoutIds.I1);
        this.listener = listener;
        this.activity = activity;

        /*计算屏幕的宽度（减去水平 padding）*/
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        contentWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(110);

        this.feedType = feedType;
        this.isSubscribed = isSubscribed;
    }


    /*是否加载所有评论*/
    public final boolean isAllCommentsLoaded(FeedAllData.FeedData feedData) {
        // Returns true either when the loaded comments already reach the stored total or when the
        // paging counter shows a short page. Example: count 10 with 10 loaded gives true, and
        // count 12 with 4 loaded, page size 5 and showMoreCount 3 gives true because 3 < 5.
        if (feedData.getComments() != null) {
            int allCommentsSize = feedData.getCommentCount();//库中所有评论
            int loadedCommentsSize = feedData.getComments().size();//已加载的评论
            if (allCommentsSize <= loadedCommentsSize) {
                return true;
            }
        }


        //分页， 获取评论
        int pageSize = feedData.getPageSize();
        // A page size of zero or less, with comments still outstanding, reports that more remain.
        if (pageSize <= 0) {
            return false;
        }

        // A value below the page size is taken as the last, short page; equal or larger means
        // another page may follow.
        int showMoreCount = feedData.getShowMoreCount();
        return showMoreCount < pageSize;
    }



    /**
     * Opens the full text that the captured matcher found in its last find, with an ACTION_VIEW
     * intent started from the adapter context; the view argument is not read.
     */
    public final void openYoutubeLink(Matcher matcher, View view) {
        //使用 matcher.group(0) 获取完整匹配的内容（如 "https://www.youtube.com/watch?v=..."）
        String url = matcher.group(0);

        Uri uri = Uri.parse(url);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * Passes the model's own expanded flag so a recycled row restores the collapse state of the
     * post it now shows, not the previous one.
     */
    @Override
    public void bindItem(FeedViewHolder holder, FeedAllData.FeedData model, int position) {
        holder.bindData(model, position, model.isExpanded());
    }



    @Override
    public FeedViewHolder createHolder(View itemView) {
        return new FeedViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(FeedViewHolder holder) {
        // Releasing on recycle means a row that scrolls away drops its player; bindMedia creates a
        // fresh one when a video post is bound again.
        super.onViewRecycled(holder);
        //停止视频播放
        holder.releasePlayer();
    }

    /**
     * Only stored; each row picks the new value up at its next bind.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }



    /**
     * Callbacks for the actions a row forwards. Positions are the adapter positions captured at
     * bind time, and the CommentsModel argument is null in every call made from this class.
     */
    public interface FeedActionListener {
        void onCommentSubmit(int position, String content, boolean isPrivate, CommentsModel comments);

        /**
         * Receives the previous and the new playing positions; the previous one is -1 before any
         * playback has been reported.
         */
        void onVideoPlayed(int lastPosition, int position);

        void onShowMoreComments(int position);

        /**
         * Fired from the more-button dialog after a yes answer and carries no post or position.
         */
        void onDeleteConfirmed();

        /**
         * The share icon calls this with the icon as the view and canDelete true only when the
         * current user's nickname equals the author's.
         */
        void onCommentClick(FeedAllData.FeedData feedData, View view, boolean isPrivate, boolean canDelete, CommentsModel comments);

        void onDeleteClick(FeedAllData.FeedData feedData);

        /**
         * Hands over the row's EmojiCountView together with the post position and the chosen
         * emoji.
         */
        void onEmojiClick(int postPosition, String emotionId, EmojiCountView emojiCountView);
    }


    /**
     * Holds one row's views. bindContent runs on every bind because it resets the visibility, text
     * and listeners that a recycled row carries over from its previous post.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout, headerLayout, bannerLayout;
        public ImageView avatarView, pinImage, shareImage, sendButton, moreButton, moreImage, bannerImage;
        public ProgressBar progressBar;
        public TextView nicknameView, dateView, postTimeView, showMoreCommentsView, unreadCommentsView;
        public LinkTextView contentView;
        public EmojiCountView likeCountView;
        public CardView mediaCard;
        public FrameLayout mediaFrameLayout;
        public EditText commentInput;
        public LinearLayout showcaseLayout, commentsLayout, commentButtonLayout;
        public RecyclerView commentsRecyclerView;



        /**
         * Set only when a video post is bound and cleared by releasePlayer; pausePlayer and
         * releasePlayer do nothing while it is null.
         */
        public DravadexPlayerView playerView;

        /**
         * Kept so that the next bind can remove it. Without that, a recycled row would stack
         * watchers, and one newline would submit the comment once per watcher.
         */
        private TextWatcher commentWatcher;

        public FeedViewHolder(View itemView) {
            super(itemView);

            rootLayout = itemView.findViewById(ResourceIds.jd);

            //点击根布局 取消 所有的焦点
            rootLayout.setOnClickListener(v -> {
                // 收起键盘
                KeyboardUtils.hideKeyboard(activity);
                //// 取消输入框的焦点
                commentInput.clearFocus();
            });


            // Type 3 rows get 60dp of extra bottom padding, applied only when the holder is
            // created.
            if (feedType == 3) {
                rootLayout.setPadding(0, 0, 0, DisplayUtils.dpToPx(60));
            }
            avatarView = itemView.findViewById(ResourceIds.K8);
            moreImage = itemView.findViewById(ResourceIds.M8);

            headerLayout = itemView.findViewById(ResourceIds.Gi);
            nicknameView = itemView.findViewById(ResourceIds.wq);
            mediaFrameLayout = itemView.findViewById(ResourceIds.oc);
            mediaCard = itemView.findViewById(ResourceIds.H2);
            commentButtonLayout = itemView.findViewById(ResourceIds.qd);
            unreadCommentsView = itemView.findViewById(ResourceIds.ps);
            dateView = itemView.findViewById(ResourceIds.Ot);
            postTimeView = itemView.findViewById(ResourceIds.as);
            contentView = itemView.findViewById(ResourceIds.np);
            likeCountView = itemView.findViewById(ResourceIds.F3);
            progressBar = itemView.findViewById(ResourceIds.j2);
            moreButton = itemView.findViewById(ResourceIds.j8);
            pinImage = itemView.findViewById(ResourceIds.P8);
            shareImage = itemView.findViewById(ResourceIds.R4);
            showcaseLayout = itemView.findViewById(ResourceIds.L1);
            commentInput = itemView.findViewById(ResourceIds.Q3);
            sendButton = itemView.findViewById(ResourceIds.d7);
            commentsRecyclerView = itemView.findViewById(ResourceIds.Nh);
            // With nested scrolling off, the comment list moves with the outer feed instead of
            // scrolling on its own.
            commentsRecyclerView.setNestedScrollingEnabled(false);
            showMoreCommentsView = itemView.findViewById(ResourceIds.Qs);
            commentsLayout = itemView.findViewById(ResourceIds.Ec);

            bannerImage = itemView.findViewById(ResourceIds.W9);
            bannerLayout = itemView.findViewById(ResourceIds.C4);

        }



        /**
         * Binds nothing when the context is a destroyed BaseActivity or the post has no user.
         * Otherwise it loads the author avatar and the signed-in user's avatar, with 4 as the
         * rounding argument, and then everything else through bindContent.
         */
        public void bindData(FeedAllData.FeedData data, int position, boolean expanded) {

            // 页面已销毁或没有用户信息时不绑定
            if (!(context instanceof BaseActivity && ((BaseActivity) context).isDestroyed()) && data.getUser() != null) {
                ImageLoader.loadCroppedImage(context, DomainConfig.resolveImageUrl(data.getUser().getPhotoUri()), avatarView);

                //当前用户的头像
                ImageLoader.loadRoundedImage(context, DomainConfig.resolveImageUrl(UserManagerProvider.getInstance().getUserStateInfo().avatar), moreImage, 4);
                //内容，图片和视频
                bindContent(data, position, expanded);
            }

        }



        /*实时获取 点赞的 view*/
        public EmojiCountView getLikeCountView() {
            return likeCountView;
        }


        /*点击全部评论*/
        public final void onCommentClick(int position, View v) {

            //清除掉页面触摸的焦点
            commentInput.clearFocus();
            //隐藏软键盘
            KeyboardUtils.hideKeyboard(activity);

            // The progress bar switched on below stays visible until the row is bound again,
            // because bindContent hides it first thing.
            if (listener != null) {
                listener.onShowMoreComments(position);
            }
            // show progress
            progressBar.setVisibility(View.VISIBLE);
        }

        /*点击用户名字*/
        public final void onUserClick(FeedAllData.FeedData feedData, View v) {
            //隐藏软键盘
            KeyboardUtils.hideKeyboard(activity);
            //清除掉页面触摸的焦点
            commentInput.clearFocus();

            //打开 “profile page” 用户信息页面
            SocialProfileActivity.start(context, feedData.getUser().getNickName(), true);
        }

        /*点击头像*/
        public final void onAvatarClick(FeedAllData.FeedData feedData, View v) {
            //隐藏软键盘
            KeyboardUtils.hideKeyboard(activity);
            //清除掉页面触摸的焦点
            commentInput.clearFocus();
            //打开 “profile page” 用户信息页面
            SocialProfileActivity.start(context, feedData.getUser().getNickName(), true);

        }


        /*输入评论  点击发送*/
        public final void onSendClick(int position, View v) {
            // Feed type 2 without a subscription shows an error toast instead of sending.
            // Otherwise the text goes out as a public comment (isPrivate false), and the box is
            // cleared only when a listener exists.
            if (feedType == 2 && !isSubscribed) {
                ToastHelper.showErrorResId(StringIds.b8);
            } else {
                //隐藏软键盘
                KeyboardUtils.hideKeyboard(activity);
                //清除掉页面触摸的焦点
                commentInput.clearFocus();

                if (listener != null) {
                    listener.onCommentSubmit(position, commentInput.getText().toString(), false, null);
                    commentInput.setText("");
                }
            }
        }


        /*点击 pin*/
        public final void onDeleteClick(FeedAllData.FeedData feed, View v) {
            if (listener != null) {
                listener.onDeleteClick(feed);
            }
        }


        /*点击share*/
        public final void onShareClick(FeedAllData.FeedData feed, View v) {
            //隐藏软键盘
            KeyboardUtils.hideKeyboard(activity);
            commentInput.clearFocus();

            if (listener != null) {
                // canDelete is the same nickname comparison between current user and author that
                // bindContent uses for isOwner.
                listener.onCommentClick(feed, shareImage, false, UserManagerProvider.getInstance().getUserStateInfo().nickName.equals(feed.getUser().getNickName()), null);
            }
        }




        //释放资源
        public void releasePlayer() {
            if (playerView != null) {
                playerView.release();  // 停止并释放视频播放器
                playerView = null;  // 清除引用
            }
        }


        /*bindShowcases*/
        public final void bindShowcases(FeedAllData.FeedData feed) {
            // Rebuilds the cards from scratch on each bind: removeAllViews drops cards left by the
            // previous post, then one FeedPairCardView is added per showcase. An empty list hides
            // the layout instead.
            List<FeedAllData.Showcases> showcasesList = feed.getShowcases();
            if (showcasesList.isEmpty()) {
                showcaseLayout.setVisibility(View.GONE);
            } else {
                showcaseLayout.setVisibility(View.VISIBLE);
                showcaseLayout.removeAllViews();
                // Add each pairCase to the showcaseLayout
                for (int i = 0; i < showcasesList.size(); i++) {
                    FeedAllData.Showcases showcase = showcasesList.get(i);
                    FeedPairCardView feedPairCardView = new FeedPairCardView(context);
                    feedPairCardView.setPairCase(showcase);
                    showcaseLayout.addView(feedPairCardView);
                }
            }
        }





        public final void bindComments(RecyclerView commentsRecyclerView, FeedAllData.FeedData feedData, int position) {
            // Null or empty comments hide the list. Otherwise a new SocialCommentAdapter is built
            // on each bind with the post, listener, position and the locked flag (feed type 2
            // without subscription), and a single-span vertical GridLayoutManager lays the
            // comments out as a plain list.
            if (feedData.getComments() == null || feedData.getComments().isEmpty()) {
                commentsRecyclerView.setVisibility(View.GONE);
            } else {
                commentsRecyclerView.setVisibility(View.VISIBLE);
                SocialCommentAdapter adapter = new SocialCommentAdapter(activity, context, feedData, listener, position, feedType == 2 && !isSubscribed);
                commentsRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
                commentsRecyclerView.setAdapter(adapter);
            }
        }


        /**
         * Re-attached on every bind because each lambda captures this bind's position and post; a
         * recycled row would otherwise report actions for its old post.
         */
        public final void bindListeners(FeedAllData.FeedData feedData, int position) {


            //点击处理
            commentButtonLayout.setOnClickListener(v -> onCommentClick(position, v));

            /*当用户在输入框中按下回车键时发送评论*/
            commentInput.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Enter is handled, so the matching key-up does not send
                    // a second time. Blank text returns false, so the key reaches the field as
                    // usual.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (StringUtils.isBlank(commentInput.getText().toString())) {
                            return false;
                        }

                        //隐藏软键盘
                        KeyboardUtils.hideKeyboard(activity);
                        commentInput.clearFocus();

                        if (listener != null) {
                            listener.onCommentSubmit(position, commentInput.getText().toString(), false, null);
                            commentInput.setText("");
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            /*根据输入框是否为空切换 sendButton 的图标；以换行结尾时发送评论*/
            if (commentWatcher != null) {
                commentInput.removeTextChangedListener(commentWatcher);
            }
            commentWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Second send path, for keyboards that insert a newline instead of sending a
                    // key event. The length check skips a lone newline. Clearing the text
                    // re-enters this watcher with empty text, which fails the check, so it does
                    // not loop.
                    if (s.length() > 1 && s.charAt(s.length() - 1) == '\n') {
                        if (StringUtils.isBlank(commentInput.getText().toString())) {
                            return;
                        }

                        //隐藏软键盘
                        KeyboardUtils.hideKeyboard(activity);
                        commentInput.clearFocus();

                        if (listener != null) {
                            listener.onCommentSubmit(position, commentInput.getText().toString(), false, null);
                            commentInput.setText("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Swaps the send icon and sets a 4-pixel padding, depending on whether the box
                    // holds non-blank text.
                    if (StringUtils.isBlank(commentInput.getText().toString())) {
                        sendButton.setImageResource(DrawableIds.q0);
                        sendButton.setPadding(0, 0, 0, 0);
                    } else {
                        sendButton.setImageResource(DrawableIds.h1);
                        sendButton.setPadding(4, 4, 4, 4);
                    }
                }
            };
            commentInput.addTextChangedListener(commentWatcher);
            /*点击用户名字*/
            headerLayout.setOnClickListener(v -> onUserClick(feedData, v));
            /*点击头像*/
            avatarView.setOnClickListener(v -> onAvatarClick(feedData, v));
            /*输入评论  点击发送*/
            sendButton.setOnClickListener(v -> onSendClick(position, v));


            /*点击更多*/
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐藏软键盘
                    KeyboardUtils.hideKeyboard(activity);
                    //取消掉焦点
                    commentInput.clearFocus();


                    // Builds a new dialog per click with both flags false, and a yes result calls
                    // onDeleteConfirmed on the listener. bindContent hides this button on every
                    // bind.
                    FeedPostDialog feedPostDialog = new FeedPostDialog(context, new IndexedCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean yes, int tag) {
                            if (yes) {
                                listener.onDeleteConfirmed();
                            }
                        }
                    }, false, false);

                    feedPostDialog.bind(feedData);
                    feedPostDialog.show();
                }
            });

            /*点击更多选项和 pin */
            pinImage.setOnClickListener(v -> onDeleteClick(feedData, v));

            /*点击share*/
            shareImage.setOnClickListener(v -> onShareClick(feedData, v));
        }




        /**
         * Shows at most one media item and prefers the first image over any video. The frame is
         * emptied first so a recycled row does not keep the previous post's view.
         */
        public final void bindMedia(FeedAllData.FeedData feedModel, int position) {

            //获取图片和视频
            List<FeedAllData.Image> images = feedModel.getContent().getImgs();
            List<FeedAllData.Video> videos = feedModel.getContent().getVids();

            //没有图片和视频
            if (images.isEmpty() && videos.isEmpty()) {
                mediaCard.setVisibility(View.GONE);
                return;
            }

            //只展示第一个图片
            if (!images.isEmpty()) {
                mediaCard.setVisibility(View.VISIBLE);
                mediaFrameLayout.removeAllViews();

                //只展示第一个图片
                FeedAllData.Image image = images.get(0);
                mediaFrameLayout.addView(ImageHelper.createImageView(context, image.imageUrl, image.width, image.height));
            } else {
                mediaCard.setVisibility(View.VISIBLE);
                mediaFrameLayout.removeAllViews();

                //只展示第一个视频
                FeedAllData.Video video = videos.get(0);
                //根据视频的宽和高设置
                playerView = ImageHelper.createPlayerView(context, video.width, video.height);
                // The player is kept in playerView so that recycling can release it and
                // pausePlayer can pause it.
                mediaFrameLayout.addView(playerView);


                // The cast requires the adapter context to be an AppCompatActivity; any other
                // context throws ClassCastException here.
                playerView.preparePlay(video.streamUrl, (AppCompatActivity) context);
                playerView.showCover(0, new PlayerViewCallback() {
                    @Override
                    public void setImageView(ImageView imageView) {
                        Glide.with(context).load(video.thumbnailsUrl).format(DecodeFormat.PREFER_ARGB_8888).into(imageView);
                    }

                    @Override
                    public void onPlaybackChanged(boolean isPlaying) {
                        // Reports only a change of playing row, whatever isPlaying says. With
                        // lastPlayingPosition 2 and this row at 5, the listener gets (2, 5) and
                        // the field becomes 5; later callbacks from row 5 are ignored until
                        // another row reports.
                        if (listener != null && lastPlayingPosition != position) {
                            listener.onVideoPlayed(lastPlayingPosition, position);
                            lastPlayingPosition = position;
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Codes 1 and 2 show the same toast, and any other code shows nothing.
                        if (errorCode == 1) {
                            ToastHelper.showError("This video is currently encoding. It will be available to watch shortly.");
                        } else if (errorCode == 2) {
                            ToastHelper.showError("This video is currently encoding. It will be available to watch shortly.");
                        }
                    }
                });
            }
        }

        public final void bindContent(FeedAllData.FeedData feed, int position, boolean expanded) {
            // Hides any progress bar left on by onCommentClick.
            progressBar.setVisibility(View.GONE);

            nicknameView.setText(feed.getUser().getNickName());


            String content = feed.getContent().getText();

            SocialFeedPostModel socialFeedPost = ConfigManager.socialFeedPost;
            // Uses the configured collapsed row count when the config object exists, else 8 lines.
            int maxCollapsedLines = socialFeedPost == null ? 8 : socialFeedPost.collapsedRowCount; // Default collapsed max lines

            contentView.setTextIsSelectable(true);
            contentView.setMaxCollapsedLines(maxCollapsedLines);
            contentView.setTextWithClickableLinks(content);
            contentView.setExpanded(expanded);


            /*朋友圈发送的时间*/
            long time = feed.getCreatedDate();
            dateView.setText(DateUtils.formatTimeAgo(time));
            dateView.setVisibility(View.VISIBLE);

            //文本为空，就隐藏
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

            //当前是显示最后一个
            int lastIndex = itemCount - 1;
            //最后一个就显示得了
            commentsLayout.setVisibility(lastIndex == position ? View.VISIBLE : View.GONE);

            // The comment section set above opens only on position itemCount - 1: with itemCount 5
            // only row 4 shows it, and with the default 0 no row does. The show-more button hides
            // once isAllCommentsLoaded returns true.
            commentButtonLayout.setVisibility(isAllCommentsLoaded(feed) ? View.GONE : View.VISIBLE);
            if (feed.getComments() != null) {
                // Counts comments not yet loaded: a total of 12 with 4 loaded shows "Show More
                // Comments (8)".
                showMoreCommentsView.setText(String.format("Show More Comments (%d)", feed.getCommentCount() - feed.getComments().size()));
            }

            // The unread badge subtracts the loaded comments from the unread total: 5 unread with
            // 3 loaded shows 2, and zero or a negative result hides it.
            int unreadCount = feed.getTotalUnreadComments() - (feed.getComments() == null ? 0 : feed.getComments().size());
            if (unreadCount > 0) {
                unreadCommentsView.setVisibility(View.VISIBLE);
                unreadCommentsView.setText("" + unreadCount);
            } else {
                unreadCommentsView.setVisibility(View.GONE);
            }
            // publishTime is added to the current time, so it acts as a millisecond offset from
            // now; 3,600,000 shows a time one hour ahead. When DateUtils.isSameDay is true only
            // HH:mm is shown, otherwise the full date is shown, and the relative date line is
            // hidden.
            postTimeView.setVisibility(feed.publishTime > 0 ? View.VISIBLE : View.GONE);
            if (feed.publishTime > 0) {
                long postTime = System.currentTimeMillis() + feed.publishTime;
                boolean isDayOnly = DateUtils.isSameDay(postTime);
                String timeString = "Post at " + DateUtils.formatDate(postTime, isDayOnly ? "HH:mm" : "yyyy-MM-dd HH:mm");
                postTimeView.setText(timeString);

                //准备发布的，隐藏朋友圈时间
                dateView.setVisibility(View.GONE);
            }


            //emoji
            likeCountView.setLikes(feed.getFeedId(), feed.getLikes(), new IndexedCallback<String>() {
                // This first callback forwards without the subscription check and hands over the
                // view through getLikeCountView().
                @Override
                public void onResult(String emoji, int tag) {
                    if (listener != null) {
                        listener.onEmojiClick(position, emoji, getLikeCountView());
                    }
                }
            }, new EmojiCountView.OnEmojiSelectListener() {
                // Emoji selection is refused with a toast for feed type 2 without a subscription,
                // the same gate as sending a comment.
                @Override
                public void onEmojiSelected(String emoji) {
                    if (feedType == 2 && !isSubscribed) {
                        ToastHelper.showErrorResId(StringIds.b8);
                    } else {
                        if (listener != null) {
                            listener.onEmojiClick(position, emoji, likeCountView);
                        }
                    }
                }
            });


            // Locks the comment box and reactions for feed type 2 without a subscription. The else
            // branch restores them, because a recycled row may have been locked before.
            if (feedType == 2 && !isSubscribed) {
                commentInput.setHint(StringIds.ec);
                commentInput.setEnabled(false);
                likeCountView.setCanClick(false);
            } else {
                commentInput.setHint(StringIds.Z0);
                commentInput.setEnabled(true);
                likeCountView.setCanClick(true);
            }


            //当前用户是不是owner
            boolean isOwner = UserManagerProvider.getInstance().getUserStateInfo().nickName.equals(feed.getUser().getNickName());
            //share
            shareImage.setVisibility(feedType == 2 && !isSubscribed ? View.GONE : View.VISIBLE);
            // The more button is hidden on every bind. The pin shows only for pinned posts whose
            // author is the current user or whose channel equals channelId.
            moreButton.setVisibility(View.GONE);
            //pin 是不是作者
            pinImage.setVisibility(isOwner || feed.getChannelId().equals(channelId) ? feed.isPinned() ? View.VISIBLE : View.GONE : View.GONE);

            bindMedia(feed, position);
            bindShowcases(feed);
            bindListeners(feed, position);
            bindComments(commentsRecyclerView, feed, position);

            // The banner starts hidden on each bind, so only text in which showVideoThumbnail
            // finds a video link brings it back.
            bannerLayout.setVisibility(View.GONE);
            showVideoThumbnail(content, bannerImage, bannerLayout);


        }


        /**
         * Negative positions are ignored; otherwise this holder's own player is paused, and the
         * position plays no further part.
         */
        public void pausePlayer(int position) {
            if (position < 0) {
                return;
            }
            if (playerView != null) {
                playerView.pause();
            }
        }
    }


    /**
     * Picks a pattern by the path form the link contains, defaulting to a v= query parameter, and
     * returns the 11-character id group or null. A watch?v= link contains none of the listed path
     * forms, so it uses the default, and an id shorter than 11 characters gives null.
     */
    public String extractYoutubeVideoId(String youtubeUrl) {
        String pattern = "v=([a-zA-Z0-9_-]{11})";
        if (youtubeUrl.contains("youtube.com/live/")) {
            pattern = "https?://(?:www\\.)?youtube\\.com/live/([A-Za-z0-9_-]{11})";
        } else if (youtubeUrl.contains("youtube.com/shorts/")) {
            pattern = "https?://(?:www\\.)?youtube\\.com/shorts/([A-Za-z0-9_-]{11})";
        } else if (youtubeUrl.contains("youtube.com/embed/")) {
            pattern = "https?://(?:www\\.)?youtube\\.com/embed/([A-Za-z0-9_-]{11})";
        } else if (youtubeUrl.contains("youtube.com/watch/")) {
            pattern = "https?://(?:www\\.)?youtube\\.com/watch/([A-Za-z0-9_-]{11})";
        } else if (youtubeUrl.contains("youtu.be/")) {
            pattern = "youtu\\.be/([a-zA-Z0-9_-]{11})";
        }

        // 创建正则表达式对象
        Pattern r = Pattern.compile(pattern);
        Matcher matcher = r.matcher(youtubeUrl);

        if (matcher.find()) {
            return matcher.group(1);  // 返回捕获的视频 ID
        } else {
            return null;  // 没找到视频 ID
        }
    }

    /**
     * Blank text returns at once. The broad pattern tests whether the text holds a video link at
     * all. On a match the banner is shown, extractYoutubeVideoId supplies the id for the thumbnail
     * address, and a click opens the matched text through the captured matcher.
     */
    public final void showVideoThumbnail(String link, ImageView imageView, RelativeLayout bannerLayout) {
        if (StringUtils.isBlank(link)) {
            return;
        }
        //google youtube
        String youtubeRegex = "(https?://)?(www\\.)?(youtube\\.com|youtu\\.be)/(watch\\?v=[A-Za-z0-9_-]+|embed/[A-Za-z0-9_-]+|shorts/[A-Za-z0-9_-]+|live/[A-Za-z0-9_-]+|[A-Za-z0-9_-]+)";
        Pattern compiledPattern = Pattern.compile(youtubeRegex);
        Matcher matcher = compiledPattern.matcher(link);
        if (matcher.find()) {
            bannerLayout.setVisibility(View.VISIBLE);
            String videoId = extractYoutubeVideoId(link);
            String thumbnailUrl = "https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";
            ImageLoader.loadImageHideOnError(context, thumbnailUrl, imageView, 6, true, bannerLayout);
            bannerLayout.setOnClickListener(v -> openYoutubeLink(matcher, v));
        }

    }

    /**
     * Rebinds every row, because bindContent, onSendClick and the emoji selection callback all
     * read isSubscribed for their gate.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setCanInteract(boolean canInteract) {
        isSubscribed = canInteract;
        notifyDataSetChanged();
    }

    /**
     * Only stores the count, and rows read it at their next bind. Set it before binding so the
     * correct last row opens its comment section.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
