/*
 * Renders the sidebar VIP card: the current level's name and icons, two progress bars toward the
 * next levels that need more trading volume or more balance, a bonus button, and info icons that
 * open tip dialogs. initViews inflates the layout and wires the listeners. setVipModel stores the
 * user's VIP data and activate sets dataReady; each fills the level labels (activate only when a
 * model is present) and calls refreshProgress. refreshProgress draws nothing until both have run,
 * so they may be called in either order. Clicks on the view-all arrow and the bonus button go to
 * the hosting SidebarActivity.
 */
package com.dravadex.pro.ui.sidebar.vip.view;

import app.manager.VipManager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.DialogUtils;
import app.resources.ColorRes;
import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.vip.VipLevelFragment;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.sidebar.SidebarActivity;

import app.vip.VipIcons;

import compat.ColorUtil;

public class Vip3LevelView extends LinearLayout implements View.OnClickListener {
    public VipProgressView levelProgress;
    public VipProgressView balanceProgress;
    public ImageView levelIcon;
    public ImageView currentLevelBadge;
    public ImageView nextLevelBadge;
    public ImageView levelIconAlt;
    public ImageView levelStarIcon;
    public ImageView levelStarIconAlt;
    public ImageView bonusIcon;
    public ImageView balanceInfoIcon;
    public ImageView volumeInfoIcon;

    public TextView levelNameText;
    public TextView volumeText;
    public TextView balanceText;
    public TextView levelNameSecondaryText;
    public TextView volumeHintText;
    public TextView balanceHintText;
    public TextView bonusCountText;

    public LinearLayout topRow;
    public LinearLayout bottomRow;
    public LinearLayout contentRow;
    public LinearLayout balanceRow;
    public LinearLayout volumeRow;
    public LinearLayout bonusButton;

    /**
     * Created once in initViews and reused; setVipModel pushes the user's current balance into it,
     * and it is shown through SidebarActivity.switchFragment.
     */
    public VipLevelFragment balanceSheet;

    public SelfVipModel vipModel;
    public String vipDay = "90";
    /**
     * Set only by activate; together with a non-null vipModel it gates refreshProgress.
     */
    public boolean dataReady = false;

