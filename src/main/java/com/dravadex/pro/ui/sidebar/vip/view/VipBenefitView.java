/*
 * Shows the user's fee rates beside the default rates, the affiliate and social rebate rates, and
 * claimable rebate rows for each time period. Fee rates are drawn by refreshFeeRates, which waits
 * until activate has set dataReady and setVipModel has supplied a model, and also needs the cached
 * default rates and a current VIP item. Rebate data arrives through setFeed or loadFeed and is
 * drawn by bindFeed, which hands each period's item to a VipFeedbackItemView along with
 * claimClickListener. A successful claim reloads the feed, so the rows redraw with fresh amounts
 * and states.
 */
package com.dravadex.pro.ui.sidebar.vip.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.manager.VipManager;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;
import app.util.NumberFormatUtils;
import app.vip.VipLevelFragment;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.config.item.DefaultFeeRate;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import vipconstants.VipTimeUnit;

import ui2.DravadexSnackbar;

public class VipBenefitView extends LinearLayout {
    public TextView spotMakerRate;
    public TextView spotMakerVipRate;
    public TextView spotTakerRate;
    public TextView spotTakerVipRate;

    public TextView perpMakerRate;
    public TextView perpMakerVipRate;
    public TextView perpTakerRate;
    public TextView perpTakerVipRate;
    public TextView spotMakerTitle;
    public TextView spotTakerTitle;
    public TextView perpTakerTitle;
    public TextView perpMakerTitle;
    public TextView affiliateTitle;
    public TextView affiliateSubtitle;
    public TextView affiliateRebateText;
    public TextView socialTitle;
    public TextView socialSubtitle;
    public TextView socialRebateText;
    public View affiliateRow;
    public View socialRow;

    public VipFeedbackItemView dailyRebateItem;
    public VipFeedbackItemView weeklyRebateItem;
    public VipFeedbackItemView monthlyRebateItem;
    public VipFeedbackItemView quarterlyRebateItem;
    public VipFeedbackItemView yearlyRebateItem;

    public SelfVipModel vipModel;
    public boolean dataReady = false;
    /**
     * Shared by every rebate row. VipFeedbackItemView.onClick puts its feed item into the clicked
     * view's tag before calling this, which is how the time unit to claim is known. The context
     * must be a BaseActivity for the loading dialog, and that dialog is dismissed on both success
     * and error.
     */
    public View.OnClickListener claimClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseActivity context = (BaseActivity) VipBenefitView.this.getContext();
            context.showLoadingDialog();
            VipFeedModel.VipFeedItem item = (VipFeedModel.VipFeedItem) v.getTag();

            // The analytics event carries the time unit as its mark and is sent before the claim
            // request starts.
            PointReporter.getInstance().trackButtonClickWithMark("sidebar_vip_Claim", "sidebar", item.timeUnit);
            VipManager.getInstance().claimRebate(item.timeUnit, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    context.dismissLoadingDialog();

                    DravadexSnackbar.showInfoResId(StringIds.claim_success);
                    // Refetches the whole feed instead of editing the row locally, so the amount,
                    // status and unlock time all come from fresh feed data.
                    loadFeed();
                }

