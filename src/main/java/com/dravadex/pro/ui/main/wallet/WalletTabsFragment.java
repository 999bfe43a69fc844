/*
 * Hosts the wallet screen as three swipeable pages (overview, spot, derivatives) in a pager linked
 * to a sliding tab strip, with a pull-to-refresh wrapper and two header buttons. initView stores
 * the context, builds the pages, then loads one banner per page. Every page switch, whether from
 * swiping, the tab strip, an intent or a repeated main-tab tap, goes through applyTabState. That
 * method tells each page whether it is visible and shows or hides the funds and history buttons.
 * Page indexes 0, 1 and 2 are shared by the tab-state logic, the click handlers and the re-tap
 * cycling.
 */
package com.dravadex.pro.ui.main.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.ui.main.spot.page.SpotOrderHistoryActivity;
import com.dravadex.pro.ui.main.wallet.page.derivative.WalletDerivativesFragment;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.main.wallet.page.spot.WalletSpotFragment;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.callback.RequestCallback;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import java.util.ArrayList;
import java.util.List;

import event.UiEvent;

import tabs.TabFragment;

import ui.pager.ViewPagerAdapter;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class WalletTabsFragment extends TabFragment {

    /**
     * Set from getContext() in initView before initViews runs, because the page constructors and
     * the tab-title lookups both read it.
     */
    public Context context;
    public SmartRefreshLayout refreshLayout;
    public DravadexViewPager viewPager;
    public SlidingScaleTabLayout tabLayout;
    public ImageView fundsButton;
    public ImageView historyButton;
    /**
     * Position in these lists is the tab index: 0 overview, 1 spot, 2 derivatives. applyTabState,
     * both header click handlers and the modulo 3 in receiveMsgAndRefresh all assume this order
     * and count.
     */
    public List<View> pageViews = new ArrayList<>();
    public List<String> pageTitles = new ArrayList<>();
    public ViewPagerAdapter pagerAdapter;

    public WalletHomeFragment homeFragment;
    public WalletSpotFragment spotFragment;
    public WalletDerivativesFragment derivativesFragment;

    /**
     * Page to open on start, taken from the fragment arguments or later from handleIntent; it
     * defaults to the overview page, 0.
     */
    public int innerIndex = 0;

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_wallet_tabs;
    }

    private void initViews() {
        tabLayout = (SlidingScaleTabLayout) findView(ResourceIds.wallet_tab_layout);
        viewPager = (DravadexViewPager) findView(ResourceIds.wallet_view_pager);
        fundsButton = (ImageView) findView(ResourceIds.iv_wallet_funds);
        historyButton = (ImageView) findView(ResourceIds.iv_wallet_history);

        homeFragment = new WalletHomeFragment(context);
        refreshLayout = (SmartRefreshLayout) findView(ResourceIds.wallet_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refreshes the overview's daily data and all three banners, whichever page
                // is currently shown.
                if (homeFragment != null) {
                    homeFragment.ensureDailyLoaded();
                }
                loadBanners();
                // Closes the refresh indicator after a fixed 1200 ms delay, whether or not the
                // banner requests have finished.
                refreshLayout.finishRefresh(1200);
            }
        });
        historyButton.setOnClickListener(this::onHistoryClick);
        fundsButton.setOnClickListener(this::onFundsClick);

        spotFragment = new WalletSpotFragment(context);
        derivativesFragment = new WalletDerivativesFragment(context);

        // Clearing first keeps both lists at exactly three entries if initViews runs again on this
        // instance; otherwise tabs would be duplicated.
        pageViews.clear();
        pageTitles.clear();
        pageViews.add(homeFragment);
        pageViews.add(spotFragment);
        pageViews.add(derivativesFragment);
        pageTitles.add(context.getString(StringIds.wallet_overview));
        pageTitles.add(context.getString(StringIds.spot));
        pageTitles.add(context.getString(StringIds.derivatives));

        pagerAdapter = new ViewPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page attached from any position, so pages
        // keep their state while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                applyTabState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets visibility and button state for page 0 directly, since no page-selected callback
        // fires for the pager's initial page.
        applyTabState(0);

        // WalletActivity passes the requested page under this key; when there are no arguments,
        // the field keeps its default of 0.
        Bundle args = getArguments();
        if (args != null) {
            innerIndex = args.getInt("page_inner_index", 0);
        }
        // Goes through the tab strip. If this moves the pager, the listener registered above runs
        // applyTabState for the new page.
        setInnerTab(innerIndex);
    }

    /**
     * On the spot page (1), opens spot history and reports the click. On any other page, opens the
     * contract history screen with fixed arguments.
     */
    private void onHistoryClick(View v) {
        if (viewPager.getCurrentItem() == 1) {
            SpotHistoryActivity.startWithSource(context, "from_wallet");
            PointReporter.getInstance().trackButtonClick("wallet_spot_history", "wallet");
            return;
        }
        ContractHistoryActivity.launchOnlyHistory(context, "", 0, 4, 0, true);
    }

    /**
     * On the spot page (1), opens the funds screen at its first tab and reports the click. On any
     * other page, opens the spot order history.
     */
    private void onFundsClick(View v) {
        if (viewPager.getCurrentItem() == 1) {
            FundsTabActivity.start(context, 0);
            PointReporter.getInstance().trackButtonClick("wallet_spot_funds", "wallet");
            return;
        }
        SpotOrderHistoryActivity.start(context);
    }

    @Override
    public void initView(View v) {
        context = getContext();
        // initViews must run first so the page fields exist when the banner callbacks deliver
        // their results.
        initViews();
        loadBanners();
    }

    /**
     * Re-targets the inner page when a new intent arrives. A missing extra selects page 0, and a
     * null intent leaves the current page unchanged.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        innerIndex = intent.getIntExtra("page_inner_index", 0);
        setInnerTab(innerIndex);
    }

    /**
     * Sends three independent banner requests, one per placement key, and routes each response to
     * the page that owns it. An error changes nothing on that page, and the three responses may
     * arrive in any order.
     */
    public final void loadBanners() {
        MessageManager.getInstance().fetchHomeBanner("WALLET_PAGE_BANNER", new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {
                String msg = e.errorMsg;
            }

            @Override
            public void onSuccess(HomeBannerResp bannerResp) {
                if (homeFragment != null) {
                    homeFragment.setHomeBannerResp(bannerResp);
                }
            }
        });

        MessageManager.getInstance().fetchHomeBanner("SPOT_PAGE_BANNER", new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {
                String msg = e.errorMsg;
            }

            @Override
            public void onSuccess(HomeBannerResp bannerResp) {
                if (spotFragment != null) {
                    spotFragment.setHomeBannerResp(bannerResp);
                }
            }
        });

        MessageManager.getInstance().fetchHomeBanner("FUTURE_PAGE_BANNER", new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {
                String msg = e.errorMsg;
            }

            @Override
            public void onSuccess(HomeBannerResp bannerResp) {
                if (derivativesFragment != null) {
                    derivativesFragment.setHomeBannerResp(bannerResp);
                }
            }
        });
    }

    /**
     * Null-checked because handleIntent can call this before initViews has created the tab strip.
     * The index is not range-checked here.
     */
    public void setInnerTab(int index) {
        if (tabLayout != null) {
            tabLayout.setCurrentTab(index);
        }
    }

    /**
     * Exactly one page is told it is visible and the other two are told they are hidden. Spot uses
     * a different method name from the other two pages.
     */
    public final void applyTabState(int index) {
        if (index == 0) {
            if (homeFragment != null) {
                homeFragment.onVisibilityChanged(true);
            }
            if (spotFragment != null) {
                spotFragment.onPageVisible(false);
            }
            if (derivativesFragment != null) {
                derivativesFragment.onVisibilityChanged(false);
            }
            // The funds and history buttons only act on spot or derivatives, so they are hidden on
            // the overview page.
            fundsButton.setVisibility(View.GONE);
            historyButton.setVisibility(View.GONE);
            return;
        }
        if (index == 1) {
            if (homeFragment != null) {
                homeFragment.onVisibilityChanged(false);
            }
            if (spotFragment != null) {
                spotFragment.onPageVisible(true);
            }
            if (derivativesFragment != null) {
                derivativesFragment.onVisibilityChanged(false);
            }
            fundsButton.setVisibility(View.VISIBLE);
            historyButton.setVisibility(View.VISIBLE);
            return;
        }

        // Any index other than 0 or 1 is handled as the derivatives page, which shows both
        // buttons.
        if (homeFragment != null) {
            homeFragment.onVisibilityChanged(false);
        }
        if (spotFragment != null) {
            spotFragment.onPageVisible(false);
        }
        if (derivativesFragment != null) {
            derivativesFragment.onVisibilityChanged(true);
        }
        fundsButton.setVisibility(View.VISIBLE);
        historyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each page releases its own event subscriptions or resources through its own method when the
     * host fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeFragment != null) {
            homeFragment.unregisterBus();
        }
        if (spotFragment != null) {
            spotFragment.unregisterEventBus();
        }
        if (derivativesFragment != null) {
            derivativesFragment.release();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, only the current page is marked visible. When hidden, every page is
        // told it is hidden. If the pager does not exist yet, all three pages receive the same
        // value, !hidden.
        if (!hidden && viewPager != null) {
            applyTabState(viewPager.getCurrentItem());
            return;
        }
        if (homeFragment != null) {
            homeFragment.onVisibilityChanged(!hidden);
        }
        if (spotFragment != null) {
            spotFragment.onPageVisible(!hidden);
        }
        if (derivativesFragment != null) {
            derivativesFragment.onVisibilityChanged(!hidden);
        }
    }

    // Tapping the wallet main tab again cycles through the inner pages.
    @Override
    public void receiveMsgAndRefresh(UiEvent event) {
        // Only the re-click event whose data equals 4 cycles pages. From page 2 the next index is
        // (2 + 1) % 3 = 0, so the cycle wraps back to the overview.
        if (event.name.equalsIgnoreCase("UI_EVENT_MAIN_TAB_RECLICK") && ((int) event.data) == 4) {
            int index = viewPager.getCurrentItem();
            viewPager.setCurrentItem((index + 1) % 3);
        }
    }
}
