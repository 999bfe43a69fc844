/*
 * Shows progress toward the super-VIP trading volume. Once the user is a super VIP, it switches to
 * a highlighted state with an enabled button that opens the manager-assign dialog. initViews saves
 * the default title text, level colours and button background, so updateProgress can restore them
 * when a non-super feed is bound after a super one. bindFeed is the entry point, and
 * updateProgress chooses between the progress display and showSuperVipState.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.sidebar.vip.view.VipProgressView;

import resources.Colors;
import app.resources.ResourceIdsA;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import java.text.MessageFormat;

import app.util.StringUtils;
import app.util.NumberFormatUtils;

import app.wallet.manager.ManagerAssignDialog;

import compat.ColorUtil;

public class VipManagerViewV4 extends FrameLayout {
    public VipManagerViewV4(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void bindFeed(VipFeedModel vipFeedModel) {
        updateProgress(vipFeedModel);
    }

    public final void initViews(Context context) {
        inflate(context, ResourceIdsB.a_vip_manager_v4, this);
        progressView = findViewById(ResourceIds.progressView);
        progressView.setContainerVisible(false);

        volumeLabel = findViewById(ResourceIds.volumeLabel);
        // Saved before any update overwrites the label, so the non-super path can restore it.
        defaultVolumeTitle = volumeLabel.getText();
        progressDescription = findViewById(ResourceIds.subTitleLabel);
        upgradeButton = findViewById(ResourceIds.applyButton);
        // Stays disabled until showSuperVipState enables it, so the click below only takes effect
        // for super VIPs.
        upgradeButton.setEnabled(false);

        progressIcon = findViewById(ResourceIds.managerIconView);
        levelLabel = findViewById(ResourceIds.levelLabel);
        defaultLevelColors = levelLabel.getTextColors();
        defaultButtonBackground = upgradeButton.getBackground();
        // Opens the manager-assign dialog and records a page view for it.
        upgradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ManagerAssignDialog(getContext()).show();
                PointReporter.getInstance().trackPageView("sidebar_vip_manager");
            }
        });
    }

    /**
     * Hides the description and the bar, swaps the title, tints the icon and level label in the
     * highlight colour, and enables the button with its own background. updateProgress undoes each
     * of these on the non-super path.
     */
    public final void showSuperVipState() {
        progressDescription.setVisibility(GONE);
        volumeLabel.setText(ResourceIds2.super_vip_volume_title);
        progressView.setVisibility(GONE);
        int color = ColorUtil.getColor(getContext(), Colors.vip_highlight);
        progressIcon.setColorFilter(color);
        levelLabel.setTextColor(color);
        upgradeButton.setEnabled(true);
        upgradeButton.setBackground(ColorUtil.getDrawable(getContext(), ResourceIdsA.vip_manager_button_background_shape));
    }

    /**
     * model.userVipLevelResp must be non-null. The bar is made visible first because the super-VIP
     * state hides it.
     */
    public final void updateProgress(VipFeedModel model) {
        double totalTradingVolume;
        progressView.setVisibility(VISIBLE);
        if (!model.userVipLevelResp.isSuperVip) {
            progressDescription.setVisibility(VISIBLE);
            volumeLabel.setText(defaultVolumeTitle);
            upgradeButton.setEnabled(false);
            progressIcon.clearColorFilter();
            levelLabel.setTextColor(defaultLevelColors);
            upgradeButton.setBackground(defaultButtonBackground);
            totalTradingVolume = model.userVipLevelResp.totalTradingVolume;
            String left = StringUtils.formatRoundedWithSeparators(totalTradingVolume, 0);
            String right = NumberFormatUtils.formatAbbreviatedWithOptions(model.userVipLevelResp.superVIPMinVolume, 0, 0, true);
            // Divides the current volume by the super-VIP threshold, for example 250,000 /
            // 1,000,000 = 0.25; the 0.006 floor keeps a sliver of the bar visible at zero volume.
            double progress = totalTradingVolume / model.userVipLevelResp.superVIPMinVolume;
            progressView.setProgress(Math.max(progress, 0.006));

            String volumeDesc = MessageFormat.format("Trading Volume: ${0} / ${1}", left, right);
            SpannableStringBuilder builder = new SpannableStringBuilder(volumeDesc);
            // indexOf finds the first occurrence of the formatted volume. In "Trading Volume:
            // $1,200 / $5M" that index is 17, so the span runs from 16 to 22.
            int start = volumeDesc.indexOf(left);

            // highlight the current volume together with its leading "$"
            builder.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getContext(), Colors.vip_highlight)), start - 1, start + left.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            progressDescription.setText(builder);
        } else {
            showSuperVipState();
        }
    }


    // view
    public TextView volumeLabel;
    public TextView progressDescription;
    public VipProgressView progressView;
    public View upgradeButton;

    public ImageView progressIcon;
    public TextView levelLabel;

    private CharSequence defaultVolumeTitle;
    private android.content.res.ColorStateList defaultLevelColors;
    private android.graphics.drawable.Drawable defaultButtonBackground;

}
