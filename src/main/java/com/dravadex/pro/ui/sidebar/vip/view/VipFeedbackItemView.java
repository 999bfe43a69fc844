/*
 * One rebate period row, with an amount, a claim button and a countdown until the reward unlocks.
 * bind stores the feed item and listener, then calls updateClaimState, which picks the disabled,
 * claimable or locked state. The locked state starts a java.util.Timer that posts tickCountdown to
 * the UI thread every second until the unlock time passes and the state is re-evaluated. Attaching
 * to a window re-evaluates the state, and detaching cancels the timer.
 */
package com.dravadex.pro.ui.sidebar.vip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.StringUtils;

import com.dravadex.pro.manager.vip.model.VipFeedModel;

import java.util.Timer;
import java.util.TimerTask;

import vipconstants.VipStatus;

public class VipFeedbackItemView extends LinearLayout implements View.OnClickListener {
    public TextView titleText;
    public TextView amountText;
    public TextView countdownText;
    public TextView claimButton;

    public VipFeedModel.VipFeedItem feedItem;
    public Timer countdownTimer;

    public View.OnClickListener clickListener;

    public VipFeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_vip_feedback_item, this);
        titleText = findViewById(ResourceIds.title);
        amountText = findViewById(ResourceIds.amount);
        countdownText = findViewById(ResourceIds.countdown);
        claimButton = findViewById(ResourceIds.claim_button);
        claimButton.setOnClickListener(this);

        setCountdownHidden(true);
    }

    public void bind(VipFeedModel.VipFeedItem item, View.OnClickListener listener) {
        amountText.setText(String.format("$%s", StringUtils.formatRoundedWithSeparators(item.totalRebateFee, 2)));
        // 按钮禁用/选中
        boolean enable = !item.status.equals(VipStatus.CLAIMED);
        claimButton.setEnabled(enable);
        claimButton.setSelected(enable);
        feedItem = item;
        clickListener = listener;
        // Stops a countdown left over from a previously bound item before the new state is
        // computed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        updateClaimState();
    }

    public final void updateClaimState() {
        long now = System.currentTimeMillis();

        // Order matters: amounts under 0.01 are disabled whatever the time, and only after that
        // does the unlock time choose between claimable and locked.
        if(feedItem.totalRebateFee < 0.01){
            setCountdownHidden(true);
            claimButton.setSelected(false);
            claimButton.setEnabled(false);
        } else if(now >= feedItem.enableDate) {
            // 已可领取状态
            claimButton.setText("Claim");
            setCountdownHidden(true);
            claimButton.setSelected(true);
            claimButton.setEnabled(true);
            setCountdownHidden(true);
        } else {
            // 锁定状态
            claimButton.setText("Locked");
            claimButton.setEnabled(false);
            setCountdownHidden(false);
            startCountdown();
        }
    }

    /**
     * Draws the remaining time at once, then replaces any old timer with a new one, because a
     * cancelled Timer cannot schedule again. Ticks begin after one second and repeat every second.
     */
    public final void startCountdown() {
        tickCountdown();

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(countdownText == null)return;
                // The timer runs on its own thread, so each tick is posted to countdownText to run
                // on the UI thread.
                countdownText.post(VipFeedbackItemView.this::tickCountdown);
            }
        };

        countdownTimer = new Timer();
        countdownTimer.schedule(timerTask, 1000, 1000);
    }

    /** 刷新倒计时文本，并在归零后切换为可领取 */
    public final void tickCountdown() {
        // Example: with enableDate 90,000 ms ahead, about 90 seconds count down. Once remain goes
        // negative the timer stops, and updateClaimState finds now ≥ enableDate and shows Claim.
        long remain = feedItem.enableDate - System.currentTimeMillis();

        if (remain >= 0) {
            String time = StringUtils.formatDaysHms(remain);
            countdownText.setText("" + time);
        } else {
            // 到时间：停止定时，完成一次状态切换
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            updateClaimState();
        }
    }

    public void setTitle(int id) {
        titleText.setText(id);
    }

    // 传入 true 时隐藏倒计时（保留占位）
    public void setCountdownHidden(boolean hidden) {
        countdownText.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (feedItem != null) {
            // Re-evaluating here restarts the countdown that onDetachedFromWindow cancelled, if
            // the item is still locked.
            updateClaimState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // 点击领取：交给上层处理领取与刷新
        if(feedItem == null){
            return;
        }
        // The listener reads the item back from this tag, so the tag must be set before
        // forwarding; clickListener is assigned in bind, the same call that sets feedItem.
        v.setTag(feedItem);
        clickListener.onClick(v);
    }

    public void setAff(VipFeedModel.UserVipLevelResp userVipLevelResp) {
        // Example: a rate of 0.001 and a volume of 2,000,000 give 2,000, shown with two decimals
        // after a dollar sign.
        double volume = userVipLevelResp.affiliateFeeBackRate * userVipLevelResp.curTradingVolume;
        amountText.setText(String.format("$%s", StringUtils.formatRoundedWithSeparators(volume, 2)));
    }
}
