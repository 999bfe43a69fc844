/*
 * The header of the home left menu, switching between a logged-out panel with sign-up and login
 * buttons and a logged-in panel with KYC level and VIP progress. setIsLogin(true) shows the
 * logged-in panels and starts two callback-driven loads. KYC records set a ring and a level text.
 * The user's VIP record, read from preferences and then from VipManager, goes to loadVipLevels,
 * which fills vipLevelMap from a cached level table or fetches it. renderVipInfo and
 * renderVipDetail then fill the level labels and the volume and balance targets. selfVip, vipList
 * and vipLevelMap are shared by these callbacks; renderVipDetail reads selfVip, so it must be set
 * first.
 */
package com.dravadex.pro.ui.main.home.leftmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;

import com.dravadex.pro.bean.setting.KycInfoData;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.ui.setting.kyc.ThreeSegmentRingView;

import app.config.DomainConfig;

import java.util.HashMap;
import java.util.List;

import app.net.HttpRequests;

import app.prefs.PrefsRegistry;

import app.resources.ColorRes;
import app.resources.ResourceIds2;

import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.manager.VipManager;

import app.vip.VipIcons;

public class LeftTopView extends LinearLayout {
    public Context context;

    // User info panels
    public LinearLayout loggedInPanel;
    public LinearLayout loggedOutPanel;

    // Auth panel buttons
    public TextView signUpButton;
    public TextView loginButton;

    // KYC panel
    public RelativeLayout kycPanel;
    public ThreeSegmentRingView ringView;
    public TextView kycLevelText;

    // VIP panel
    public ImageView levelIcon;
    public TextView levelName;

    // VIP detail
    public LinearLayout vipInfoPanel;
    public RelativeLayout rewardPanel;
    public TextView levelTitle;
    public TextView volumeValue;
    public TextView volumeTarget;
    public TextView balanceValue;
    public TextView balanceTarget;
    public LinearLayout volumeRow;
    public ImageView thresholdIcon;
    public ImageView nextLevelIcon;
    public TextView nextLevelName;
    public TextView nextLevelDesc;
    public View divider;

    public TextView rewardsText;

    /**
     * Set by loadVipLevels from cached JSON or by fetchVipLevels' parseData.
     */
    public VipListModel vipList;
    /**
     * Maps a level number to its entry. It is recreated empty in each loadVipLevels call and
     * filled by renderVipInfo.
     */
    public HashMap<Integer, VipListModel.VipItemModel> vipLevelMap;
    public SelfVipModel selfVip;
    /**
     * Preferences key for the raw level-table response. A non-blank value there makes
     * loadVipLevels skip the network fetch.
     */
    public static String VIP_LEVEL_KEY = "KEY_VIP_LEVEL_JSON";

