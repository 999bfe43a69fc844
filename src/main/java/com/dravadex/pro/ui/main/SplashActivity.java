/*
 * Shows a spinning logo, then forwards its launch intent to MainTabActivity and finishes without a
 * transition animation. A VIEW intent with data, or any intent with extras, goes through
 * startWithLink; anything else opens tab 0. The forward is posted for 950 ms in onResume and
 * cancelled in onPause, so leaving early restarts the wait on return.
 */
package com.dravadex.pro.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;

import res.Ids;
import res.Layouts;

import app.util.StringUtils;

public class SplashActivity extends BaseActivity {
    public Handler delayHandler;
    public View splashLogo;

    @Override
    public boolean supportsOrientationSetting() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.transparent_activity);
        this.splashLogo = findViewById(Ids.splash_logo);
        this.delayHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns -540 degrees, one and a half turns counter-clockwise, over 1000 ms; the forward
        // fires at 950 ms, just before the spin ends.
        this.splashLogo.animate().rotation(-540).setDuration(1000).start();

        this.delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (StringUtils.areEqual(intent.getAction(), Intent.ACTION_VIEW) && intent.getData() != null) {
                    MainTabActivity.startWithLink(SplashActivity.this, intent);
                } else if (intent.getExtras() != null) {
                    MainTabActivity.startWithLink(SplashActivity.this, intent);
                } else {
                    MainTabActivity.startWithTabSelection(SplashActivity.this, 0);
                }
                finish();
                overridePendingTransition(0, 0);
            }
        }, 950);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.delayHandler.removeCallbacksAndMessages(null);
    }
}