    public Vip3LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_vip3_level, this);
        levelProgress = findViewById(ResourceIds.volume_progress);
        balanceProgress = findViewById(ResourceIds.balance_progress);
        levelIcon = findViewById(ResourceIds.level_icon);
        levelIconAlt = findViewById(ResourceIds.level_icon_secondary);
        levelNameSecondaryText = findViewById(ResourceIds.level_name_secondary);
        levelNameText = findViewById(ResourceIds.level_name);
        volumeHintText = findViewById(ResourceIds.volume_hint);
        balanceHintText = findViewById(ResourceIds.balance_hint);
        currentLevelBadge = findViewById(ResourceIds.volume_level_icon);
        nextLevelBadge = findViewById(ResourceIds.balance_level_icon);
        volumeText = findViewById(ResourceIds.volume_level_name);
        balanceText = findViewById(ResourceIds.balance_level_name);
        levelStarIcon = findViewById(ResourceIds.level_star);
        levelStarIconAlt = findViewById(ResourceIds.level_star_secondary);
        topRow = findViewById(ResourceIds.top_row);
        bottomRow = findViewById(ResourceIds.bottom_row);
        contentRow = findViewById(ResourceIds.content_row);
        balanceRow = findViewById(ResourceIds.balance_row);
        volumeRow = findViewById(ResourceIds.volume_row);
        
        bonusCountText = findViewById(ResourceIds.bonus_count);
        bonusIcon = findViewById(ResourceIds.bonus_icon);
        volumeInfoIcon = findViewById(ResourceIds.volume_info);
        balanceInfoIcon = findViewById(ResourceIds.balance_info);

        // Both bars start empty with blank titles and stay GONE until refreshProgress has data to
        // show.
        levelProgress.setProgress(0).setTitles("","").setContainerVisible(true);
        balanceProgress.setProgress(0).setTitles("","").setContainerVisible(true);

        volumeInfoIcon.setOnClickListener(v->{
            DialogUtils.showTitledDialog(context, StringUtils.formatResource(StringIds.vip_tip_title),StringUtils.formatResource(StringIds.volume_tip)).show();
        });
        balanceInfoIcon.setOnClickListener(v->{
            DialogUtils.showTitledDialog(context, StringUtils.formatResource(StringIds.vip_tip_title),StringUtils.formatResource(StringIds.balance_tip)).show();
        });


        levelProgress.setVisibility(GONE);
        balanceProgress.setVisibility(GONE);

        balanceSheet = new VipLevelFragment();

        View arrow = findViewById(ResourceIds.view_all);
        arrow.setOnClickListener(this);

        bonusButton = findViewById(ResourceIds.bonus_button);
        bonusButton.setOnClickListener(this);
    }

    /**
     * Finds the first level above the user's that needs volume and the first that needs balance.
     * It then sets each bar's titles and fill from the current volume and total equity. When no
     * such level exists, that bar is titled "+∞" and its next-level row is hidden.
     */
    public final void refreshProgress(){
        if(!dataReady || vipModel == null)return;
        levelProgress.setVisibility(VISIBLE);
        int currentLevel = vipModel.vipLevel;
        // Balance here comes from the fund service's total equity rather than from vipModel, while
        // the balance sheet receives vipModel.curBalance.
        double balance = FundService.getInstance().getTotalEquity();

        // Both "next" levels default to the current level, so the badges still get a valid icon
        // when no higher level qualifies.
        int volumeNextLevel = currentLevel;
        VipListModel.VipItemModel volumeNextVip = null;
        int balanceNextLevel = currentLevel;
        VipListModel.VipItemModel balanceNextVip = null;

        // 分别查找第一个有余额要求和第一个有成交量要求的更高等级
        for(int i = currentLevel+1;i<VipManager.getInstance().getLevelCount();i++){
            // Example: at level 2, with level 3 needing only volume and level 4 needing balance
            // and volume, volumeNextLevel becomes 3 and balanceNextLevel 4; only the first match
            // of each kind is kept. A missing item ends the whole refresh here, after
            // levelProgress has already been made visible.
            VipListModel.VipItemModel vip = VipManager.getInstance().getVipItem(i);
            if(vip == null)return;
            if(vip.minBalance > 0){
                if(balanceNextVip == null){
                    balanceNextVip = vip;
                    balanceNextLevel = i;
                }
            }
            if(vip.minVolume > 0) {
                if(volumeNextVip == null){
                    volumeNextVip = vip;
                    volumeNextLevel = i;
                }
            }
        }
        if(volumeNextVip != null){
            String minVolString = String.format("$%s",StringUtils.formatRoundedWithSeparators(vipModel.curTradingVolume,0));
            String nextVolString = String.format("$%s", NumberFormatUtils.formatShort(volumeNextVip.minVolume,0));
            levelProgress.setTitles(minVolString,nextVolString);
            double ratio = NumberFormatUtils.divide2(vipModel.curTradingVolume,volumeNextVip.minVolume);
            // The fill is floored at 0.01 so a user with no volume still sees a sliver; for
            // example 0 against 1,000,000 gives 0.01.
            levelProgress.setProgress(Math.max(ratio,0.01));

            volumeText.setText(volumeNextVip.subName);
            volumeRow.setVisibility(VISIBLE);
        }else{
            // At the top volume tier the bar measures current volume against the current level's
            // own minimum, and its right title becomes "+∞".
            volumeRow.setVisibility(GONE);
            String minVolString = String.format("$%s",StringUtils.formatRoundedWithSeparators(vipModel.curTradingVolume,0));
            levelProgress.setTitles(minVolString,"+∞");
            double ratio = NumberFormatUtils.divide2(vipModel.curTradingVolume,vipModel.vipDetail.minVolume);
            levelProgress.setProgress(Math.max(ratio,0.01));
        }

        if(balanceNextVip != null){
            // minBalance is above 0 here, because only such levels are picked; for example 25,000
            // equity against 100,000 gives 0.25.
            double balanceProgressVal = balance / balanceNextVip.minBalance;
            String minBalanceString = String.format("$%s",StringUtils.formatRoundedWithSeparators(balance,0));
            String nextBalanceString = String.format("$%s", NumberFormatUtils.formatShort(balanceNextVip.minBalance,0));
            balanceProgress.setTitles(minBalanceString,nextBalanceString);
            balanceProgress.setProgress(Math.max(balanceProgressVal,0.01));
            balanceProgress.setVisibility(VISIBLE);

            balanceText.setText(balanceNextVip.subName);
            balanceRow.setVisibility(VISIBLE);
        }else{
            balanceRow.setVisibility(GONE);
            double balanceProgressVal = 0;
            // The bar fills only when the current level's maxBalance is negative, and then it is
            // capped at 0.9. For example, minBalance 100,000 and equity 55,000 give 55,000 /
            // 110,000 = 0.5, while 200,000 gives 1.82, which is shown as 0.9. In every other case
            // the bar stays at 0.
            if(vipModel.vipDetail.maxBalance < 0){
                balanceProgressVal = Math.min(0.9,balance / (vipModel.vipDetail.minBalance * 1.1));
            }
            String minBalanceString = String.format("$%s",StringUtils.formatRoundedWithSeparators(balance,0));
            balanceProgress.setTitles(minBalanceString,"+∞");
            balanceProgress.setProgress(balanceProgressVal);
            balanceProgress.setVisibility(VISIBLE);
        }


        // currentLevelBadge shows the icon of the next volume level and nextLevelBadge the icon of
        // the next balance level. Each is darkened by a black filter with alpha 120 of 255.
        currentLevelBadge.setImageResource(VipIcons.getIconRes(volumeNextLevel));
        currentLevelBadge.setColorFilter(Color.argb(120,0,0,0));
        nextLevelBadge.setImageResource(VipIcons.getIconRes(balanceNextLevel));
        nextLevelBadge.setColorFilter(Color.argb(120,0,0,0));
    }

    public void showVipDialog() {
        // Assumes the view sits in an AppCompatActivity, since the cast throws otherwise; only a
        // SidebarActivity host switches to the level sheet.
        AppCompatActivity context = (AppCompatActivity) getContext();
        if (context instanceof SidebarActivity) {
            if(balanceSheet != null) {
                ((SidebarActivity) context).switchFragment(balanceSheet, false);
            }
        }
    }
    public void activate(){
        // The labels are filled both here and in setVipModel, so whichever of the two runs last
        // finds the name and icons in place.
        dataReady = true;
        if (vipModel != null) {
            if(VipManager.getInstance().getVipItem(vipModel.vipLevel) != null){
                levelNameText.setText(VipManager.getInstance().getVipItem(vipModel.vipLevel).subName);
                levelNameSecondaryText.setText(VipManager.getInstance().getVipItem(vipModel.vipLevel).subName);
                levelIcon.setImageResource(VipIcons.getIconRes(vipModel.vipLevel));
                levelIconAlt.setImageResource(VipIcons.getIconRes(vipModel.vipLevel));
            }
        }
        refreshProgress();
    }

    public void setVipModel(SelfVipModel vipModel) {
        this.vipModel = vipModel;
        // The sheet gets the balance even before the null check below, but only when a model is
        // given.
        if (balanceSheet != null && vipModel != null) {
            balanceSheet.setBalance(vipModel.curBalance);
        }

        // A null model is still stored, which turns later refreshes into no-ops, while the labels
        // and bars keep what they last showed.
        if (vipModel == null) {
            return;
        }

        if(VipManager.getInstance().getVipItem(vipModel.vipLevel) != null){
            levelNameText.setText(VipManager.getInstance().getVipItem(vipModel.vipLevel).subName);
            levelNameSecondaryText.setText(VipManager.getInstance().getVipItem(vipModel.vipLevel).subName);
            levelIcon.setImageResource(VipIcons.getIconRes(vipModel.vipLevel));
            levelIconAlt.setImageResource(VipIcons.getIconRes(vipModel.vipLevel));
        }

        refreshProgress();

    }

    @Override
    public void onClick(View v) {
        // Has the same AppCompatActivity precondition as showVipDialog; each branch also reports a
        // tracked click under its own event name.
        AppCompatActivity context = (AppCompatActivity) getContext();
        if (v.getId() == ResourceIds.view_all) {
            if (context instanceof SidebarActivity) {
                ((SidebarActivity)context).switchFragment(balanceSheet, true);
                PointReporter.getInstance().trackButtonClick("sidebar_vip_view_all","sidebar");
            }
        } else if (v.getId() == ResourceIds.bonus_button) {
            if (context instanceof SidebarActivity) {
                ((SidebarActivity)context).showTab(3, false);
                PointReporter.getInstance().trackButtonClick("sidebar_vip_rewards","sidebar");
            }        }
    }

    public void setBonusCount(int count) {
        // Any positive count switches the background, text color, message and icon to their active
        // variants; zero or a negative count uses the inactive ones. The number itself is never
        // displayed.
        bonusButton.setBackgroundResource(count > 0 ? DrawableIds.bg_button_active : DrawableIds.bg_button_inactive);
        bonusCountText.setTextColor(ColorUtil.getColor(getContext(), count > 0 ? ColorRes.text_active : ColorRes.text_inactive));
        bonusCountText.setText(StringUtils.formatResource(count > 0 ? StringIds.bonus_available : StringIds.bonus_none));
        bonusIcon.setImageResource(count > 0 ? DrawableIds.ic_bonus_active : DrawableIds.ic_bonus_inactive);
    }


    public void setVipDay(String day) {
        this.vipDay = day;
    }
}
