/*
 * Shows the user's VIP level, benefit and manager panels, fed by three requests to the VIP
 * manager: the user's own VIP record, the level list and the VIP feed. initView binds the views,
 * wires pull-to-refresh so it repeats all three requests and notifies the optional callback, and
 * then loads once. The self record is pushed into all three views. The list response and every
 * resume both make the views activate and load the super-VIP item. Feed data sets the views' feed,
 * the VIP day count and the bonus count.
 */
package app.vip;

import android.view.View;

import ui.BaseFragment;
import app.callback.RequestCallback;
import app.manager.VipManager;
import com.dravadex.pro.R;
import app.tabs.ClickCallback;

import com.dravadex.pro.manager.vip.model.SelfVipModel;
import com.dravadex.pro.manager.vip.model.VipFeedModel;
import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.sidebar.vip.view.Vip3LevelView;
import com.dravadex.pro.ui.sidebar.vip.view.VipBenefitView;
import com.dravadex.pro.ui.sidebar.vip.view.VipManagerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class VipFragment extends BaseFragment {

    public Vip3LevelView levelView;

    public VipBenefitView benefitView;

    public VipManagerView managerView;

    public SmartRefreshLayout refreshLayout;

    /**
     * Optional callback set through setListener; it is told of each pull-to-refresh after the
     * reloads have been started.
     */
    public ClickCallback listener;

    @Override
    public int getLayoutId() {
        return R.layout.vip_ui;
    }

    @Override
    public void initView(View contentView) {
        levelView = (Vip3LevelView) contentView.findViewById(R.id.vip_level_view);
        benefitView = contentView.findViewById(R.id.vip_benefit_view);
        managerView = contentView.findViewById(R.id.vip_manager_view);
        refreshLayout = contentView.findViewById(R.id.vip_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both loads are fired together and not chained, so their responses may arrive in
                // any order.
                loadVipData();
                loadVipFeed();
                // setListener may never be called, so a null listener just means no one is
                // notified.
                if(listener!=null) {
                    listener.onClick();
                }
            }
        });
        loadVipData();
        loadVipFeed();
    }


    /**
     * Sends two independent requests. Only the self-VIP request calls refreshLayout.closeHeaderOrFooter(), on both
     * success and error. A failed VIP list request is ignored.
     */
    private void loadVipData(){
        VipManager.getInstance().fetchSelfVip(new RequestCallback<SelfVipModel>() {
            @Override
            public void onError(DravadexException e) {
                refreshLayout.closeHeaderOrFooter();
            }

            @Override
            public void onSuccess(SelfVipModel data) {
                refreshLayout.closeHeaderOrFooter();
                // The same self-VIP model goes to all three views, so they show one consistent
                // snapshot.
                levelView.setVipModel(data);
                benefitView.setVipModel(data);
                managerView.setVipModel(data);
            }
        });

        VipManager.getInstance().fetchVipList(new RequestCallback<VipListModel>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(VipListModel data) {
                // These are the same three calls that onResume makes, so the views are refreshed
                // both when the level list arrives and when the fragment resumes.
                levelView.activate();
                benefitView.activate();
                managerView.loadSuperVipItem();
            }
        });
    }


    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    /**
     * Feed errors are ignored, so the views keep whatever feed they showed before. On success,
     * each view is null-checked because the views are only assigned in initView.
     */
    public void loadVipFeed(){
        VipManager.getInstance().fetchVipFeed(new RequestCallback<VipFeedModel>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(VipFeedModel data) {
                if(benefitView!=null)
                    benefitView.setFeed(data);
                if(managerView!=null)
                    managerView.setFeed(data);
                if(levelView!=null) {
                    // The day count is concatenated with an empty string to turn it into text for
                    // setVipDay.
                    levelView.setVipDay(data.userVipLevelResp.volumeCountDays + "");
                    levelView.setBonusCount(data.userVipLevelResp.bonusCount);
                }
            }
        });
    }

    /**
     * Does nothing until initView has assigned levelView.
     */
    public void refreshLevel() {
        if(levelView != null) levelView.refreshProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the feed callback, these calls do not null-check the views, so initView must have
        // run before the fragment resumes.
        levelView.activate();
        benefitView.activate();
        managerView.loadSuperVipItem();
    }
}
