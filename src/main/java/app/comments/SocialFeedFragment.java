/*
 * Drives a paged post list from SocialManager. initView builds the feed adapter and, in mode 1,
 * the creator strip, then wires pull-to-refresh and load-more to loadFeed, which fills the shared
 * feeds list that the adapter reads. Adapter callbacks come back through the FeedActionListener
 * methods. A comment goes through the pendingFeed/pendingPosition pair, which onCommentSubmit sets
 * and sendComment reads, and each successful write reloads that post's comments or the whole list.
 * Menu picks route through onAction to dialogs whose results call SocialManager, and media picking
 * uses one launcher and the single pickCallback slot.
 */
package app.comments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.bean.social.CommentsModel;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.bean.social.creator.CreatorModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.social.post.CommentInputDialog;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;
import com.dravadex.pro.ui.main.social.view.EmojiCountView;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.moderation.CommentDurationDialog;
import app.moderation.FeedPostDialog;
import app.moderation.ListSelectPopup;
import app.moderation.ReplyInputDialog;
import app.moderation.ReportDialog;
import app.social.comments.CreatorListAdapter;
import app.social.comments.FeedAdapter;
import app.util.JsonUtils;
import app.util.StringUtils;
import compose.CommentPostRequest;
import event.SubscriptionChangedEvent;
import media.MediaPicker;
import ui.BaseFragment;
import ui2.ToastHelper;

/**
 * The social feed: a paged list of posts with their reactions and comments. What it lists is set
 * by getFeedMode: 1 every post (with the creators to follow above it), 2 a creator's channel,
 * whose posts can only be reacted to and commented on by subscribers, 3 one user's own posts.
 * It sends new posts, comments and replies, and the moderation actions of its menus (report,
 * mute, warn, block, delete, pin).
 */
