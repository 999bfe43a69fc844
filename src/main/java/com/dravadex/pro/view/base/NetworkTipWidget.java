/*
 * A banner that warns about lost connectivity. It is hidden while the network is available and the
 * app is in the foreground, and shown otherwise. Tapping close records the time, hides the banner
 * and posts a close event on the default EventBus. That event hides every attached widget
 * subscribed to it, and the banner cannot reappear until more than 60 seconds after that close.
 * Connectivity toggles arrive as ToggleHolder events while attached; a disconnect never shows the
 * banner directly but schedules a delayed re-check through refreshRunnable.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import bean.ToggleHolder;

import com.dravadex.pro.manager.ws.funds.FundService;

import event.UiEvent;

import app.net.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.ActivityTracker;

import resources.Ids;
import resources.Layouts;

public class NetworkTipWidget extends FrameLayout {

    /**
     * 0 means never closed, so the first 60-second check passes at once, since the current time
     * minus 0 is far above 60000.
     */
    public long closeTimeMillis = 0;
    public boolean networkConnected;

    public NetworkTipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setupView(Context context) {
        inflate(context, Layouts.networkTipWidget, this);
        findViewById(Ids.networkTipClose)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeTimeMillis = System.currentTimeMillis();
                                setVisibility(GONE);
                                EventBus.getDefault()
                                        .post(new UiEvent<>("UI_EVENT_NETWORK_TIP_CLOSE", 0));
                            }
                        });
        // Reset before the first check so a freshly built widget can show the tip immediately.
        closeTimeMillis = 0;
        updateVisibility();
    }

    public final void updateVisibility() {
        // Being in the background is treated like being offline: either one takes the branch that
        // may show the tip.
        boolean isAppForeground = !ActivityTracker.getInstance().inBackground;

        // Update the network connectivity status
        networkConnected = DeviceUtils.isNetworkAvailable(getContext());

        if (networkConnected && isAppForeground) {
            setVisibility(GONE);
        } else {
            // Show the tip if it's not already visible and if more than 60 seconds have passed
            // since it was last closed
            showTipIfDue();
        }
    }

    public final void showTipIfDue() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: closed at 100000 ms and checked at 130000 gives 30000, not over 60000, so the
        // tip stays hidden; at 160001 it shows. An already visible tip is left alone.
        if (getVisibility() != VISIBLE && currentTimeMillis - closeTimeMillis > 60 * 1000) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so a widget receives events only
        // while it is in a window.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkClickClose(UiEvent event) {
        if (event == null) {
            return;
        }
        // Any UiEvent with this name hides the widget, compared case-insensitively, including the
        // one this widget's own close button posted.
        if (event.name.equalsIgnoreCase("UI_EVENT_NETWORK_TIP_CLOSE")) {
            setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkConnectChange(ToggleHolder toggleHolder) {
        setNetworkState(toggleHolder.toggle);
    }

    public Runnable refreshRunnable =
            new Runnable() {
                @Override
                public void run() {
                    if (getContext() == null) {
                        return;
                    }
                    updateVisibility();
                }
            };

    /**
     * Connected hides at once and cancels any pending re-check. Disconnected only schedules
     * updateVisibility, which reads connectivity again itself: after 35 s when FundService reports
     * authorized, else after 5 s. Each branch removes the runnable first, so at most one re-check
     * is pending.
     */
    public void setNetworkState(boolean connected) {
        if (connected) {
            setVisibility(GONE);
            networkConnected = true;
            removeCallbacks(refreshRunnable);
        } else {
            if (FundService.getInstance().isAuthorized()) {
                removeCallbacks(refreshRunnable);
                postDelayed(refreshRunnable, 35 * 1000);
            } else {
                networkConnected = false;
                removeCallbacks(refreshRunnable);
                postDelayed(refreshRunnable, 5 * 1000);
            }
        }
    }
}
