/*
 * Shows a full-screen player page. launch packs the URL and the playing flag into an Intent and
 * starts this activity with request code 88, and onCreate sets the layout and hands both extras to
 * the full-screen player view through initPlayer. The back button shows and hides together with
 * the player controls. Back returns result 89, and finish pauses the PlayManager.getInstance()
 * controller before running the exit animation.
 */
package com.dravadex.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import anim.ActivityAnim;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.dravadex.pro.runtime.app.DravadexActivity;

import player.LayoutIds;
import player.PlayManager;
import player.ViewIds;

public class DravadexPlayerActivity extends DravadexActivity implements StyledPlayerControlView.VisibilityListener {
    public FullScreenPlayerView playerView;
    public View backButton;

    /**
     * 启动全屏播放页。
     */
    public static void launch(Activity activity, String url, boolean isPlaying) {
        Intent intent = new Intent(activity, DravadexPlayerActivity.class);
        // CLEAR_TOP together with SINGLE_TOP makes Android reuse an instance already running in
        // the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_url", url);
        intent.putExtra("key_playing", isPlaying);
        activity.startActivityForResult(intent, 88);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(ActivityAnim.enter, 0);
        setContentView(LayoutIds.playerActivity);
        initPlayer();
    }

    public final void initPlayer() {
        String url = getIntent().getStringExtra("key_url");
        // Defaults to false when the caller gave no playing extra.
        boolean isPlaying = getIntent().getBooleanExtra("key_playing", false);
        playerView = findViewById(ViewIds.fullScreenPlayer);
        playerView.setControllerVisibilityListener(this);
        playerView.preparePlay(url, isPlaying, this);
        backButton = findViewById(ViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onVisibilityChange(int visibility) {
        backButton.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Set before super so the caller's onActivityResult for request 88 receives 89.
        setResult(89);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Pauses the instance returned by getInstance(), not a player owned by this page.
        PlayManager.getInstance().pause();
        overridePendingTransition(0, ActivityAnim.exit);
    }
}
