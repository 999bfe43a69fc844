/*
 * Hosts a video player inside a FrameLayout and ties its inflated child views to the shared
 * PlayManager singleton and to the activity lifecycle. preparePlay stores the url, attaches a
 * lifecycle observer and asks PlayManager to prepare and seek to the position held in
 * PlayPositionCache. After that, playerListener keeps the big play button in step with playback
 * and saves the position each time playback stops. Clicks on the image overlay, the big button and
 * the menu button all go through handlePlayClick. The observer is removed on detach and added
 * again on attach if an activity was stored.
 */
package com.dravadex.player;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import player.AttrIds;
import player.LayoutIds;
import player.PlayManager;
import player.PlayPositionCache;
import player.PlayerHost;
import player.StringIds;
import player.ViewIds;

import ui.ActivityTracker;
import ui.click.DebouncedClickListener;

import logging.AppLog;
import logging.Logger;

import dialog.ActionDialog;

public class FullScreenPlayerView extends FrameLayout implements PlayerHost {

    public boolean autoPlay = true;
    public StyledPlayerView playerView;
    public InterceptImageView interceptImageView;
    public View playStartButton;
    public View placeholderView;
    /**
     * Key for PlayPositionCache and the url that handlePlayClick prepares; only preparePlay sets
     * it.
     */
    public String url;
    /**
     * Set by bindLifecycle and used for the error toast, the mobile-network dialog and removing
     * the observer on detach.
     */
    public AppCompatActivity activity;

    public LifecycleObserver lifecycleObserver;
    public TextView titleView;
    public TextView subtitleView;
    public View controlsView;
    /**
     * Checked and cleared on each ON_RESUME, so setting it to true causes exactly one resumePlayer
     * call.
     */
    public boolean resumeOnCard;
    /**
     * Read from the styled attribute (default 1) and used only in the logger tag.
     */
    public int layoutStyle;
    public Dialog mobileNetDialog;
    /**
     * Last error reported by the player; it becomes null again when the player reports a cleared
     * error.
     */
    public PlaybackException playbackError;

    public FullScreenPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FullScreenPlayerView(
            @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If the attribute is absent, the default of 1 is used; the TypedArray is recycled
        // straight after this single read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.attrIds, defStyleAttr, 0);
        layoutStyle = typedArray.getInt(AttrIds.attrIndex, 1);
        typedArray.recycle();
        try {
            // Inflates into this view, so bindViews can find the children by id. If inflation
            // fails, the fields stay null, and preparePlay returns early because playerView is
            // null.
            LayoutInflater.from(context).inflate(LayoutIds.fullScreenPlayerView, this);
            bindViews();
        } catch (Exception exception) {
            // Inflation errors are ignored; the view stays empty
        }
    }

    @Override
    public Player.Listener getPlayerListener() {
        return playerListener;
    }

