package com.dravadex.pro.ui.sidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.R;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.home.SidebarRes;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import app.rewards.RewardsTabsFragment;
import app.tabs.FeedTabLabels;

/**
 * The sidebar screen. It shows one sidebar page, chosen by the tab index it is started with (3 is
 * the rewards page), and lays detail pages such as the VIP level list over it (switchFragment).
 */
public class SidebarActivity extends BaseActivity {

    public static final int TAB_REWARDS = 3;

    public RewardsTabsFragment rewardsFragment;

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, SidebarActivity.class);
        intent.putExtra("tab", tab);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sidebar);
        showTab(getIntent().getIntExtra("tab", TAB_REWARDS), false);
    }

    /**
     * Shows the page of the given tab in place of the current one; animate fades it in.
     */
    public void showTab(int tab, boolean animate) {
        Fragment page = null;
        if (tab == TAB_REWARDS) {
            if (rewardsFragment == null) {
                rewardsFragment = new RewardsTabsFragment();
                // The rewards pages report claims, opened boxes and refreshes; the badge counts
                // are fetched again then.
                rewardsFragment.setData(this::loadCounts);
            }
            page = rewardsFragment;
        }
        if (page == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(R.id.sidebar_content, page).commitAllowingStateLoss();
        loadCounts();
    }

    /**
     * show true lays the fragment over the sidebar page; false hides it again.
     */
    public void switchFragment(Fragment fragment, boolean show) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (show) {
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.sidebar_overlay, fragment);
            }
        } else {
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The unread counts of the sidebar, shown on the rewards page's tabs.
     */
    public final void loadCounts() {
        MessageManager.getInstance().fetchRedNumbers(FeedTabLabels.ALL_TAB_NAMES, new RequestCallback<SidebarRes>() {
            @Override
            public void onSuccess(SidebarRes res) {
                if (rewardsFragment != null) {
                    rewardsFragment.showCounts(res);
                }
            }

            @Override
            public void onError(DravadexException ex) {
            }
        });
    }
}
