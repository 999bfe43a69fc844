/*
 * A card-style video view that inflates one of two layouts based on a styled attribute, routes its
 * play, overlay and full-screen controls to a PlayManager it creates itself, and mirrors playback
 * state into its start button and cover. preparePlay must run before playback: it stores the URL,
 * registers a lifecycle observer on the host activity and asks the controller to prepare, after
 * which playerListener keeps the buttons and saved position current. The observer pauses on
 * ON_STOP and, after openFullScreen, resumes once on the next ON_RESUME. showCover installs a
 * cover image and the callback that receives error codes 1 (toggle) and 2 (full screen).
 */
package com.dravadex.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util.DisplayUtils;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.dravadex.pro.runtime.widget.DravadexLoadingView;

import logging.AppLog;
import logging.Logger;

import player.AttrIds;
import player.LayoutIds;
import player.PlayManager;
import player.PlayPositionCache;
import player.PlayerHost;
import player.PlayerViewCallback;
import player.ViewIds;

import ui.ActivityTracker;
import ui.click.DebouncedClickListener;

public class DravadexPlayerView extends FrameLayout implements PlayerHost {

    public AppCompatActivity activity;
    /**
     * Set by openFullScreen; the lifecycle observer clears it on the next ON_RESUME and resumes
     * playback, so playback continues after the full-screen page closes.
     */
    public boolean resumeOnReturn;
    /**
     * Read from the styled attribute and defaults to 1; the value 1 selects the compact layout,
     * the rounded clip and the visible full-screen button.
     */
    public int layoutType;
    public String url;
    /**
     * Last value reported by onIsPlayingChanged.
     */
    public boolean playing;
    public boolean autoShow = true;
    public PlayManager playerController;
    /**
     * Non-null only while registered on the activity's lifecycle; initLifecycleObserver checks it
     * to avoid registering twice, and onDetachedFromWindow clears it.
     */
    public LifecycleObserver lifecycleObserver;
    /**
     * Refreshed from the controller at each toggle and by onPlayerErrorChanged.
     */
    public PlaybackException playbackError;
    /**
     * Set by showCover; it receives onError codes and onPlaybackChanged(true) whenever playback
     * starts.
     */
    public PlayerViewCallback errorListener;
    /**
     * The cover image currently inside thumbnailContainer, kept so the next showCover can remove
     * it.
     */
    private ImageView coverImageView;

    public StyledPlayerView playerView;
    public InterceptImageView interceptImageView;
    public View playStartButton;
    public View fullScreenButton;
    public TextView titleView;
    public TextView durationView;
    public FrameLayout thumbnailContainer;
    public DravadexLoadingView loadingView;

    public DravadexPlayerView(Context context) {
        this(context, null);
    }