public abstract class SocialFeedFragment extends BaseFragment implements
        FeedAdapter.FeedActionListener, CommentInputDialog.CommentSubmitListener, MediaPicker {

    /**
     * Argument key read back in initView, so the nick name survives when the framework recreates
     * the fragment from its arguments.
     */
    public static final String KEY_NICK_NAME = "nickName";
    /**
     * Posts asked for in each loadFeed request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Comments per page; loadComments derives the next page number from it and NewCommentsCallback
     * stores it on the post.
     */
    public static final int COMMENT_PAGE_SIZE = 10;

    /**
     * Sent with every loadFeed request; stays empty unless the arguments carry KEY_NICK_NAME.
     */
    public String nickName = "";
    public String channelId = "";
    /**
     * Set by initView and setShowEmptyPlaceholder; the adapter gets it at creation and again
     * through setCanInteract.
     */
    public boolean canInteract;
    /**
     * Next page to ask for, counted from 1: reloadFeedList resets it and loadFeed advances it only
     * after a non-empty page arrives.
     */
    public int page = 1;
    /**
     * Handed to FeedAdapter by reference, so it is changed in place (clear, addAll) and followed
     * by a notify, never replaced.
     */
    public final List<FeedAllData.FeedData> feeds = new ArrayList<>();

    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RecyclerView creatorsView;
    public TextView emptyView;
    public FeedAdapter adapter;
    public CreatorListAdapter creatorAdapter;

    /** The post that a reply or a comment typed in the comment dialog belongs to. */
    public FeedAllData.FeedData pendingFeed;
    /**
     * Set together with pendingFeed; -1 until a comment box has been used.
     */
    public int pendingPosition = -1;
    /**
     * Holds the caller of pickImage until the picker returns; onMediaPicked clears it.
     */
    public RequestCallback<Uri> pickCallback;

    /**
     * Registered in a field initializer so the launcher exists before the fragment starts, as
     * registerForActivityResult requires.
     */
    public final ActivityResultLauncher<PickVisualMediaRequest> mediaLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), this::onMediaPicked);

    /**
     * Used by the framework on recreation; it then restores the arguments set by the other
     * constructor.
     */
    public SocialFeedFragment() {
    }

    /**
     * The nick name goes into the arguments rather than a field so initView still finds it after
     * recreation.
     */
    public SocialFeedFragment(String nickName) {
        Bundle args = new Bundle();
        args.putString(KEY_NICK_NAME, nickName);
        setArguments(args);
    }

    /** 1 every post, 2 a creator's channel, 3 one user's own posts. */
    public abstract int getFeedMode();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_feed;
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            nickName = getArguments().getString(KEY_NICK_NAME, "");
        }
        // A channel's posts stay locked until the host reports a subscription.
        canInteract = getFeedMode() != 2;

        emptyView = rootView.findViewById(R.id.tv_feed_empty);
        recyclerView = rootView.findViewById(R.id.rv_feed);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(getContext()));
        // The adapter gets feeds itself and the current canInteract, so canInteract must be
        // settled before this line.
        adapter = new FeedAdapter(requireActivity(), requireActivity(), feeds, this, getFeedMode(), canInteract);
        // Applies a channel set through setChannelFilter before the view existed.
        adapter.setChannelId(channelId);
        recyclerView.setAdapter(adapter);

        creatorsView = rootView.findViewById(R.id.rv_creators);
        // Only mode 1 shows the horizontal creator strip and asks for creators; every other mode
        // hides it.
        if (getFeedMode() == 1) {
            creatorAdapter = new CreatorListAdapter(getContext(), new ArrayList<>());
            creatorsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            creatorsView.setAdapter(creatorAdapter);
            loadCreators();
        } else {
            creatorsView.setVisibility(View.GONE);
        }

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // Pull-to-refresh reloads page 1 without the loading dialog.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                SocialFeedFragment.this.onRefresh();
            }
        });
        // Load-more asks for whatever page holds, which the last non-empty reply advanced.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadFeed();
            }
        });
        // First load shows the loading dialog; both loadFeed callbacks hide it.
        reloadFeedList(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before initView, so onSubscriptionChanged can run while adapter
        // is still null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /** A subscription changed on a profile screen: the posts' lock and content may differ now. */
    @Subscribe
    public void onSubscriptionChanged(SubscriptionChangedEvent event) {
        // Skips events that arrive before initView has built the adapter.
        if (adapter != null) {
            onRefresh();
        }
    }

    /** The channel whose posts the current user may pin (an assistant's channel). */
    public void setChannelFilter(String channelId) {
        this.channelId = channelId;
        // Before initView the adapter is null; initView then passes channelId to the adapter it
        // creates.
        if (adapter != null) {
            adapter.setChannelId(channelId);
        }
    }

    /**
     * Whether the posts may be reacted to and commented on (for a channel: the user is subscribed,
     * content is paused, or it is the user's own).
     */
    public void setShowEmptyPlaceholder(boolean visible) {
        // initView sets canInteract from getFeedMode, so a call made before initView does not
        // carry over; later calls reach the adapter directly.
        canInteract = visible;
        if (adapter != null) {
            adapter.setCanInteract(visible);
        }
    }

    /** Loads the first page again, with the loading dialog when showLoading is true. */
    public void reloadFeedList(boolean showLoading) {
        // With page at 1, loadFeed's success clears feeds before adding the rows.
        page = 1;
        if (showLoading) {
            showLoading();
        }
        loadFeed();
    }

    public void onRefresh() {
        reloadFeedList(false);
    }

    public final void loadCreators() {
        SocialManager.getInstance().loadCreator(new RequestCallback<CreatorModel>() {
            @Override
            public void onSuccess(CreatorModel data) {
                // Results after detach and replies without rows change nothing; an empty row list
                // hides the strip.
                if (!isAdded() || data == null || data.rows == null) {
                    return;
                }
                creatorAdapter.setCreators(data.rows);
                creatorsView.setVisibility(data.rows.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(DravadexException ex) {
                if (isAdded()) {
                    creatorsView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadFeed() {
        // Captured so the reply is judged by the page it answers, even if page changes before it
        // arrives.
        final int requested = page;
        // The adapter shows its loading state until either callback clears it.
        adapter.setLoading(true);
        SocialManager.getInstance().loadFeed(nickName, requested, PAGE_SIZE, getFeedMode() == 1, new RequestCallback<FeedAllData>() {
            @Override
            public void onSuccess(FeedAllData data) {
                // After detach no view or dialog is touched.
                if (!isAdded()) {
                    return;
                }
                hideLoading();
                adapter.setLoading(false);
                // A null body or null rows counts as an empty page.
                List<FeedAllData.FeedData> rows = data == null || data.getRows() == null ? new ArrayList<>() : data.getRows();
                // A page-1 reply replaces the list; any later page appends to it.
                if (requested == 1) {
                    feeds.clear();
                }
                feeds.addAll(rows);
                // An empty page leaves page unchanged, so the next load-more asks for the same
                // page again.
                if (!rows.isEmpty()) {
                    page = requested + 1;
                }
                adapter.setItemCount(feeds.size());
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.closeHeaderOrFooter();
                // Example: total 25 with pages of 10; after page 3 feeds holds 25, 25 >= 25 and
                // load-more stops. A null body also stops it.
                refreshLayout.setNoMoreData(data == null || feeds.size() >= (int) data.getTotal());
            }

            @Override
            public void onError(DravadexException ex) {
                if (!isAdded()) {
                    return;
                }
                // On failure feeds and page are kept, so a retry asks for the same page.
                hideLoading();
                adapter.setLoading(false);
                refreshLayout.closeHeaderOrFooter();
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    /** Opens the dialog for a new post (text, image or video, attached trades). */
    public void openPostDialog() {
        // The fragment serves as both submit listener and media picker for the dialog.
        new ShowcasePostDialog(requireContext(), this, false, false, this).show();
    }

    /** Loads the next page of a post's comments into it. */
    public final void loadComments(int position, boolean fromStart) {
        // Positions outside feeds, for example after a reload shrank the list, are ignored.
        if (position < 0 || position >= feeds.size()) {
            return;
        }
        FeedAllData.FeedData feed = feeds.get(position);
        // fromStart drops the held comments, so the page computed below becomes 1.
        if (fromStart || feed.getComments() == null) {
            feed.setComments(new ArrayList<>());
        }
        // Example: 23 held comments give 23 / 10 + 1 = 3; none gives page 1. NewCommentsCallback
        // skips comments already held if a page is fetched twice.
        int nextPage = feed.getComments().size() / COMMENT_PAGE_SIZE + 1;
        SocialManager.getInstance().loadComments(feed.getFeedId(), "", nextPage, COMMENT_PAGE_SIZE,
                new NewCommentsCallback(this, feed, position));
    }

    @Override
    public void onCommentSubmit(int position, String content, boolean isPrivate, CommentsModel comments) {
        if (position < 0 || position >= feeds.size()) {
            return;
        }
        // Remembered for sendComment, which runs now or after the reply dialog returns through the
        // other onCommentSubmit.
        pendingFeed = feeds.get(position);
        pendingPosition = position;
        // A reply opens the comment dialog on the comment being answered; that dialog later calls
        // back with the typed text.
        if (isPrivate && comments != null) {
            // A reply: its text is typed in the comment dialog.
            new CommentInputDialog(requireContext(), this, comments, false, true).show();
            return;
        }
        // Blank text sends nothing, though pendingFeed has already moved to this post.
        if (StringUtils.isBlank(content)) {
            return;
        }
        sendComment(false, "", "", "", content);
    }

    @Override
    public void onCommentSubmit(CommentPostRequest comment, boolean isReply, String parentCommentId, String grandCommentId, String toUser) {
        // A request that is neither a comment nor a reply is a new post and goes to publish;
        // everything else is sent against pendingFeed.
        if (!comment.isComment && !isReply) {
            publish(comment);
            return;
        }
        sendComment(isReply, parentCommentId, grandCommentId, toUser, comment.content);
    }

    public final void publish(CommentPostRequest request) {
        // After success the list reloads from page 1 so the new post shows.
        showLoading();
        SocialManager.getInstance().publishFeed(request, new RequestCallback<Long>() {
            @Override
            public void onSuccess(Long feedId) {
                hideLoading();
                ToastHelper.showInfoResId(R.string.post_success);
                onRefresh();
            }

            @Override
            public void onError(DravadexException ex) {
                hideLoading();
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    public final void sendComment(boolean isReply, String parentCommentId, String grandCommentId, String toUser, String text) {
        // Read once, so the callback reloads the post that was pending when the comment was sent.
        final FeedAllData.FeedData feed = pendingFeed;
        final int position = pendingPosition;
        // Nothing is sent until onCommentSubmit has chosen a post.
        if (feed == null) {
            return;
        }
        SocialManager.getInstance().postComment(isReply, parentCommentId, grandCommentId, toUser, text,
                feed.getFeedId(), "", new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (isAdded()) {
                            // Reloads from the start so the new comment appears in the order the
                            // server returns.
                            loadComments(position, true);
                        }
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
    }

    @Override
    public void onVideoPlayed(int lastPosition, int position) {
        // A negative lastPosition means no earlier video is playing.
        if (lastPosition < 0) {
            return;
        }
        // Returns null when that row is off screen, in which case nothing is paused.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(lastPosition);
        if (holder instanceof FeedAdapter.FeedViewHolder) {
            ((FeedAdapter.FeedViewHolder) holder).pausePlayer(lastPosition);
        }
    }

    @Override
    public void onShowMoreComments(int position) {
        loadComments(position, false);
    }

    @Override
    public void onDeleteConfirmed() {
        onRefresh();
    }

    /**
     * The menu of a post (isPrivate false) or of a comment: what it offers depends on whose it is
     * and on the user's role.
     */
    @Override
    public void onCommentClick(FeedAllData.FeedData feedData, View view, boolean isPrivate, boolean canDelete, CommentsModel comments) {
        ModerationActions actions = ModerationActions.getInstance();
        // Any of the three roles or the post's own moderator flag counts; it only decides the
        // comment menu.
        boolean moderator = SocialManager.getInstance().isSysadmin() || SocialManager.getInstance().isCreator()
                || SocialManager.getInstance().isAssistant() || feedData.isModerator();
        final List<String> items;
        if (!isPrivate) {
            // Copied because the pin entry is inserted below, which leaves the ModerationActions
            // list as it was.
            items = new ArrayList<>(canDelete ? actions.getOwnerActions() : actions.getReportOnlyActions());
            if (canDelete) {
                // The pin entry goes first and offers the opposite of the post's current state.
                items.add(0, feedData.isPinned() ? ModerationActions.unpinAction : ModerationActions.pinAction);
            }
        } else if (canDelete) {
            items = actions.getOwnerActions();
        } else if (moderator) {
            items = actions.getCommentActions();
        } else {
            items = actions.getReportOnlyActions();
        }
        // The popup's item positions index items, which onItemClick reads back.
        ListSelectPopup popup = new ListSelectPopup(requireContext(), -1, items, 0);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A comment is passed only for comment menus, so onAction treats null as an action
                // on the post itself.
                onAction(items.get(position), feedData, isPrivate ? comments : null);
            }
        });
        popup.showAsDropDown(view);
    }

    public final void onAction(String action, FeedAllData.FeedData feed, CommentsModel comment) {
        // Actions are matched with equals against the ModerationActions constants; an unmatched
        // string does nothing.
        if (ModerationActions.reportAction.equals(action)) {
            new ReportDialog(requireContext(), this::onReport, feed, comment != null, comment).show();
        } else if (ModerationActions.muteAction.equals(action)) {
            new CommentDurationDialog(requireContext(), this::onMute, feed, comment).show();
        } else if (ModerationActions.warnAction.equals(action)) {
            app.moderation.CommentInputDialog dialog = new app.moderation.CommentInputDialog(requireContext(), this::onWarn);
            dialog.bind(feed, comment);
            dialog.show();
        } else if (ModerationActions.blockAction.equals(action)) {
            ReplyInputDialog dialog = new ReplyInputDialog(requireContext(), this::onBlock);
            // Blocks the commenter when the comment has a user, otherwise the post's author.
            dialog.bind(feed, comment != null && comment.user != null ? comment.user.nickName : feed.getUser().getNickName());
            dialog.show();
        } else if (ModerationActions.deleteAction.equals(action)) {
            // A comment is deleted at once; a post goes through the confirm dialog, whose result
            // reloads the list.
            if (comment != null) {
                deleteComment(comment);
            } else {
                FeedPostDialog dialog = new FeedPostDialog(requireContext(), this::onFeedDialogResult, false, false);
                dialog.bind(feed);
                dialog.show();
            }
        } else if (ModerationActions.pinAction.equals(action) || ModerationActions.unpinAction.equals(action)) {
            // Pin and unpin share one path, which reads the post's current state itself.
            onDeleteClick(feed);
        }
    }

    public final void onFeedDialogResult(Boolean done, int index) {
        // The index is ignored; only TRUE reloads, while null or false leaves the list as it is.
        if (Boolean.TRUE.equals(done)) {
            onRefresh();
        }
    }

    public final void onReport(FeedAllData.FeedData feed, String reason, String content, boolean flag, CommentsModel comment) {
        // An empty comment id is sent when the report is on the post rather than a comment.
        SocialManager.getInstance().reportContent(feed.getChannelId(), comment == null ? "" : comment.commentId,
                feed.getFeedId(), reason, content, new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ToastHelper.showInfoResId(R.string.social_report_success);
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
    }

    public final void onMute(FeedAllData.FeedData feed, String duration, String content, CommentsModel comment, boolean anonymous) {
        // Same target rule as block: the commenter if known, else the post's author.
        String user = comment != null && comment.user != null ? comment.user.nickName : feed.getUser().getNickName();
        SocialManager.getInstance().muteUser(feed.getChannelId(), comment == null ? "" : comment.commentId, content,
                user, duration, new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ToastHelper.showInfoResId(R.string.social_mute_success);
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
    }

    public final void onWarn(FeedAllData.FeedData feed, CommentsModel comment, boolean anonymous, String content) {
        String user = comment != null && comment.user != null ? comment.user.nickName : feed.getUser().getNickName();
        SocialManager.getInstance().warnUser(feed.getChannelId(), comment == null ? "" : comment.commentId, content,
                user, new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        ToastHelper.showInfoResId(R.string.social_warn_success);
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
    }

    public final void onBlock(FeedAllData.FeedData feed, String user) {
        SocialManager.getInstance().blockChannelUser(feed.getChannelId(), user, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                ToastHelper.showInfoResId(R.string.social_block_success);
                // The list reloads after a successful block.
                onRefresh();
            }

            @Override
            public void onError(DravadexException ex) {
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    public final void deleteComment(CommentsModel comment) {
        SocialManager.getInstance().deleteComment(comment.commentId, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Looks the post up again by id, since positions can shift after the menu opened;
                // a post no longer listed is skipped.
                int position = indexOfFeed(comment.feedId);
                if (position >= 0) {
                    loadComments(position, true);
                }
            }

            @Override
            public void onError(DravadexException ex) {
                ToastHelper.showError(ex.errorMsg);
            }
        });
    }

    /**
     * Linear scan returning the first match; posts with a null id never match, and -1 means none.
     */
    public final int indexOfFeed(String feedId) {
        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i).getFeedId() != null && feeds.get(i).getFeedId().equals(feedId)) {
                return i;
            }
        }
        return -1;
    }

    /** The pin mark of a post: asks to pin or unpin it, then sends that. */
    @Override
    public void onDeleteClick(FeedAllData.FeedData feedData) {
        // Captured when the dialog opens, so pinFeed gets the same state the dialog asked about
        // even if the list refreshes meanwhile.
        final boolean pinned = feedData.isPinned();
        FeedPostDialog dialog = new FeedPostDialog(requireContext(), new IndexedCallback<Boolean>() {
            @Override
            public void onResult(Boolean yes, int tag) {
                if (!Boolean.TRUE.equals(yes)) {
                    return;
                }
                SocialManager.getInstance().pinFeed(pinned, feedData.getFeedId(), new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        onRefresh();
                    }

                    @Override
                    public void onError(DravadexException ex) {
                        ToastHelper.showError(ex.errorMsg);
                    }
                });
            }
        }, true, pinned);
        dialog.bind(feedData);
        dialog.show();
    }

    @Override
    public void onEmojiClick(int postPosition, String emotionId, EmojiCountView emojiCountView) {
        // Only the view toggles here; this method sends no request.
        emojiCountView.toggleLike(emotionId);
    }

    /** Lets the user pick an image or a video for a new post. */
    @Override
    public void pickImage(RequestCallback callback) {
        // A second call before a result replaces the earlier callback, which then gets no answer.
        pickCallback = callback;
        mediaLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                .build());
    }

    public final void onMediaPicked(Uri uri) {
        // Cleared before calling out, so each pick result reaches at most one callback, once.
        RequestCallback<Uri> callback = pickCallback;
        pickCallback = null;
        if (callback == null) {
            return;
        }
        // The picker yields null when the user leaves without choosing; that is reported as an
        // error with code 0.
        if (uri == null) {
            callback.onError(DravadexException.create(0, "No media selected"));
        } else {
            callback.onSuccess(uri);
        }
    }

    /**
     * Merges one page of a post's comments ({"rows": [...], "total": n}) into it, leaving out
     * those it already holds.
     */
    public static class NewCommentsCallback implements RequestCallback<String> {
        /**
         * Holds the fragment itself and checks isAdded before touching its adapter.
         */
        public final SocialFeedFragment fragment;
        public final FeedAllData.FeedData feed;
        public final int position;

        public NewCommentsCallback(SocialFeedFragment fragment, FeedAllData.FeedData feed, int position) {
            this.fragment = fragment;
            this.feed = feed;
            this.position = position;
        }

        /**
         * Adds the model's commentId to the raw set.
         */
        public static void addCommentId(HashSet set, CommentsModel model) {
            set.add(model.commentId);
        }

        @Override
        public void onSuccess(String body) {
            List<CommentsModel> rows;
            int total;
            try {
                JSONObject object = new JSONObject(body);
                JSONArray array = object.optJSONArray("rows");
                // A missing rows array parses as an empty list.
                rows = JsonUtils.fromJsonType(array == null ? "[]" : array.toString(),
                        new TypeToken<List<CommentsModel>>() {
                        }.getType());
                // Without a total the row count of this page is used.
                total = object.optInt("total", rows.size());
            } catch (Exception e) {
                return;
            }
            HashSet ids = new HashSet();
            // ids is handed to CommentCollector for each held comment; rows whose commentId is in
            // ids are then skipped. getComments is non-null here because loadComments sets a list
            // before the request.
            feed.getComments().forEach(new CommentCollector(ids));
            for (CommentsModel model : rows) {
                if (!ids.contains(model.commentId)) {
                    feed.getComments().add(model);
                }
            }
            feed.setPageSize(COMMENT_PAGE_SIZE);
            // This page's row count, not the merged total.
            feed.setShowMoreCount(rows.size());
            feed.setCommentCount(total);
            // Only this post's row is redrawn.
            if (fragment.isAdded() && fragment.adapter != null) {
                fragment.adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onError(DravadexException ex) {
            ToastHelper.showError(ex.errorMsg);
            // The row is redrawn after a failure as well.
            if (fragment.isAdded() && fragment.adapter != null) {
                fragment.adapter.notifyItemChanged(position);
            }
        }
    }
}
