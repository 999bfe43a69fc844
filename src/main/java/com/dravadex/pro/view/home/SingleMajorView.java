/*
 * Draws one message card and runs its auto-dismiss countdown, reporting to the MajorViewListener
 * given in bind, which is shared by every card in the stack. bind sets the event and starts the
 * timer, while updateEvent only changes the content, as used for stacked cards behind the top one.
 * pauseTimer and resumeTimer let the container freeze back cards and restart the promoted one.
 * Touch events come through a SwipeDismissListener on the content view: a swipe or tap tells the
 * listener to dismiss and then marks the message read, and pause changes during a drag are
 * forwarded as well.
 */
package com.dravadex.pro.view.home;

import java.util.Collections;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import as.MajorViewListener;

import com.dravadex.pro.bean.template.WSMessageTemplate;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.manager.WSMessageTemplateManager;
import com.dravadex.pro.manager.ws.message.MessageEventModel;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import app.navigation.UrlRouter;

import org.json.JSONObject;

import app.config.DomainConfig;

public class SingleMajorView extends FrameLayout {
    public View contentView;
    public ImageView iconView;
    public TextView titleView;
    public TextView bodyView;
    public MessageEventModel currentEvent;
    public SwipeDismissListener swipeListener;
    public MajorViewListener listener;
    public CountDownTimer countDownTimer;
    /**
     * Updated on each tick and used as the start value whenever the countdown is resumed.
     */
    public long remainingMillis;

    public SingleMajorView(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.viewSingleMajor, this);
        contentView = findViewById(ResourceIds.majorContent);
        iconView = findViewById(ResourceIds.majorIcon);
        titleView = findViewById(ResourceIds.majorTitle);
        bodyView = findViewById(ResourceIds.majorText);
        // The swipe listener wraps contentView, so it must be created after findViewById has
        // filled that field.
        swipeListener = getSwipeDismissTouchListener();
        contentView.setOnTouchListener(swipeListener);
        contentView.setLongClickable(false);
        // Long presses are consumed and do nothing, so they never reach other handlers.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
   }

    /**
     * Sets the background on the inner content view, not on this FrameLayout, so the stack styles
     * change the card itself.
     */
    public void setBackground(int backRes){
        contentView.setBackgroundResource(backRes);
    }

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
        listener.setStateListener(paused -> {
            onPauseChanged(paused);
        });
        return listener;
    }

    public final void onSwiped(int direction) {
        // The listener is notified before reportRead; both read only currentEvent, which dismissal
        // does not change here.
        listener.onDismissed();
        reportRead();
    }

    public final void onActionClick() {
        if (currentEvent == null) {
            return;
        }
        if (currentEvent.data == null) {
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
        UrlRouter.routePath(getContext(), template.appActionTarget, webActionTarget, new JSONObject(currentEvent.data.paramMap));
        // The countdown is stopped and zeroed before dismissal, so the timer's own expiry cannot
        // also trigger a dismiss.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        remainingMillis = 0;
        listener.onDismissed();
        reportRead();
    }

    public final void onPauseChanged(boolean paused) {
        if (countDownTimer != null && remainingMillis > 0) {
            if (paused) {
                countDownTimer.cancel();
            }else {
                // A cancelled CountDownTimer cannot be resumed, so a new one is built from the
                // last ticked value.
                countDownTimer = newTimer(remainingMillis);
                countDownTimer.start();
            }
        }
        // Forwarded even when no timer is running, so the container's paused flag always follows
        // the touch state.
        listener.onPauseChanged(paused);
    }

    public void resumeTimer() {
        // Needs an earlier timer: pauseTimer cancels without clearing the reference, which is what
        // lets this restart. Since remainingMillis changes only on ticks, the resumed time can be
        // up to one second above the true remainder.
        if (countDownTimer != null && remainingMillis > 0) {
            countDownTimer = newTimer(remainingMillis);
            countDownTimer.start();
        }
    }

    public void pauseTimer() {
        if (countDownTimer != null && remainingMillis > 0) {
            countDownTimer.cancel();
        }
    }

    public final void reportRead() {
        if (!currentEvent.method.equalsIgnoreCase("UserSiteMessage") || TextUtils.isEmpty(currentEvent.ID)) {
            return;
        }
        //mark current read
        MessageManager.getInstance().markMessagesRead(Collections.singletonList(currentEvent.ID));
    }

    /**
     * Binding a new event restarts the countdown from event.remainMills.
     */
    public void bind(MessageEventModel event,MajorViewListener listener){
        currentEvent = event;
        this.listener = listener;
        startTimer();
    }

    /**
     * Changes the content without touching the timer, so a stacked card shows a different message
     * but does not start counting down.
     */
    public void updateEvent(MessageEventModel event){
        currentEvent = event;
        remainingMillis = event.remainMills;
        bindContent();
    }

    public final void startTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        swipeListener.restoreView(true);
        bindContent();
        // remainMills is read only here and in updateEvent and is never written back, so binding
        // the same event again restarts its full time.
        remainingMillis = currentEvent.remainMills;
        if (remainingMillis <= 0) {
            return;
        }
        countDownTimer = newTimer(remainingMillis);
        countDownTimer.start();
    }

    private CountDownTimer newTimer(long millis) {
        return new CountDownTimer(millis, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                // Expiry runs the swipe listener's dismiss animation instead of calling the
                // listener directly.
                swipeListener.animateDismiss(0.0F, 0.0F, false);
            }
        };
    }

    public final void bindContent() {
        MessageEventModel.MsgEventData eventData = currentEvent.data;
        if (eventData == null) {
            return;
        }
        MessageEventModel.MsgEventParams params = eventData.getParsedParams();
        // Without a title, the previous text and icon stay in place.
        if (TextUtils.isEmpty(currentEvent.title)) {
            return;
        }
        titleView.setText(currentEvent.title);
        bodyView.setText(currentEvent.content);
        // Alert events use the bundled alert icon; token events with a currency load that coin's
        // icon; everything else falls back to the default icon.
        if (currentEvent.iconType.equalsIgnoreCase("alert")) {
            iconView.setImageResource(ResourceIdsA.iconAlert);
        } else if (currentEvent.iconType.equalsIgnoreCase("token") && !TextUtils.isEmpty(params.currency)) {
            DomainConfig.loadCoinIcon(getContext(), params.currency, iconView);
        } else {
            iconView.setImageResource(ResourceIdsA.iconDefault);
        }
    }
}