                @Override
                public void onError(DravadexException e) {
                    context.dismissLoadingDialog();
                    DravadexSnackbar.showError(e.errorMsg);
                }
            });
        }
    };

    public VipBenefitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void loadFeed(){
        // Failures are ignored, so the rows keep their previous content.
        VipManager.getInstance().fetchVipFeed(new RequestCallback<VipFeedModel>() {
            @Override
            public void onSuccess(VipFeedModel data) {
                bindFeed(data);
            }

            @Override
            public void onError(DravadexException e) {
            }
        });
    }
    /**
     * Draws a feed that was fetched elsewhere, without making a request.
     */
    public void setFeed(VipFeedModel data){
        bindFeed(data);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(LayoutIds.view_vip_benefit, this);

        // 初始化行视图引用
        View spotMakerRow = findViewById(ResourceIds.spot_maker_row);
        // Every row uses one shared layout with title, default_value and vip_value children, so
        // the same ids are looked up under each row view rather than on this view.
        View perpMakerRow = findViewById(ResourceIds.perp_maker_row);
        View perpTakerRow = findViewById(ResourceIds.perp_taker_row);
        View spotTakerRow = findViewById(ResourceIds.spot_taker_row);
        affiliateRow = findViewById(ResourceIds.affiliate_row);
        socialRow = findViewById(ResourceIds.social_row);
        // 初始化各行的子元素
        spotMakerTitle = spotMakerRow.findViewById(ResourceIds.title);
        spotMakerRate = spotMakerRow.findViewById(ResourceIds.default_value);
        spotMakerVipRate = spotMakerRow.findViewById(ResourceIds.vip_value);

        spotTakerTitle= spotTakerRow.findViewById(ResourceIds.title);
        spotTakerRate= spotTakerRow.findViewById(ResourceIds.default_value);
        spotTakerVipRate= spotTakerRow.findViewById(ResourceIds.vip_value);

        perpMakerTitle= perpMakerRow.findViewById(ResourceIds.title);
        perpMakerRate= perpMakerRow.findViewById(ResourceIds.default_value);
        perpMakerVipRate= perpMakerRow.findViewById(ResourceIds.vip_value);

        perpTakerTitle = perpTakerRow.findViewById(ResourceIds.title);
        perpTakerRate = perpTakerRow.findViewById(ResourceIds.default_value);
        perpTakerVipRate = perpTakerRow.findViewById(ResourceIds.vip_value);

        // In the affiliate and social rows the default_value child is hidden, and vip_value holds
        // the rebate percentage set in bindFeed.
        affiliateTitle = affiliateRow.findViewById(ResourceIds.title);
        affiliateSubtitle = affiliateRow.findViewById(ResourceIds.default_value);
        affiliateRebateText = affiliateRow.findViewById(ResourceIds.vip_value);

        socialTitle = socialRow.findViewById(ResourceIds.title);
        socialSubtitle = socialRow.findViewById(ResourceIds.default_value);
        socialRebateText = socialRow.findViewById(ResourceIds.vip_value);

        spotMakerTitle.setText(StringIds.spot_maker_fee);
        spotTakerTitle.setText(StringIds.spot_taker_fee);
        perpMakerTitle.setText(StringIds.perp_maker_fee);
        perpTakerTitle.setText(StringIds.perp_taker_fee);
        affiliateTitle.setText(StringIds.affiliate_rebate);
        socialTitle.setText(StringIds.social_rebate);


        affiliateSubtitle.setVisibility(GONE);
        socialSubtitle.setVisibility(GONE);

        dailyRebateItem = findViewById(ResourceIds.daily_rebate);
        weeklyRebateItem = findViewById(ResourceIds.weekly_rebate);
        monthlyRebateItem = findViewById(ResourceIds.monthly_rebate);
        quarterlyRebateItem = findViewById(ResourceIds.quarterly_rebate);
        yearlyRebateItem = findViewById(ResourceIds.yearly_rebate);

        dailyRebateItem.setTitle(StringIds.daily_rebate);
        weeklyRebateItem.setTitle(StringIds.weekly_rebate);
        monthlyRebateItem.setTitle(StringIds.monthly_rebate);
        quarterlyRebateItem.setTitle(StringIds.quarterly_rebate);
        yearlyRebateItem.setTitle(StringIds.yearly_rebate);

        // All period rows start hidden; only items found in a bound feed make them visible.
        dailyRebateItem.setVisibility(GONE);
        weeklyRebateItem.setVisibility(GONE);
        monthlyRebateItem.setVisibility(GONE);
        quarterlyRebateItem.setVisibility(GONE);
        yearlyRebateItem.setVisibility(GONE);
    }

    /**
     * Draws nothing until dataReady, vipModel, the cached default rates and a current VIP item are
     * all present; the VIP item is only checked, never read.
     */
    public final void refreshFeeRates(){
        if(!dataReady || vipModel == null)return;
        DefaultFeeRate model = MarketInfoCache.getInstance().getDefaultFeeRate();
        VipListModel.VipItemModel currentVipItem= VipManager.getInstance().getCurrentVipItem();
        if(model == null){
            return;
        }
        if(currentVipItem == null)return;
        // The default rates from MarketInfoCache fill the default_value column. The "CurrentFee"
        // strings come from the user's vipDetail and fill the vip_value column.
        String spotMakerDefaultFee = VipLevelFragment.formatFeeRate(model.spotMakerFeeRate);
        String spotMakerCurrentFee = VipLevelFragment.formatFeeRate(vipModel.vipDetail.spotMakerFeeRate);
        String spotTakerDefaultFee = VipLevelFragment.formatFeeRate(model.spotTakerFeeRate);
        String spotTakerCurrentFee = VipLevelFragment.formatFeeRate(vipModel.vipDetail.spotTakerFeeRate);
        String perpMakerDefaultFee = VipLevelFragment.formatFeeRate(model.perpMakerFeeRate);
        String perpMakerCurrentFee = VipLevelFragment.formatFeeRate(vipModel.vipDetail.perpMakerFeeRate);
        String perpTakerDefaultFee = VipLevelFragment.formatFeeRate(model.perpTakerFeeRate);
        String perpTakerCurrentFee = VipLevelFragment.formatFeeRate(vipModel.vipDetail.perpTakerFeeRate);
        // 设置费率数据
        spotMakerRate.setText(String.format("%s%%", spotMakerDefaultFee));
        // The %% in each format appends a literal percent sign, so a formatted rate of "0.1" is
        // shown as "0.1%".
        spotMakerVipRate.setText(String.format("%s%%", spotMakerCurrentFee));

        spotTakerRate.setText(String.format("%s%%", spotTakerDefaultFee));
        spotTakerVipRate.setText(String.format("%s%%", spotTakerCurrentFee));

        perpMakerRate.setText(String.format("%s%%", perpMakerDefaultFee));
        perpMakerVipRate.setText(String.format("%s%%", perpMakerCurrentFee));

        perpTakerRate.setText(String.format("%s%%", perpTakerDefaultFee));
        perpTakerVipRate.setText(String.format("%s%%", perpTakerCurrentFee));
    }


    /**
     * Routes each rebate item to the row for its time unit. Daily, weekly and monthly rows are
     * hidden when the amount is under 0.01, while quarterly and yearly rows are shown whenever the
     * feed contains them. Rows for units missing from the feed keep their previous visibility, and
     * a later item with the same unit replaces an earlier one.
     */
    @SuppressLint("SetTextI18n")
    public final void bindFeed(VipFeedModel data){
        // A null feed leaves every row as it was.
        if(data == null)return;
        for(VipFeedModel.VipFeedItem item : data.rebates){
            if(item.timeUnit.equals(VipTimeUnit.DAILY)){
                if(item.totalRebateFee < 0.01){
                    dailyRebateItem.setVisibility(GONE);
                }else{
                    dailyRebateItem.setVisibility(VISIBLE);
                    dailyRebateItem.bind(item,claimClickListener);
                }

            }
            if(item.timeUnit.equals(VipTimeUnit.WEEKLY)){
                if(item.totalRebateFee < 0.01){
                    weeklyRebateItem.setVisibility(GONE);
                }else{
                    weeklyRebateItem.setVisibility(VISIBLE);
                    weeklyRebateItem.bind(item,claimClickListener);
                }
            }
            if(item.timeUnit.equals(VipTimeUnit.MONTHLY)){
                if(item.totalRebateFee < 0.01){
                    monthlyRebateItem.setVisibility(GONE);
                }else{
                    monthlyRebateItem.setVisibility(VISIBLE);
                    monthlyRebateItem.bind(item,claimClickListener);
                }
            }
            if(item.timeUnit.equals(VipTimeUnit.QUARTERLY)){
                quarterlyRebateItem.setVisibility(VISIBLE);
                quarterlyRebateItem.bind(item,claimClickListener);
            }
            if(item.timeUnit.equals(VipTimeUnit.YEARLY)){
                yearlyRebateItem.setVisibility(VISIBLE);
                yearlyRebateItem.bind(item,claimClickListener);
            }
        }

        // Each rebate row is shown only when the feed carries a level response with a positive
        // rate. The rate is a fraction shown as a negative percent, for example 0.0025 × 100 gives
        // "-0.25%".
        boolean showAff = data.userVipLevelResp != null && data.userVipLevelResp.affiliateFeeBackRate > 0;
        affiliateRow.setVisibility(showAff ? VISIBLE : GONE);
        if (showAff) {
            affiliateRebateText.setText("-" + NumberFormatUtils.formatFixed(data.userVipLevelResp.affiliateFeeBackRate * 100, 2) + "%");
        }

        boolean showSoc = data.userVipLevelResp != null && data.userVipLevelResp.socialFeeBackRate > 0;
        socialRow.setVisibility(showSoc ? VISIBLE : GONE);
        if (showSoc) {
            socialRebateText.setText("-" + NumberFormatUtils.formatFixed(data.userVipLevelResp.socialFeeBackRate * 100, 2) + "%");
        }
    }



    /**
     * Marks the view ready and draws the rates if a model is already set; combined with
     * setVipModel, either call order ends with the rates drawn.
     */
    public void activate(){
        dataReady = true;
        refreshFeeRates();
    }
    public void setVipModel(SelfVipModel vipModel) {
        // A null model is ignored and the previous one is kept, unlike in Vip3LevelView.
        if(vipModel == null)return;
        this.vipModel = vipModel;
        refreshFeeRates();
    }
}
