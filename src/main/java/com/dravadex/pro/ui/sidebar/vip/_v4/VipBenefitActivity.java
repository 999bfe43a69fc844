/*
 * VIP benefit screen. initViews binds the top card and benefit view from a self-VIP request, and
 * the VipManager feed is bound into both the benefit and manager views. onCreate requests the feed
 * twice, through refreshBenefitFeed and loadBenefitFeed, so each success binds again. The benefit
 * view's callback triggers yet another load.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.network.exception.DravadexException;

import app.manager.VipManager;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import resources.Layouts;
import app.resources.ResourceIds;

public class VipBenefitActivity extends BaseActivity {

    public VipTopCardView topCard;
    public VipBenefitViewV4 benefitView;
    public VipManagerViewV4 managerView;


    private void initViews() {

        topCard = findViewById(ResourceIds.vip_top_card);

        // Type 1 here, against type 0 on the main VIP screen.
        topCard.setType(1);
        benefitView = findViewById(ResourceIds.vip_benefit_view);
        // Any result value or index reloads the feed.
        benefitView.setOnCommonCallback(new IndexedCallback<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean, int index) {
                loadBenefitFeed();
            }
        });
        managerView = findViewById(ResourceIds.vip_manager_view);
        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(SelfVipModel data) {
                // Only a non-null model is bound, and enableFeeRates runs after the model is set.
                if (data != null) {
                    topCard.setVipModel(data);
                    benefitView.setSelfVipModel(data);
                    benefitView.enableFeeRates();
                }
            }
        });


    }


    public static void startVipBenefitActivity(Context context) {
        Intent intent = new Intent(context, VipBenefitActivity.class);
        context.startActivity(intent);
    }


    /**
     * Passes the response to bindFeed even when it is null; refreshBenefitFeed differs only in
     * skipping null responses.
     */
    public void loadBenefitFeed() {
        // 3. 获取VIP反馈信息
        VipManager.getInstance().fetchVipFeed(new RequestCallback<VipFeedModel>() {

            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(VipFeedModel response) {
                if (benefitView != null) {

                    benefitView.bindFeed(response);
                }

                if (managerView != null) {
                    managerView.bindFeed(response);
                }
            }
        });


    }

    public void refreshBenefitFeed() {
        // 3. 获取VIP反馈信息
        VipManager.getInstance().fetchVipFeed(new RequestCallback<VipFeedModel>() {

            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(VipFeedModel response) {

                if (response != null) {
                    if (benefitView != null) {

                        benefitView.bindFeed(response);
                    }

                    if (managerView != null) {
                        managerView.bindFeed(response);
                    }

                }
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_vip_benefit);

        initViews();
        // Must follow initViews, which assigns the views that the feed callbacks bind into.
        refreshBenefitFeed();
        loadBenefitFeed();
    }


}