    /**
     * Returned from getPlayerListener through the PlayerHost interface, so it receives the
     * player's callbacks.
     */
    public Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            getLogger().debug("Player.Listener, playbackState = %s", playbackState);
            updatePlayStartBigButton(playbackState);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            long position = PlayManager.getInstance().getPosition();
            getLogger().debug("Player.Listener, isPlaying = %s, %d", isPlaying, position);
            refreshPlayButtonState();
            // The position is saved only when playback stops. With a duration of 60000, a position
            // of 15000 is saved as is, while 0 or 60000 (the end) saves 0, so the next preparePlay
            // starts from the beginning.
            if (!isPlaying) {
                if (position > 0 && position < PlayManager.getInstance().getDuration()) {
                    PlayPositionCache.savePosition(url, position);
                } else {
                    PlayPositionCache.savePosition(url, 0);
                }
            }
        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
            // Overwritten on every change, so a later successful state clears the toast branch in
            // handlePlayClick.
            playbackError = error;
            getLogger().debug("Player.Listener, onPlayerErrorChanged = %s", error);
        }
    };

    public final void bindLifecycle(AppCompatActivity appCompatActivity) {
        getLogger().debug("initLifecycleObserver");
        // preparePlay and onAttachedToWindow both call this, and the guard keeps it to one
        // observer; the stored activity is not replaced while an observer exists.
        if (lifecycleObserver != null) {
            return;
        }
        this.activity = appCompatActivity;
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                getLogger().debug("activity onStateChanged: event=%s", event);
                if (event == Lifecycle.Event.ON_STOP) {
                    // ON_STOP pauses only when no activity is resumed or when the resumed one is
                    // this view's activity; a stop caused by another activity coming forward
                    // leaves playback running.
                    if (ActivityTracker.getInstance().hasResumedActivity() && ActivityTracker.getInstance().getResumedActivity() != activity) {
                    } else{
                        getLogger().debug("pausePlay");
                        PlayManager.getInstance().pause();
                    }
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    if (resumeOnCard) {
                        getLogger().debug("resumePlayerOnCard");
                        resumeOnCard = false;
                        // Play-button state is refreshed after the resume and the controller is
                        // hidden again, so the view returns to its overlay-only look.
                        PlayManager.getInstance().resumePlayer(FullScreenPlayerView.this);
                        refreshPlayButtonState();
                        playerView.hideController();
                    }
                }

            }
        };
        appCompatActivity.getLifecycle().addObserver(lifecycleObserver);
    }

    public final void bindViews() {
        playerView = findViewById(ViewIds.playerView);
        playerView.hideController();
        playerView.setControllerAutoShow(false);
        // With a negative timeout, the controller does not hide on its own once shown; auto-show
        // is off, so it appears only when asked.
        playerView.setControllerShowTimeoutMs(-1);

        interceptImageView = findViewById(ViewIds.interceptImageView);
        // intercept always returns true, so any listener later given to the image view through
        // setOnClickListener never runs; every tap goes to handlePlayClick.
        interceptImageView.setOnClickIntercept(new InterceptImageView.InterceptListener() {
            @Override
            public boolean intercept() {
                handlePlayClick();
                return true;
            }
        });

        playStartButton = findViewById(ViewIds.playStartButton);
        // Debounced so rapid taps on the big button do not toggle playback several times.
        playStartButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                getLogger().debug("click big play start");
                handlePlayClick();
            }
        });

        placeholderView = findViewById(ViewIds.placeholderView);
        placeholderView.setVisibility(GONE);
        titleView = findViewById(ViewIds.titleView);
        subtitleView = findViewById(ViewIds.subtitleView);

        View menuButton = findViewById(ViewIds.menuButton);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePlayClick();
            }
        });

        controlsView = findViewById(ViewIds.controlsView);
    }

    public final @NonNull Logger getLogger() {
        // A new logger is obtained on each call; the tag carries layoutStyle so instances with
        // different styles can be told apart.
        return AppLog.withTag("ExamplePlayerView_" + layoutStyle);
    }

    /**
     * The branches are checked in priority order: the mobile-network dialog first, then the error
     * toast (only when errorCode is positive), then pause if playing, otherwise play.
     */
    public final void handlePlayClick() {
        if (PlayManager.getInstance().shouldAutoPlay()){
            showMobileNetAlert();
        } else if (playbackError != null && playbackError.errorCode  > 0)  {
            Toast.makeText(activity, playbackError.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (PlayManager.getInstance().isPlaying()) {
           PlayManager.getInstance().pause();
        } else {
            // The player is prepared again only when PlayManager holds a different url, so
            // resuming the same url keeps its current state.
            if (!PlayManager.getInstance().isPlayingUrl(url)) {
                PlayManager.getInstance().preparePlayer(this, url);
            }
            PlayManager.getInstance().resumeOrRestart();
        }
    }

    public void preparePlay(String url, boolean justPrepare, AppCompatActivity appCompatActivity) {
        // The method does nothing until the views are bound, or when the url is empty or the
        // activity is null; in those cases url is left unchanged.
        if (playerView == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || appCompatActivity == null) {
            return;
        }
        this.url = url;
        getLogger().debug("preparePlay, url = %s, %s", url, justPrepare);
        bindLifecycle(appCompatActivity);
        PlayManager.getInstance().preparePlayer(this, url);
        refreshPlayButtonState();
        // The saved position is restored (0 if nothing useful was cached), and justPrepare is
        // passed through to seekTo.
        long position = PlayPositionCache.getSavedPosition(url);
        PlayManager.getInstance().seekTo(position, justPrepare);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getLogger().debug("onAttachedToWindow");
        // activity is non-null only after bindLifecycle, so this re-adds the observer that
        // onDetachedFromWindow removed.
        if (activity != null) {
            bindLifecycle(activity);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getLogger().debug("onDetachedFromWindow");
        if (lifecycleObserver != null) {
            // Nulled so the guard in bindLifecycle allows the observer to be added again on the
            // next attach.
            this.activity.getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void showMobileNetAlert() {
        getLogger().debug("showMobileNetAlert");
        // Prevents stacking a second dialog while one is still on screen.
        if (mobileNetDialog != null && mobileNetDialog.isShowing()) {
            return;
        }
        // Called before the dialog is built, whatever the user chooses; confirming then calls
        // confirmPlayOnMobile with this view.
        PlayManager.getInstance().allowPlayOnMobile();
        mobileNetDialog = new ActionDialog.ActionDialogBuilder(activity)
                .content(activity.getString(StringIds.mobileNetAlert))
                .confirmListener(new ActionDialog.ActionDialogCallback() {
                    @Override
                    public void onClick(ActionDialog dialog) {
                        PlayManager.getInstance().confirmPlayOnMobile(FullScreenPlayerView.this);
                    }
                })
                .build();
        mobileNetDialog.show();
    }

    public final void refreshPlayButtonState() {
        boolean play = PlayManager.getInstance().isPlaying();
        // The big button is hidden while playing and shown otherwise.
        setPlayStartButtonVisible(play);
    }

    public final void updatePlayStartBigButton(int playbackState) {
        getLogger().debug("updatePlayStartBigButton");
        // STATE_ENDED forces the button visible; every other state follows isPlaying.
        if (playbackState == Player.STATE_ENDED){
            playStartButton.setVisibility(VISIBLE);
        } else {
            refreshPlayButtonState();
        }
    }

    public final void setPlayStartButtonVisible(boolean play){
        getLogger().debug("updatePlayStartBigButton play = " + play);
        playStartButton.setVisibility(play ? GONE : VISIBLE);
    }

    /** Sets the {@link StyledPlayerControlView.VisibilityListener}. */
    public void setControllerVisibilityListener(StyledPlayerControlView.VisibilityListener listener){
        playerView.setControllerVisibilityListener(listener);
    }

    /** Sets the player shown by this view. */
    @Override
    public void setPlayer(ExoPlayer player) {
        playerView.setPlayer(player);
    }

}
