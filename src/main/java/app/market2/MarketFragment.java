/*
 * Hosts a three-page market screen: a ViewPager linked to a sliding tab bar, with favorites,
 * contract and spot pages wrapped in TabPage subclasses that build their views lazily. The pager's
 * page-change listener feeds selectTab, which keeps exactly one tab marked selected, and fragment
 * visibility is passed on to that tab. When the fragment becomes visible it reloads favorites and
 * market categories, and the category results are posted to the spot or contract page after a
 * delay. UI events are fanned out to the tabs, which forward them to their bound page. initViews
 * must run before the visibility, event and configuration handlers, which read its fields
 * directly.
 */
package app.market2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import event.UiEvent;
import logging.AppLog;
import app.market.FavoriteManager;
import app.market.MarketCategoryManager;
import app.page.AbstractPage;
import app.page.PageAdapter;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;
import tabs.TabFragment;

import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.market.tab.MarketContractPage;
import com.dravadex.pro.ui.main.market.tab.MarketFavorPage;
import com.dravadex.pro.ui.main.market.tab.MarketSpotPage;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends TabFragment {

    public final static boolean debugEnabled = AppLog.isEnabled();
    /**
     * Pager position to show; handleIntent may set it before the views exist, and initViews
     * applies it. The default 0 is the favorites tab.
     */
    public int innerPageIndex = 0;

    /**
     * Tab last marked selected; it stays null until initViews calls selectTab.
     */
    public TabPage currentTab;
    public List<TabPage> tabPages;
    public PageAdapter pagerAdapter;

    public SlidingScaleTabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * The three tabs are also kept as typed fields so their concrete page objects can be reached
     * directly.
     */
    public FavorTab favorTab;
    public ContractTab contractTab;
    public SpotTab spotTab;

    private void initViews(View view) {
        tabLayout = view.findViewById(ResourceIds.marketTabLayout);
        viewPager = view.findViewById(ResourceIds.marketViewPager);
        tabPages = new ArrayList<>();
        
        favorTab = new FavorTab(getActivity());
        contractTab = new ContractTab(getActivity());
        spotTab = new SpotTab(getActivity());

        // This order fixes the positions: 0 favorites, 1 contract, 2 spot. The index-0 check in
        // handleIntent and the modulo 3 in receiveMsgAndRefresh rely on it.
        tabPages.add(favorTab);
        tabPages.add(contractTab);
        tabPages.add(spotTab);
        
        pagerAdapter = new PageAdapter<>(tabPages);
        viewPager.setAdapter(pagerAdapter);
        
        // With three pages, a limit of 2 keeps every other page within range of any position, so
        // all three stay attached once created.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(viewPager);
        
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int index) {
                selectTab(index);
                PointReporter.getInstance().trackButtonClickWithMark("market_tab", "market", "" + index);
            }
        });

        // Applies an index that handleIntent stored before the pager existed.
        viewPager.setCurrentItem(innerPageIndex);
        // currentTab must be set before onUserVisibleChanged runs, since that method
        // dereferences it without a check.
        selectTab(viewPager.getCurrentItem());
    }

    @Override
    public void initView(View view) {
        initViews(view);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // Passes the fragment's visibility to the selected tab only; the other tabs keep their
        // deselected state.
        currentTab.setSelected(isVisibleToUser);
        if (isVisibleToUser) {
            FavoriteManager.getInstance().loadFavorites(null);
            loadMarketCategories();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent leaves the current page alone. If the pager is not built yet, only
        // innerPageIndex is stored for initViews.
        if (intent != null) {
            innerPageIndex = intent.getIntExtra("page_inner_index", 0);
            if (viewPager != null) {
                viewPager.setCurrentItem(innerPageIndex);
                if (innerPageIndex == 0 && favorTab != null && favorTab.page != null) {
                    // The product type defaults to -1 when the extra is absent, and it is only
                    // forwarded once the favorites page has been created.
                    int productType = intent.getIntExtra("select_type_index", -1);
                    favorTab.page.settleToTab(productType);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceLayouts.fragmentMarket;
    }

    @Override
    public void receiveMsgAndRefresh(UiEvent msg) {
        // Tapping the main tab again with data 1 advances one page and wraps around, so from spot
        // (2) it goes to (2 + 1) % 3 = 0. Any reclick returns early and never reaches the dispatch
        // below.
        if (msg.name.equalsIgnoreCase("UI_EVENT_MAIN_TAB_RECLICK")) {
            if ((Integer)msg.data == 1) {
                int index = (viewPager.getCurrentItem() + 1) % 3;
                viewPager.setCurrentItem(index);
            }
            return;
        }

        // Favorite changes reach every tab whether or not the fragment is visible, but 24h ticker
        // events are forwarded only while it is visible.
        if (msg.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            for (TabPage page : tabPages) {
                page.dispatchMessage(msg);
            }
        }

        if (this.isUserVisible()) {
            if (msg.name.equalsIgnoreCase("_ui_event_spot_24h_") || msg.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
                for (TabPage page : tabPages) {
                    page.dispatchMessage(msg);
                }
            }
        }
    }

    public final void loadMarketCategories() {
        // Categories are fetched only when the spot page has not been created yet or its watchlist
        // is empty.
        if (spotTab.page != null && !spotTab.page.isWatchlistEmpty()) return;

        MarketCategoryManager.getInstance().loadCategories(new RequestCallback<MarketCategoryModel>() {
            @Override
            public void onSuccess(final MarketCategoryModel model) {
                if (model != null && model.upperCategories != null && !model.upperCategories.isEmpty()) {
                    for (final MarketCategoryModel.UpperCategories category : model.upperCategories) {
                        // Each category is posted separately with a 600 ms delay. A "Spot" product
                        // type goes to the spot page, and every other type goes to the contract
                        // page.
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (spotTab.page == null) return;

                                if (category.productType.equals("Spot")) {
                                    spotTab.page.applyCategories(category, model.currencyCategories);
                                } else {
                                    contractTab.page.applyCategories(category, model.currencyCategories);
                                }
                            }
                        }, 600);
                    }
                } else {
                    // An empty or missing category list takes the same path as a failed request.
                    refreshReadyTabs();
                }
            }

            @Override
            public void onError(DravadexException e) {
                refreshReadyTabs();
            }
        });
    }

    public final void refreshReadyTabs() {
        // After 600 ms, if the spot page exists and its watchlist is still empty, both the spot
        // and contract pages are given null categories.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (spotTab.page != null && spotTab.page.isWatchlistEmpty()) {
                    spotTab.page.applyCategories(null, null);
                    contractTab.page.applyCategories(null, null);
                }
            }
        }, 600);
    }

    public final void selectTab(int index) {
        // Reselecting the same tab is a no-op. The index must be 0 to 2, or get throws
        // IndexOutOfBoundsException.
        if (currentTab == tabPages.get(index)) return;
        
        if (currentTab != null) {
            // The previous tab is deselected before the new one is selected, so at most one tab is
            // selected at a time.
            currentTab.setSelected(false);
        }
        tabPages.get(index).setSelected(true);
        currentTab = tabPages.get(index);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tabs whose page has not been built skip the refresh through their own null check.
        for (TabPage page : tabPages) {
            page.refresh();
        }
    }

    /**
     * Base for the three tabs. It keeps the activity and the page bound as a SymbolChooseTarget,
     * and it hands that page any listener already stored in pendingListener.
     */
    public abstract static class TabPage extends AbstractPage {

        public Activity activity;
        public SymbolChooseTarget symbolChooseTarget;
        public ProductItemCallback pendingListener;

        public TabPage(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            super.onSelectedChanged(isSelected);
        }

        public void bindSymbolChooseListener(SymbolChooseTarget target) {
            this.symbolChooseTarget = target;
            // A listener stored before the page existed is handed over here, once the page binds.
            if (pendingListener != null) {
                target.setOnSymbolChooseListener(pendingListener);
            }
        }

        public void dispatchMessage(UiEvent msg) {
            // Messages are dropped until a page has been bound in onCreateView.
            if (symbolChooseTarget != null) {
                symbolChooseTarget.dispatchMessage(msg);
            }
        }

        public abstract void refresh();
    }

    /**
     * page stays null until the pager calls onCreateView, which is why each method below checks
     * it. ContractTab and SpotTab follow the same pattern with their own page types.
     */
    public static class FavorTab extends TabPage {

        public MarketFavorPage page;

        public FavorTab(Activity activity) {
            super(activity);
        }

        @Override
        public View onCreateView(ViewGroup container) {
            page = new MarketFavorPage(activity);
            bindSymbolChooseListener(page);
            return page;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            if (page != null) {
                page.setIsVisibleToUser(isSelected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(ResourceStrings.marketFavor);
        }

        @Override
        public void refresh() {
            if (page != null) page.refreshPartitions();
        }
    }

    public static class ContractTab extends TabPage {

        public MarketContractPage page;

        public ContractTab(Activity activity) {
            super(activity);
        }

        @Override
        public View onCreateView(ViewGroup container) {
            page = new MarketContractPage(activity);
            bindSymbolChooseListener(page);
            return page;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            if (page != null) {
                page.setIsVisibleToUser(isSelected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(ResourceStrings.marketContract);
        }

        @Override
        public void refresh() {
            if (page != null) page.refreshPartitions();
        }
    }

    public static class SpotTab extends TabPage {

        public MarketSpotPage page;

        public SpotTab(Activity activity) {
            super(activity);
        }

        @Override
        public View onCreateView(ViewGroup container) {
            page = new MarketSpotPage(activity);
            bindSymbolChooseListener(page);
            return page;
        }

        @Override
        public void onSelectedChanged(boolean isSelected) {
            if (page != null) {
                page.setIsVisibleToUser(isSelected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(ResourceStrings.marketSpot);
        }

        @Override
        public void refresh() {
            if (page != null) page.refreshPartitions();
        }
    }
}
