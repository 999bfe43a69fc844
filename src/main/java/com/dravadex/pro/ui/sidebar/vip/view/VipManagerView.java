/*
 * Shows the super VIP manager card: a bar from total trading volume toward the super VIP volume
 * threshold, and a manage button that opens ManagerAssignDialog. The button starts disabled.
 * updateProgress, reached through setFeed, enables it through showUnlocked once the feed marks the
 * user as super VIP; otherwise it only fills the bar.
 */
package com.dravadex.pro.ui.sidebar.vip.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.manager.VipManager;

import app.wallet.manager.ManagerAssignDialog;
import app.resources.ColorRes;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.point.PointReporter;

import compat.ColorUtil;

public class VipManagerView extends FrameLayout {
    public ImageView vipBadge;
    public ImageView vipIcon;
    public View manageButton;
    public TextView titleText;
    public TextView volumeText;
    public TextView statusText;
    public TextView volumeLabelText;
    public VipProgressView progressBar;
    public VipListModel.VipItemModel superVipItem;
    public LinearLayout progressContainer;
    public View detailsRow;

    public SelfVipModel vipModel;


    public VipManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_vip_manager, this);
        vipBadge = findViewById(ResourceIds.manager_badge);
        progressBar = findViewById(ResourceIds.manager_progress);
        progressBar.setVisibility(GONE);
        manageButton = findViewById(ResourceIds.manager_button);
        vipIcon = findViewById(ResourceIds.manager_icon);
        titleText = findViewById(ResourceIds.manager_title);
        volumeText = findViewById(ResourceIds.manager_volume);
        detailsRow = findViewById(ResourceIds.manager_details);
        progressContainer = findViewById(ResourceIds.manager_progress_container);
        // Stays disabled until showUnlocked runs; nothing else in this class enables it.
        manageButton.setEnabled(false);
        statusText = findViewById(ResourceIds.manager_status);
        volumeLabelText = findViewById(ResourceIds.manager_volume_label);
        statusText.setVisibility(GONE);

        manageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagerAssignDialog dialog = new ManagerAssignDialog(getContext());
                dialog.show();
                PointReporter.getInstance().trackPageView("sidebar_vip_manager");
            }
        });
    }

    /**
     * Switches to the unlocked look: enables and restyles the button, hides the volume texts and
     * progress, shows the status text, and tints the icon and title.
     */
    public final void showUnlocked() {
        manageButton.setEnabled(true);
        manageButton.setBackground(ColorUtil.getDrawable(getContext(), DrawableIds.bg_button_active));
        volumeText.setVisibility(GONE);
        volumeLabelText.setVisibility(GONE);
        progressContainer.setVisibility(GONE);
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        vipIcon.setColorFilter(Color.parseColor("#1E1F1D"));
        titleText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.text_unlocked));
    }

    public final void updateProgress(VipFeedModel data) {
        // The bar is made visible first and then hidden again by showUnlocked for super VIP users;
        // data.userVipLevelResp must not be null.
        progressBar.setVisibility(VISIBLE);
        boolean isUnlocked = data.userVipLevelResp.isSuperVip;
        if (isUnlocked) {
            showUnlocked();
            return;
        }
        String minVolString = String.format("Volume $%s", StringUtils.formatRoundedWithSeparators(data.userVipLevelResp.totalTradingVolume, 0));
        String nextVolString = String.format("$%s",NumberFormatUtils.formatShort(data.userVipLevelResp.superVIPMinVolume, 0));

        // A raw ratio with no floor or cap, for example 250,000 / 1,000,000 = 0.25; volume past
        // the threshold gives a value above 1.
        double progress = data.userVipLevelResp.totalTradingVolume / data.userVipLevelResp.superVIPMinVolume;

        progressBar.setTitles(minVolString,nextVolString);
        progressBar.setProgress(progress);
    }

    public void loadSuperVipItem() {
         this.superVipItem = VipManager.getInstance().getVipItem(13);
    }

    public void setFeed(VipFeedModel data){
        updateProgress(data);
    }

    public void setVipModel(SelfVipModel vipModel) {
        this.vipModel = vipModel;
    }
}
