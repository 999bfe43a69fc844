/*
 * Shows one message card at a time and handles the event history itself rather than through a
 * container. activeEvents holds the events still shown, the last being currentEvent, and
 * queuedEvents holds events to be merged in when a touch pause ends. A swipe or tap reports the
 * event as read and calls dismissCurrent, which expires it and falls back to the previous active
 * event. The view is hidden when none are left. startTimer binds the current event and counts down
 * its remainMills, so an event that is switched away from keeps its unused time.
 */
package com.dravadex.pro.view.home;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.dravadex.pro.bean.template.WSMessageTemplate;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.WSMessageTemplateManager;
import com.dravadex.pro.manager.ws.message.MessageEventModel;

import app.resources.ResourceIdsA;

import app.navigation.UrlRouter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

import app.config.DomainConfig;

public class HomeTopMajorView extends FrameLayout {
    public View contentView;
    public ImageView iconView;
    public TextView titleView;
    public TextView bodyView;
    public MessageEventModel currentEvent;
    public ArrayList<MessageEventModel> activeEvents;
    public ArrayList<MessageEventModel> queuedEvents;
    public SwipeDismissListener swipeListener;
    public boolean paused;
    public CountDownTimer countDownTimer;
    /**
     * Last time reported by the running timer; it is copied back into the event's remainMills when
     * the event is paused or replaced.
     */
    public long remainingMillis;

    /**
     * Horizontal swipes need 80 units and upward swipes 40, and downward swipes are disabled; a
     * tap, a dismiss or a pause change is routed back into this view.
     */
    private SwipeDismissListener getSwipeDismissTouchListener() {
        SwipeDismissListener listener = new SwipeDismissListener(contentView)
                .setLeftEnabled(true)
                .setUpEnabled(true)
                .setRightEnabled(true)
                .setDownEnabled(false)
                .setMinDistanceX(80)
                .setMinDistanceY(40)
                .setDismissRatio(0.35f);
        listener.setDismissListener(direction -> {
            onSwiped(direction);
        });
        listener.setTapListener(() -> {
            onActionClick();
        });
        listener.setProgressListener((progress, dx) -> {

        });
        listener.setStateListener(paused -> {
            onPauseChanged(paused);
        });
        return listener;
    }

    public final void onSwiped(int direction) {
        // The swiped-away content is put back in place, since the same view goes on to show the
        // previous event or is hidden.
        swipeListener.restoreView(true);
        reportRead();
        dismissCurrent();
    }

    public final void onActionClick() {
        if (currentEvent == null || currentEvent.data == null) {
            return;
        }
        WSMessageTemplate template = WSMessageTemplateManager.getInstance().getTemplate(currentEvent.data.type);
        if (template == null) {
            return;
        }
        String webActionTarget = template.webActionTarget;
        if (!TextUtils.isEmpty(webActionTarget)) {
            webActionTarget = WSMessageTemplateManager.getInstance().replaceParams(webActionTarget, currentEvent);
        }
        // The event's paramMap is passed to the router as JSON, together with the template's app
        // target and the web target with its parameters filled in from the event.
        UrlRouter.routePath(getContext(), template.appActionTarget, webActionTarget, new JSONObject(currentEvent.data.paramMap));
        reportRead();
        dismissCurrent();
    }

    public final void onPauseChanged(boolean paused) {
        // With no live countdown there is nothing to pause or resume.
        if (countDownTimer == null || remainingMillis <= 0) {
            return;
        }
        this.paused = paused;
        if (paused) {
            countDownTimer.cancel();
        } else {
            // Events that arrived during the pause take priority on resume; otherwise the current
            // event restarts from the time it had left.
            if (!queuedEvents.isEmpty()) {
                advanceQueue();
            } else {
                currentEvent.remainMills = remainingMillis;
                startTimer();
            }
        }
    }

    public final void showEvent(MessageEventModel event) {
        // Saves the outgoing event's unused time so it can resume from there if it becomes current
        // again.
        if (currentEvent != null && countDownTimer != null && remainingMillis > 0){
            countDownTimer.cancel();
            currentEvent.remainMills = remainingMillis;
        }
        currentEvent = event;
        startTimer();
    }

    public final void dismissCurrent() {
        //current expired
        currentEvent.remainMills = 0L;
        activeEvents.remove(currentEvent);
        if (activeEvents.isEmpty()) {
            setVisibility(View.GONE);
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        //reset to previous
        currentEvent = activeEvents.get(activeEvents.size() - 1);
        startTimer();
    }

    public final void advanceQueue() {
        activeEvents.addAll(queuedEvents);
        queuedEvents.clear();
        // The newest queued event becomes the one shown.
        showEvent(activeEvents.get(activeEvents.size() - 1));
    }

    public final void reportRead() {
        // Only events whose method equals UserSiteMessage, ignoring case, and that carry an ID are
        // marked read, one ID per call.
        if (!currentEvent.method.equalsIgnoreCase("UserSiteMessage") || TextUtils.isEmpty(currentEvent.ID)) {
            return;
        }
        //mark current read
        MessageManager.getInstance().markMessagesRead(Collections.singletonList(currentEvent.ID));
    }

    public final void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        swipeListener.restoreView(true);
        bindContent();
        remainingMillis = currentEvent.remainMills;
        // An event with no time left is shown but gets no timer, so it stays until dismissed by
        // hand.
        if (remainingMillis <= 0) {
            return;
        }
        // Ticks every 2 seconds, so remainingMillis can lag the true remainder by up to that
        // interval.
        countDownTimer = new CountDownTimer(remainingMillis, 2000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                // Expiry is handed to the swipe listener's dismiss animation instead of clearing
                // the event directly.
                swipeListener.animateDismiss(0.0F, 0.0F, false);
            }
        };
        countDownTimer.start();
    }

    public final void bindContent() {
        MessageEventModel.MsgEventData eventData = currentEvent.data;
        if (eventData == null) {
            return;
        }
        MessageEventModel.MsgEventParams params = eventData.getParsedParams();
        // Without a title the views keep whatever they showed before.
        if (TextUtils.isEmpty(currentEvent.title)) {
            return;
        }
        titleView.setText(currentEvent.title);
        bodyView.setText(currentEvent.content);
        if (currentEvent.iconType.equalsIgnoreCase("alert")) {
            iconView.setImageResource(ResourceIdsA.iconAlert);
        } else if (currentEvent.iconType.equalsIgnoreCase("token") && !TextUtils.isEmpty(params.currency)) {
            DomainConfig.loadCoinIcon(getContext(), params.currency, iconView);
        } else {
            iconView.setImageResource(ResourceIdsA.iconDefault);
        }
    }

    protected HomeTopMajorView() {
        super(null);
    }
}
