/*
 * Shows the user's VIP status. onResume and pull-to-refresh both call loadVipData, whose callbacks
 * push a SelfVipModel through updateVipModel into the top card, volume items and fee-rate views.
 * updateVipModel keeps the last model in vipModel and redraws only when level, balance or trading
 * volume changed. The fee button reads that same field to choose where it goes. Only the first
 * self-VIP request closes the refresh animation.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Objects;

import app.manager.VipManager;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class VipActivity extends BaseActivity {

    /**
     * Null until the first successful update; afterwards it holds the model last drawn.
     */
    public SelfVipModel vipModel;
    public SmartRefreshLayout refreshLayout;
    public VipTopCardView topCard;
    public MaterialButton benefitButton;
    public MaterialButton vipListButton;
    public MaterialButton feeButton;

    public VipBenefitRateView spotRateView;
    public VipBenefitRateView perpRateView;
    public View benefitRatesContainer;

    public VipVolumeItemView spotVolumeItem;
    public VipVolumeItemView perpVolumeItem;

    /**
     * Hidden once the user's level reaches the maximum VIP level.
     */
    public View levelUpTip;
    public View levelUpNote;


    private void initViews() {
        topCard = findViewById(ResourceIds.vip_top_card);
        benefitButton = findViewById(ResourceIds.btn_vip_benefit);
        vipListButton = findViewById(ResourceIds.btn_vip_list);
        feeButton = findViewById(ResourceIds.btn_vip_fee);

        spotRateView = findViewById(ResourceIds.vip_spot_rate);
        perpRateView = findViewById(ResourceIds.vip_perp_rate);
        benefitRatesContainer = findViewById(ResourceIds.vip_benefit_rates_container);

        spotVolumeItem = findViewById(ResourceIds.vip_spot_volume);
        perpVolumeItem = findViewById(ResourceIds.vip_perp_volume);

        levelUpTip = findViewById(ResourceIds.vip_level_up_tip);
        levelUpNote = findViewById(ResourceIds.vip_level_up_note);

        // On the rate views type 0 picks spot titles and rates, and any other value picks
        // perpetual ones.
        topCard.setType(0);
        spotRateView.setType(0);
        perpRateView.setType(1);
        spotVolumeItem.setType(0);
        perpVolumeItem.setType(1);


        vipListButton.setOnClickListener(v -> VipListActivity.start(this));
        // Users above level 0 go to the benefit screen; with no model loaded yet, or at level 0 or
        // below, the fee conditions web page opens instead.
        feeButton.setOnClickListener(v -> {

            if (vipModel != null && vipModel.vipLevel > 0) {

                VipBenefitActivity.startVipBenefitActivity(VipActivity.this);

                return;
            } else {
                WebViewActivity.start(VipActivity.this, "", DomainConfig.resolveWebUrl("/en/fees-conditions"));

            }


        });
        // Opens the benefit screen at any level; updateVipModel hides this button for levels above
        // 0.
        benefitButton.setOnClickListener(v -> VipBenefitActivity.startVipBenefitActivity(VipActivity.this));


    }

    public static void startVipActivity(Context context) {
        Intent intent = new Intent(context, VipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Fires four independent requests. Each self-VIP success runs updateVipModel, and its change
     * check stops a second identical result from redrawing. The list request only asks the volume
     * items to refresh, and the feed result is not used here.
     */
    public final void loadVipData() {
        // 1. 获取VIP信息
        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {
            @Override
            public void onError(DravadexException e) {
                if (refreshLayout != null) {
                    // Closing on error as well keeps the pull-down spinner from running on after a
                    // failed request.
                    refreshLayout.closeHeaderOrFooter(); // 失败时关闭刷新
                }
            }

            @Override
            public void onSuccess(SelfVipModel data) {
                // 数据获取成功，在这里处理数据并更新UI
                updateVipModel(data);
                //成功获取数据后，关闭刷新动画
                if (refreshLayout != null) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });

        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {
            @Override
            public void onError(DravadexException e) {

            }


            @Override
            public void onSuccess(SelfVipModel data) {

                updateVipModel(data);
            }
        });

        VipManager.getInstance().fetchVipList(new RequestCallback<VipListModel>() {

            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(VipListModel data) {
                spotVolumeItem.requestRefresh();
                perpVolumeItem.requestRefresh();
            }


        });

        // 3. 获取VIP反馈信息
        VipManager.getInstance().fetchVipFeed(new RequestCallback<VipFeedModel>() {


            @Override
            public void onError(DravadexException e) {


            }

            @Override
            public void onSuccess(VipFeedModel response) {


            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_vip);
        initViews();
        // Looked up after initViews; loadVipData first runs from onResume, by which point this
        // field is set.
        refreshLayout = findViewById(ResourceIds.vip_refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout kernel) {
                loadVipData(); // 下拉刷新时重新加载数据
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, not only the first time.
        loadVipData();
    }

    /**
     * Null data is ignored. Change detection compares vipLevel, curBalance and curTradingVolume
     * with !=, so a change in any other field alone does not redraw. For example, a second
     * identical response leaves the views as they were.
     */
    public final void updateVipModel(SelfVipModel data) {

        if (Objects.nonNull(data)) {
            if (Objects.isNull(vipModel) || data.vipLevel != vipModel.vipLevel
                    || data.curBalance != vipModel.curBalance
                    || data.curTradingVolume != vipModel.curTradingVolume) {


                this.vipModel = data;
                topCard.setVipModel(data);

                // A level above 0 hides the benefit button and relabels the fee button to
                // benefits; level 0 or below shows the benefit button with the conditions label.
                benefitButton.setVisibility(data.vipLevel > 0 ? View.GONE : View.VISIBLE);
                feeButton.setText(data.vipLevel > 0 ? Strings.vip_fee_button_benefits : Strings.vip_fee_button_conditions);
                spotVolumeItem.setVipModel(data);
                perpVolumeItem.setVipModel(data);

                // Rate views are bound only when they are shown, so they never receive a model at
                // level 0 or below.
                if (data.vipLevel <= 0) {

                    benefitRatesContainer.setVisibility(View.GONE);
                } else {
                    benefitRatesContainer.setVisibility(View.VISIBLE);
                    spotRateView.setVipModel(data);
                    perpRateView.setVipModel(data);
                }

                // These views are only hidden here; nothing in this class makes them visible
                // again.
                if (data.vipLevel >= VipManager.getInstance().getMaxVipLevel()) {

                    levelUpTip.setVisibility(View.GONE);
                    levelUpNote.setVisibility(View.GONE);
                }
            }
        }


    }


}