    private void getVip() {
        // A non-blank cached record renders at once; a blank one leaves rendering to the remote
        // fetch below.
        String json = PrefsRegistry.getDefaultPrefs().getString("VIP_data", "");
        if (!StringUtils.isBlank(json)) {
            selfVip = JsonUtils.fromJson(json, SelfVipModel.class);
            loadVipLevels(selfVip);
        }

        // The fetch runs whether or not a cached record was found, and its result replaces selfVip
        // and renders again.
        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {
            @Override
            public void onSuccess(SelfVipModel model) {
                // The icon is set here and again by renderVipDetail.
                levelIcon.setImageResource(VipIcons.getIconRes(model.vipLevel));
                selfVip = model;

                loadVipLevels(model);
            }

            @Override
            public void onError(DravadexException error) {}
        });
    }

    private void getKycInfo() {
        UserSettingManager.getInstance().getKycInfo(new RequestCallback<List<KycInfoData>>() {
            @Override
            public void onSuccess(List<KycInfoData> model) {
                // The level starts at 0 and is recomputed per record. Any L1 raises it to 1, a
                // PROCESSED L2 raises it to 2, and a PROCESSED L3 sets 3. For example, records
                // [L1, L2 PROCESSED] give 1 and then 2.
                int level = 0;
                for (int i = 0; i < model.size(); i++) {
                    KycInfoData bean = model.get(i);
                    if (bean.level.equals("L1")) {
                        if (level < 1) {
                            level = 1;
                        }
                    } else if (bean.level.equals("L2")) {
                        if (bean.status.equals("PROCESSED") && (level < 2)) {
                            level = 2;
                        }
                    } else if (bean.level.equals("L3")) {
                        if (bean.status.equals("PROCESSED")) {
                            level = 3;
                        }
                    }

                    // The ring and text are updated inside the loop, so they end on the level
                    // reached after the last record; an empty list changes neither.
                    ringView.setProgress(level);
                    ringView.setProgressColor(context.getColor(ColorRes.kyc_progress));
                    ringView.setBgColor(context.getColor(ColorRes.kyc_ring_background));
                    ringView.setStrokeWidth(7.0F);
                    ringView.setGapAngle(22.0F);

                    // Levels 1 and 2 have their own strings; 0 and 3 both show the default string.
                    kycLevelText.setText(level == 1 ? ResourceIds2.kyc_level_one
                            : level == 2 ? ResourceIds2.kyc_level_two : ResourceIds2.kyc_level_default);
                }
            }

            @Override
            public void onError(DravadexException error) {}
        });
    }

    /**
     * Each button opens its screen with source 0 and reports the click under the menu_signup or
     * menu_login name in the menu category.
     */
    public final void onSignUpClick(View v) {
        SignUpActivity.startFromSource(context, 0);
        PointReporter.getInstance().trackButtonClick("menu_signup", "menu");
    }

    public final void onLoginClick(View v) {
        LoginActivity.startLoginClearTop(context, 0);
        PointReporter.getInstance().trackButtonClick("menu_login", "menu");
    }

    /**
     * Hides every logged-in part, including the volume row, and binds the two button listeners
     * again on each call.
     */
    public final void showLoggedOutState() {
        loggedInPanel.setVisibility(GONE);
        vipInfoPanel.setVisibility(GONE);
        volumeRow.setVisibility(GONE);
        kycPanel.setVisibility(GONE);
        divider.setVisibility(GONE);
        rewardPanel.setVisibility(GONE);
        loggedOutPanel.setVisibility(VISIBLE);
        signUpButton.setOnClickListener(v -> onSignUpClick(v));
        loginButton.setOnClickListener(v -> onLoginClick(v));
    }

    /**
     * False shows the logged-out state; true shows the logged-in panels and loads KYC and VIP data.
     */
    public void setIsLogin(boolean isLogin) {
        if (!isLogin) {
            showLoggedOutState();
        } else {
            loggedOutPanel.setVisibility(GONE);
            loggedInPanel.setVisibility(VISIBLE);
            vipInfoPanel.setVisibility(VISIBLE);
            kycPanel.setVisibility(VISIBLE);
            divider.setVisibility(VISIBLE);
            rewardPanel.setVisibility(VISIBLE);
            // Each load reports through its own callback and fills only its own panel. The volume
            // row stays as it was until renderVipDetail decides.
            getKycInfo();
            getVip();
        }
    }

    public void setRewards(int num) {
        // Zero or negative hides the badge; a positive count shows as plain text, so 3 shows "3".
        if (num > 0) {
            rewardsText.setText(num + "");
            rewardsText.setVisibility(VISIBLE);
        } else {
            rewardsText.setVisibility(GONE);
        }
    }

    public final void loadVipLevels(SelfVipModel selfVipModel) {
        // A fresh map on each call drops entries from an earlier table before renderVipInfo
        // refills it.
        vipLevelMap = new HashMap<>();
        String json = PrefsRegistry.getDefaultPrefs().getString(VIP_LEVEL_KEY, "");

        // A blank cache triggers the network fetch; otherwise the cached table renders, and this
        // path does not refresh it.
        if (StringUtils.isBlank(json)) {
            fetchVipLevels(selfVipModel);
        } else {
            vipList = JsonUtils.fromJson(json, VipListModel.class);
            renderVipInfo(selfVipModel);
        }
    }

    public void fetchVipLevels(SelfVipModel model) {
        // parseData stores the raw response only when it is non-empty and sets vipList. onSuccess
        // then renders with the record that was passed in, relying on vipList from parseData.
        String vipUrl = DomainConfig.resolveApiUrl("service-user-manage/vip/public/levels");
        HttpRequests.get(vipUrl, new JsonResponseCallback<VipListModel>() {
            @Override
            public void onSuccess(VipListModel jsonModel, int code) {
                renderVipInfo(model);
            }

            @Override
            public VipListModel parseData(String data) {
                if (!data.isEmpty()) {
                    PrefsRegistry.getDefaultPrefs().putString(VIP_LEVEL_KEY, data);
                }
                vipList = JsonUtils.fromJson(data, VipListModel.class);

                return vipList;
            }

            @Override
            public void onError(DravadexException error) {

            }
        });
    }

    /**
     * With vipList null the map stays empty and the name labels are skipped. renderVipDetail still
     * runs and returns early when the current level is missing from the map.
     */
    public final void renderVipInfo(SelfVipModel vip) {
        if (vipList != null) {
            // A later row with the same vipLevel overwrites an earlier one.
            for (VipListModel.VipItemModel item : vipList.rows) {
                vipLevelMap.put(item.vipLevel, item);
            }
        }
        if (vipLevelMap.get(vip.vipLevel) != null) {
            levelName.setText(vipLevelMap.get(vip.vipLevel).subName);
            levelTitle.setText(vipLevelMap.get(vip.vipLevel).subName);
        }

        renderVipDetail();
    }

    public final void renderVipDetail() {
        // Reads the selfVip field, not the argument renderVipInfo received.
        int vipLevel = selfVip.vipLevel;
        int nextLevel = vipLevel + 1;

        levelIcon.setImageResource(VipIcons.getIconRes(vipLevel));
        // A level missing from the map stops rendering after the icon is set and leaves the other
        // labels unchanged.
        if (vipLevelMap.get(selfVip.vipLevel) == null) {
            return;
        }
        levelName.setText(vipLevelMap.get(selfVip.vipLevel).subName);

        // First level above the current one that requires a minimum balance
        int thresholdLevel;
        VipListModel.VipItemModel levelInfo = null;
        // Scans up to, but not including, VipManager's level count, and any gap aborts the render.
        // For example, at level 2, if levels 3 and 4 have minBalance 0 and level 5 has 1000,
        // thresholdLevel becomes 5.
        for (thresholdLevel = nextLevel; thresholdLevel < VipManager.getInstance().getLevelCount(); thresholdLevel++) {
            VipListModel.VipItemModel item = vipLevelMap.get(thresholdLevel);

            if (item == null) {
                return;
            }

            if (item.minBalance > 0) {
                levelInfo = item;
                break;
            }
        }

        // If no level above has a minBalance, or the loop never ran, the level two above the
        // current one is used; level 2 gives 4.
        if (levelInfo == null) {
            thresholdLevel = vipLevel + 2;
            levelInfo = vipLevelMap.get(thresholdLevel);
        }
        VipListModel.VipItemModel nextMiddle = vipLevelMap.get(nextLevel);
        VipListModel.VipItemModel last = vipLevelMap.get(vipLevel + 3);
        double balance = FundService.getInstance().getTotalEquity();
        // The progress row needs entries for level+1 and level+3; at level 2, both 3 and 5 must
        // exist.
        if ((nextMiddle != null) && (last != null)) {
            volumeRow.setVisibility(VISIBLE);

            double max = nextMiddle.minVolume;

            // The volume is rounded to 0 decimals with separators and prefixed with $; the target
            // is the next level's minVolume in short form.
            String left =
                    String.format("$%s", StringUtils.formatRoundedWithSeparators(selfVip.curTradingVolume, 0));
            String right = String.format("%s", NumberFormatUtils.formatShort(max, 0));

            volumeValue.setText(left);
            volumeTarget.setText(" / " + right);
            // The balance target comes from the threshold level found above, not from the next
            // level.
            balanceTarget.setText(" / " + String.format("%s", NumberFormatUtils.formatShort(levelInfo.minBalance, 0)));

            thresholdIcon.setImageResource(VipIcons.getIconRes(thresholdLevel));
            nextLevelIcon.setImageResource(VipIcons.getIconRes(nextLevel));
            nextLevelName.setText(nextMiddle.subName);
            nextLevelDesc.setText(levelInfo.subName);
            balanceValue.setText(String.format("$%s", StringUtils.formatRoundedWithSeparators(balance, 0)));
        } else {
            if (selfVip.vipDetail.maxBalance < 0) {
                double minBalance = selfVip.vipDetail.minBalance;
                double factor = balance / (minBalance * 1.1);
                double balanceRatio = Math.min(0.9, factor);
            }

            String balanceTxt = String.format("$%s", StringUtils.formatRoundedWithSeparators(balance, 0));

            // Without those two higher levels, both targets show +∞, both next-level labels repeat
            // the current level's name, and the volume row is hidden.
            balanceTarget.setText(" / " + "+∞");

            String volTxt = String.format("$%s", StringUtils.formatRoundedWithSeparators(selfVip.curTradingVolume, 0));

            NumberFormatUtils.divide2(selfVip.curTradingVolume, selfVip.vipDetail.minVolume);

            volumeValue.setText(volTxt);
            volumeTarget.setText(" / " + "+∞");
            balanceValue.setText(String.format("$%s", StringUtils.formatRoundedWithSeparators(balance, 0)));

            nextLevelName.setText(vipLevelMap.get(selfVip.vipLevel).subName);
            nextLevelDesc.setText(vipLevelMap.get(selfVip.vipLevel).subName);

            volumeRow.setVisibility(GONE);
        }
    }

    protected LeftTopView() {
        super(null);
    }
}
