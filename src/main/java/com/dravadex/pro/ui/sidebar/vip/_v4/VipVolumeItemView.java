/*
 * Progress card toward the next VIP level, by account balance (type 0) or by trading volume (any
 * other type). setType sets the title, button text and bar height. Nothing is drawn until
 * requestRefresh has been called and a SelfVipModel is set; either call may come last, since both
 * go through refreshProgress. The update methods find the next level that sets a threshold, then
 * write the remaining amount, the bar and the "$current / $target" text through setDesc,
 * setProgress and setBalanceValue.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.sidebar.vip.view.VipProgressView;

import resources.Colors;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.navigation.UrlRouter;

import app.util.StringUtils;
import app.util.NumberFormatUtils;

import compat.ColorUtil;

import app.manager.VipManager;

public class VipVolumeItemView extends FrameLayout {
    /**
     * 0 selects balance mode. Call setType before a refresh, since the description format and the
     * chosen update method both depend on it.
     */
    public int type = 0;
    public SelfVipModel selfVipModel;
    /**
     * Set by requestRefresh and never cleared in this class, so later setVipModel calls re-render
     * directly.
     */
    public boolean refreshPending;

    public VipVolumeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Static accessor the click listener uses to read the current type.
     */
    public static int getType(VipVolumeItemView that) {
        return that.type;
    }

    public final void initViews(Context context) {
        inflate(context, ResourceIdsB.a_vip_volume, this);
        progressView = findViewById(ResourceIds.progressView);
        progressView.setContainerVisible(false);

        actionButton = findViewById(ResourceIds.actionButton);
        titleLabel = findViewById(ResourceIds.volumeTitleLabel);
        descLabel = findViewById(ResourceIds.contentLabel);
        valueLabel = findViewById(ResourceIds.subTitleLabel);


        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read at click time, so a later setType changes where the button
                // leads: a USDT deposit in balance mode, a main-tab route otherwise.
                if (getType(VipVolumeItemView.this) == 0) {
                    DepositActivity.launch(getContext(), "USDT", true);
                } else {
                    UrlRouter.openMainTabInner(getContext(), 2, 0);
                }
            }
        });
    }

    public void requestRefresh() {
        refreshPending = true;
        refreshProgress();
    }

    public void setBalanceValue(double leftValue, double rightValue) {
        String left = StringUtils.formatRoundedWithSeparators(leftValue, 0);
        // A negative target means there is no next level and is shown as "+∞"; otherwise the
        // target is abbreviated with no decimals.
        String right = rightValue < 0 ? "+\u221e" : NumberFormatUtils.formatAbbreviatedWithOptions(rightValue, 0, 0, true);

        SpannableStringBuilder builder = new SpannableStringBuilder("$" + left + " / $" + right);
        // Highlights the "$" together with the current amount: with left "5,000", the span covers
        // indices 0 to 6.
        builder.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getContext(), Colors.vip_highlight)), 0, 1 + left.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        valueLabel.setText(builder);
    }

    public final void updateBalanceProgress() {
        VipListModel.VipItemModel nextItem = null;
        // first higher level that asks for a minimum balance
        for (int i = selfVipModel.vipLevel + 1; i < VipManager.getInstance().getLevelCount(); i++) {
            VipListModel.VipItemModel item = VipManager.getInstance().getVipItem(i);
            // A missing level stops the whole update and leaves the card as it was.
            if (item == null) {
                return;
            }
            if (item.minBalance > 0) {
                nextItem = item;
                break;
            }
        }

        double userTotalAmount = selfVipModel.curBalance;

        if (nextItem != null) {
            double nextVipAmount = nextItem.minBalance;
            // divide2 and subtract2 give the ratio to the target level's minimum balance and the
            // gap still to cover.
            double balanceProgress = NumberFormatUtils.divide2(userTotalAmount, nextVipAmount);

            double leftBalance = NumberFormatUtils.subtract2(nextVipAmount, userTotalAmount);

            setDesc(leftBalance);
            setProgress(Math.max(balanceProgress, 0.006));
            setBalanceValue(userTotalAmount, nextVipAmount);
        } else {
            double balanceProgress = 0;

            // With no higher level to aim for, an open-ended current level (negative maxBalance)
            // gets a bar relative to 110% of its minimum, capped at 0.9. With minBalance 100,000
            // the base is 110,000, so 55,000 shows 0.5 and 200,000 shows 0.9. Otherwise the bar
            // stays at the 0.006 floor.
            if (selfVipModel.vipDetail.maxBalance < 0) {
                double max = selfVipModel.vipDetail.minBalance * 1.1;
                balanceProgress = Math.min(0.9, userTotalAmount / max);
            }

            // -1 makes both the description and the target show "+∞".
            setDesc(-1);
            setProgress(Math.max(balanceProgress, 0.006));
            setBalanceValue(userTotalAmount, -1);
        }
    }

    public final void updateVolumeProgress() {
        VipListModel.VipItemModel nextItem = null;
        // first higher level that asks for a minimum trading volume
        for (int i = selfVipModel.vipLevel + 1; i < VipManager.getInstance().getLevelCount(); i++) {
            VipListModel.VipItemModel item = VipManager.getInstance().getVipItem(i);
            if (item == null) {
                return;
            }
            if (item.minVolume > 0) {
                nextItem = item;
                break;
            }
        }
        double userTotalAmount = selfVipModel.curTradingVolume;

        if (nextItem != null) {
            double nextVipAmount = nextItem.minVolume;
            double volumeProgress = NumberFormatUtils.divide2(userTotalAmount, nextVipAmount);

            double leftVolume = NumberFormatUtils.subtract2(nextVipAmount, userTotalAmount);

            setDesc(leftVolume);
            setProgress(Math.max(volumeProgress, 0.006));
            setBalanceValue(userTotalAmount, nextVipAmount);
        } else {
            // At the top volume level the bar shows the current volume divided by this level's own
            // minimum, with no cap.
            double volumeProgress = NumberFormatUtils.divide2(userTotalAmount, selfVipModel.vipDetail.minVolume);

            setDesc(-1);
            setProgress(Math.max(volumeProgress, 0.006));
            setBalanceValue(userTotalAmount, -1);
        }
    }

    public final void refreshProgress() {
        // Needs both a refresh request and a model; the type then chooses balance or volume.
        if (refreshPending && selfVipModel != null) {
            if (type == 0) {
                updateBalanceProgress();
            } else {
                updateVolumeProgress();
            }
        }
    }

    public void setDesc(double desc) {
        int resId = type == 0 ? ResourceIds2.vip_balance_desc_format : ResourceIds2.vip_volume_desc_format;

        // A negative value means there is no further target. The string resource must take one
        // string argument.
        String descStr = desc < 0 ? "+\u221e" : StringUtils.formatRoundedWithSeparators(desc, 2);

        String title = getContext().getString(resId);
        descLabel.setText(String.format(title, descStr));
    }

    public void setProgress(double p) {
        // Negative ratios are clamped to zero before they reach the bar.
        progressView.setProgress(Math.max(p, 0));
    }

    public void setType(int type) {
        this.type = type;
        // Balance mode uses an unselected button and an 8-unit bar; other types use a selected
        // button and a 12-unit bar. No re-render happens here.
        if (type == 0) {
            titleLabel.setText(ResourceIds2.vip_balance_title);
            actionButton.setText(ResourceIds2.vip_deposit_button);

            actionButton.setSelected(false);
            progressView.setBarHeight(8);

        } else {
            titleLabel.setText(ResourceIds2.vip_volume_title);
            actionButton.setText(ResourceIds2.vip_trade_button);

            actionButton.setSelected(true);
            progressView.setBarHeight(12);
        }
    }

    public void setVipModel(SelfVipModel selfVipModel) {
        // A null model is stored too, which keeps refreshProgress from drawing.
        this.selfVipModel = selfVipModel;
        refreshProgress();
    }

    // view
    public VipProgressView progressView;
    public TextView descLabel;
    public TextView actionButton;
    public TextView titleLabel;
    public TextView valueLabel;


}