    public DravadexPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DravadexPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrIds, defStyleAttr, 0);
        layoutType = typedArray.getInt(AttrIds.attrIndex, 1);
        typedArray.recycle();

        // If inflation or a view lookup throws, the exception is dropped and the remaining view
        // fields stay null; preparePlay returns early when playerView is null.
        try {
            LayoutInflater.from(context).inflate(isCompactLayout() ? LayoutIds.compactPlayerView : LayoutIds.defaultPlayerView, this);
            initViews();
        } catch (Exception e) {
        }
    }

    public final boolean isCompactLayout() {
        return layoutType == 1;
    }

    private void initViews() {
        playerView = findViewById(ViewIds.playerView);
        // Starts with the controls hidden and never shown automatically; ExoPlayer treats a
        // non-positive timeout as never auto-hiding once the controls are shown.
        playerView.hideController();
        playerView.setControllerAutoShow(false);
        playerView.setControllerShowTimeoutMs(-1);
        interceptImageView = findViewById(ViewIds.interceptImage);
        interceptImageView.setOnClickIntercept(new InterceptImageView.InterceptListener() {
            @Override
            public boolean intercept() {
                togglePlayback();
                return true;
            }
        });
        playStartButton = findViewById(ViewIds.playStartButton);
        // Three click paths lead to togglePlayback: this button, the overlay image and the play
        // area.
        playStartButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                getLogger().debug("click big play start");
                togglePlayback();
            }
        });
        fullScreenButton = findViewById(ViewIds.fullScreenButton);
        fullScreenButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openFullScreen();
            }
        });
        // Only the compact layout shows the full-screen button and gets corners clipped to a 12dp
        // radius.
        fullScreenButton.setVisibility(isCompactLayout() ? VISIBLE : GONE);
        if (isCompactLayout()) {
            setOutlineProvider(new RoundOutlineProvider(DisplayUtils.dpToPxWithContext(getContext(), 12.0F)));
            setClipToOutline(true);
        }

        titleView = findViewById(ViewIds.titleText);
        durationView = findViewById(ViewIds.durationText);
        if (layoutType == 1) {
            titleView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        thumbnailContainer = findViewById(ViewIds.coverContainer);
        loadingView = findViewById(ViewIds.loadingView);
        thumbnailContainer.setVisibility(GONE);
        View bigPlayButton = findViewById(ViewIds.playArea);
        bigPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        // After release sets this to null, togglePlayback, refreshPlayButton, openFullScreen and
        // resumePlayback must not be called, because they use it without a null check.
        playerController = new PlayManager();
    }

    private Logger getLogger() {
        // The tag carries the layout type, so a compact view logs as DravadexPlayerView_1.
        return AppLog.withTag("DravadexPlayerView_" + layoutType);
    }

    private void initLifecycleObserver(AppCompatActivity activity) {
        getLogger().debug("initLifecycleObserver");
        // The activity field is set only on the first registration, and the view keeps it until
        // detach clears the observer.
        if (lifecycleObserver != null) {
            return;
        }

        this.activity = activity;
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                getLogger().debug("activity onStateChanged: event=%s, %s", event, DravadexPlayerView.this.hashCode());
                if (playerController != null) {
                    // ON_STOP always pauses; the tracker check only decides whether a log line is
                    // written.
                    if (event == Lifecycle.Event.ON_STOP) {
                        if (!ActivityTracker.getInstance().hasResumedActivity() || ActivityTracker.getInstance().getResumedActivity() != getActivity(DravadexPlayerView.this)) {
                            getLogger().debug("onStateChanged pausePlay");
                        }
                        playerController.pause();
                    } else if (event == Lifecycle.Event.ON_RESUME && resumeOnReturn) {
                        getLogger().debug("onStateChanged resumePlayerOnCard");
                        // Cleared before resuming, so one full-screen trip leads to exactly one
                        // resume.
                        resumeOnReturn = false;
                        resumePlayback();
                    }
                }
            }
        };
        // onDetachedFromWindow removes this observer, and onAttachedToWindow registers a new one
        // using the stored activity.
        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    private void togglePlayback() {
        playbackError = playerController.getPlaybackError();
        // An error with a positive code blocks toggling and reports code 1 instead; otherwise a
        // playing player is paused and any other player is resumed or restarted.
        if (playbackError != null && playbackError.errorCode > 0) {
            if (errorListener != null) {
                errorListener.onError(1);
            }
            return;
        }

        if (playerController.isPlaying()) {
            playerController.pause();
        } else {
            playerController.resumeOrRestart();
        }

        playerController.shouldAutoPlay();
    }

    private void refreshPlayButton() {
        updatePlayButtonVisibility(playerController.isPlaying());
    }

    /**
     * 根据播放状态更新播放按钮和封面的显示。
     */
    private void updatePlayButtonVisibility(boolean isPlaying) {
        getLogger().debug("updatePlayStartBigButton play = " + isPlaying);
        playStartButton.setVisibility(isPlaying ? GONE : VISIBLE);
        long position = playerController.getPosition();
        // Example: at position 5000 of 60000 the video is in progress, so the cover stays hidden
        // even while paused; at 0 or at the full duration the cover returns once playback stops.
        boolean inProgress = position > 0L && position < playerController.getDuration();
        thumbnailContainer.setVisibility(inProgress || isPlaying ? GONE : VISIBLE);
    }

    private void handlePlaybackState(int state) {
        getLogger().debug("updatePlayStartBigButton state = " + state);
        // On STATE_ENDED only the start button is shown and the cover is left as it is; every
        // other state goes through the full refresh.
        if (state == Player.STATE_ENDED) {
            playStartButton.setVisibility(VISIBLE);
        } else {
            refreshPlayButton();
        }
    }

    @Override
    public Player.Listener getPlayerListener() {
        return playerListener;
    }

    public Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            getLogger().debug("Player.Listener, playbackState = %s", playbackState);
            handlePlaybackState(playbackState);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Read before the refresh. On pause, a position at 0 or at or past the end is saved as
            // 0 so the next play starts over; a pause at 30000 of 60000 saves 30000.
            long position = playerController.getPosition();
            refreshPlayButton();
            if (!isPlaying) {
                if (position <= 0 || position >= playerController.getDuration()) {
                    PlayPositionCache.savePosition(url, 0L);
                } else {
                    PlayPositionCache.savePosition(url, position);
                }
            }
            playing = isPlaying;
            if (playing && errorListener != null) {
                errorListener.onPlaybackChanged(true);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // first frame
            Player.Listener.super.onRenderedFirstFrame();
            getLogger().debug("Player.Listener, onRenderedFirstFrame = =");
        }

        @Override
        public void onPlayerErrorChanged(PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
            getLogger().debug("Player.Listener, onPlayerErrorChanged = %s", error);
            // Kept for later reads, although togglePlayback overwrites it from the controller
            // before checking.
            playbackError = error;
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getLogger().debug("onAttachedToWindow");
        // The activity is set only after a preparePlay call, so a re-attached view registers its
        // observer again, while the first attach before preparePlay does nothing.
        if (activity != null) {
            initLifecycleObserver(activity);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getLogger().debug("onViewRecycled, onDetachedFromWindow " + this.hashCode());
        if (lifecycleObserver != null) {
            // A non-null observer means initLifecycleObserver already stored the activity.
            activity.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void preparePlay(String url, AppCompatActivity activity) {
        // Does nothing if inflation failed, the URL is empty or there is no activity.
        if (playerView == null || TextUtils.isEmpty(url) || activity == null) {
            return;
        }

        this.url = url;
        getLogger().debug("preparePlay, url = %s", url);
        initLifecycleObserver(activity);
        // Passes this view as the PlayerHost, which exposes setPlayer and getPlayerListener.
        playerController.preparePlayer(this, url);
        refreshPlayButton();
    }

    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener) {
        playerView.setControllerVisibilityListener(listener);
    }

    @Override
    public void setPlayer(ExoPlayer player) {
        playerView.setPlayer(player);
    }

    public void release() {
        if (playerController != null) {
            // Pauses before releasing and then nulls the controller, so a second release call does
            // nothing.
            playerController.pause();
            playerController.releasePlayer(this);
            playerController = null;
        }
    }

    public void resumePlayback() {
        // Only resumes when a URL has been prepared.
        if (url != null && !url.isEmpty()) {
            playerController.resumePlayer(this);
            refreshPlayButton();
            playerView.hideController();
        }
    }

    public void pause() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    public void showCover(long duration, PlayerViewCallback listener) {
        // A duration of zero or less leaves the previous duration text in place.
        if (duration > 0) {
            durationView.setText(PlayPositionCache.formatTime(duration));
        }
        ImageView imageView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        // Each call replaces the ImageView added by the previous call.
        if (coverImageView != null) {
            thumbnailContainer.removeView(coverImageView);
        }
        coverImageView = imageView;
        thumbnailContainer.addView(imageView);
        thumbnailContainer.setVisibility(VISIBLE);
        listener.setImageView(imageView);
        // The cover listener also receives error codes. openFullScreen calls it when it is set
        // and an error exists.
        errorListener = listener;
    }

    public final void openFullScreen() {
        // The view's context must be an Activity for the launch cast. This view's controller is
        // paused after the new page starts, and resumeOnReturn brings playback back on return.
        if (playerController.getPlaybackError() == null) {
            resumeOnReturn = true;
            DravadexPlayerActivity.launch((Activity) getContext(), url, playerController.isPlaying());
            playerController.pause();
        } else if (errorListener != null) {
            errorListener.onError(2);
        }
    }

    /**
     * Static accessors that give other classes access to this view's fields and private methods.
     */
    public static AppCompatActivity getActivity(DravadexPlayerView view) {
        return view.activity;
    }

    public static boolean isResumeOnReturn(DravadexPlayerView view) {
        return view.resumeOnReturn;
    }

    public static String getUrl(DravadexPlayerView view) {
        return view.url;
    }

    public static PlayManager getPlayerController(DravadexPlayerView view) {
        return view.playerController;
    }

    public static PlayerViewCallback getErrorListener(DravadexPlayerView view) {
        return view.errorListener;
    }

    public static void setResumeOnReturn(DravadexPlayerView view, boolean resumeOnReturn) {
        view.resumeOnReturn = resumeOnReturn;
    }

    public static void setPlaying(DravadexPlayerView view, boolean playing) {
        view.playing = playing;
    }

    public static void setPlaybackError(DravadexPlayerView view, PlaybackException error) {
        view.playbackError = error;
    }

    public static Logger getViewLogger(DravadexPlayerView view) {
        return view.getLogger();
    }

    public static void togglePlaybackFromView(DravadexPlayerView view) {
        view.togglePlayback();
    }

    public static void openFullScreenFromView(DravadexPlayerView view) {
        view.openFullScreen();
    }

    public static void refreshPlayButtonFromView(DravadexPlayerView view) {
        view.refreshPlayButton();
    }

    public static void onPlaybackStateChanged(DravadexPlayerView view, int state) {
        view.handlePlaybackState(state);
    }

    /**
     * The outline is recomputed from the view's current width and height, so the rounded corners
     * follow resizes; the radius is in pixels.
     */
    public static class RoundOutlineProvider extends ViewOutlineProvider {
        public int radius;

        public RoundOutlineProvider(int radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }
}
