/*
 * A favorites page showing favorite futures and spot symbols in a two-tab pager, where each tab
 * hosts a MarketFavorSubPage. The partition strip is fixed to Futures and Spot; picking one moves
 * the pager, sets the adapter mode and reloads, and swiping the pager moves the strip highlight.
 * categoryIndex selects which side the throttled FavorLoader fills from the keyword-filtered
 * favorites, and showFavorData pushes that side into the matching sub-page. Pull to refresh
 * reloads favorites through FavoriteManager instead of calling loadData.
 */
package com.dravadex.pro.ui.main.market.tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.main.market.favor.MarketFavorSubPage;

import com.dravadex.pro.R;

import app.callback.ProductItemCallback;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import workthread.ThrottledTask;
import app.market2.SymbolChooseTarget;
import app.page.AbstractPage;
import app.page.PageAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MarketFavorPage extends BaseMarketPage {
    public DravadexViewPager viewPager;
    public PageAdapter<FavorTab> pagerAdapter;
    public List<FavorTab> tabs;
    public FuturesTab futuresTab;
    public SpotTab spotTab;

    public FavorData favorData = FavorData.createEmpty();
    public FavorLoader favorLoader = new FavorLoader();

    public MarketFavorPage(Activity context) {
        // The applyCategories override ignores its arguments and sets the two fixed names.
        // visibleToUser is set directly, so the loader is only started by a later
        // setIsVisibleToUser(true).
        super(context);
        favorLoader.scheduleMessage(true);
        applyCategories(null, null);
        initTabs();
        visibleToUser = true;
    }

    @Override
    public void dispatchMessage(UiEvent msg) {
        if (msg.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            loadData();
            return;
        }

        // Same rule as the contract page: favorite changes reload, and other events reschedule
        // only while visible.
        if (super.visibleToUser) {
            favorLoader.scheduleMessage(false);
        }
    }

    /**
     * Refreshes favorites through FavoriteManager and finishes the indicator after 500 ms,
     * independent of that request.
     */
    public final void onFavoritesRefresh(RefreshLayout layout) {
        FavoriteManager.getInstance().loadFavorites(new FavoriteCallback(MarketFavorPage.this));
        layout.finishRefresh(500);
    }

    public final void initTabs() {
        viewPager = this.findViewById(R.id.market_viewpager);
        viewPager.setVisibility(VISIBLE);
        // Each tab of the pager has its own sort row, which sorts the list it shows.
        this.findViewById(R.id.market_sort).setVisibility(GONE);

        tabs = new ArrayList<>();
        futuresTab = new FuturesTab(activity);
        spotTab = new SpotTab(activity);
        // Futures sits at index 0 and spot at index 1, matching both the strip order and
        // categoryIndex.
        tabs.add(futuresTab);
        tabs.add(spotTab);

        pagerAdapter = new PageAdapter<>(tabs);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the strip highlight in line with a swiped page and reports the new
                // position.
                partitionView.setCurrent(position);
                PointReporter.getInstance().trackButtonClickWithMark("market_favor_tab", "market", position + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onFavoritesRefresh is registered after setupRecyclerView registered onRefresh on the same
        // layout.
        refreshLayout = this.findViewById(R.id.market_contract_page_ptrl);
        refreshLayout.setOnRefreshListener(this::onFavoritesRefresh);
    }

    public void settleToTab(int tabIndex) {
        // Ignores negative indices and any call made before initTabs.
        if (viewPager != null && tabIndex >= 0) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    @Override
    public void applyCategories(MarketCategoryModel.UpperCategories upperCategories, ArrayList<MarketCategoryModel.CurrencyCategories> digitalCategories) {
        // Replaces categoryNames with a fixed-size list; categoryMap and rawNameMap stay empty, so
        // category is always the shown name.
        categoryNames = Arrays.asList("Futures", "Spot");
        partitionView.setItems(categoryNames, isCategoryFilterable());
    }

    @Override
    public int getPageType() {
        // Futures (index 0) maps to 1 and spot to 2, the same values the tabs pass to their
        // sub-pages.
        return categoryIndex == 0 ? 1 : 2;
    }

    @Override
    public void onPartitionPicked(int index, String name) {
        // 点击的顶部的标签，同步到分页区域
        viewPager.setCurrentItem(index);
        // The adapter mode follows the newly picked side.
        adapter.setMode(getPageType());

        loadData();
    }

    @Override
    public void loadData() {
        // Only the current tab's sub-page adapter is reset before the load is scheduled.
        if (categoryIndex == 0) {
            if (futuresTab != null) {
                futuresTab.getSubPage().resetAdapter();
            }
        } else {
            if (spotTab != null) {
                spotTab.getSubPage().resetAdapter();
            }
        }
        favorLoader.scheduleMessage(true);
    }

    @Override
    public void onKeywordChanged() {
        super.onKeywordChanged();

        // Both sub-pages get the keyword, though only the current side is reloaded.
        futuresTab.getSubPage().setSearchKeyword(keyword);
        spotTab.getSubPage().setSearchKeyword(keyword);
    }

    @Override
    public void setIsVisibleToUser(boolean visibleToUser) {
        super.setIsVisibleToUser(visibleToUser);

        if (visibleToUser) {
            // Visible: schedule then start the loader. Hidden: stop it and cancel pending work.
            favorLoader.scheduleMessage(true);
            favorLoader.start();
        } else {
            favorLoader.stop();
            favorLoader.cancelScheduled();
        }
    }

    /**
     * After a load only the side for the current categoryIndex is set; the other stays null.
     */
    public static class FavorData {
        public List<ProductItemModel> futures;
        public List<ProductItemModel> spot;

        public static FavorData createEmpty() {
            FavorData data = new FavorData();
            data.futures = data.spot = Collections.emptyList();
            return data;
        }
    }

    /**
     * setPage stores the sub-page and forwards a symbol listener if one was set before the view
     * was created.
     */
    public static abstract class FavorTab extends AbstractPage {
        public Activity activity;
        public ProductItemCallback symbolChooseListener;
        public SymbolChooseTarget page;

        public FavorTab(Activity context) {
            super(context);
            activity = context;
        }

        public void setPage(SymbolChooseTarget page) {
            this.page = page;

            if (symbolChooseListener != null) {
                page.setOnSymbolChooseListener(symbolChooseListener);
            }
        }
    }

    public static class FuturesTab extends FavorTab {
        public MarketFavorSubPage subPage;

        public FuturesTab(Activity context) {
            super(context);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            // Mode 1 is the futures value that getPageType returns for index 0.
            subPage = new MarketFavorSubPage(activity, 1);
            setPage(subPage);

            return subPage;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            // subPage exists only after onCreateView, so earlier selection changes are dropped.
            if (subPage != null) {
                subPage.setTabSelected(selected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(R.string.futures);
        }

        public MarketFavorSubPage getSubPage() {
            return subPage;
        }
    }

    public static class SpotTab extends FavorTab {
        public MarketFavorSubPage subPage;

        public SpotTab(Activity context) {
            super(context);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            // Mode 2 is the spot value that getPageType returns for index 1.
            subPage = new MarketFavorSubPage(activity, 2);
            setPage(subPage);

            return subPage;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            if (subPage != null) {
                subPage.setTabSelected(selected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return context.getString(R.string.spot_market);
        }

        public MarketFavorSubPage getSubPage() {
            return subPage;
        }
    }

    public void showFavorData() {
        FavorData data = favorData;
        // Only the side matching categoryIndex is read, because doWork fills only that side and
        // leaves the other null. A result loaded for the other tab is skipped.
        List<ProductItemModel> list = categoryIndex == 0 ? data.futures : data.spot;
        if (list == null) {
            return;
        }
        // productList changes only when the current side has data.
        productList = list;
        if (categoryIndex == 0) {
            futuresTab.getSubPage().updateProducts(productList);
        } else {
            spotTab.getSubPage().updateProducts(productList);
        }
    }

    /**
     * 带延时执行的加载数据Task
     */
    public class FavorLoader extends ThrottledTask<FavorData> {
        public FavorLoader() {
            // A named task with a delay of 1500.
            super("MarketFavorLoader", 1500L);
        }

        @Override
        public FavorData doWork() {
            FavorData data = new FavorData();
            // getFavoriteItems(false) supplies the futures favorites and true the spot favorites;
            // the copy gives each result its own list, even when filterByKeyword returns its input
            // unchanged.
            if (categoryIndex == 0) {
                ArrayList<ProductItemModel> list = MarketListManager.getInstance().getFavoriteItems(false);
                data.futures = new ArrayList<>(filterByKeyword(list));
            } else {
                ArrayList<ProductItemModel> list = MarketListManager.getInstance().getFavoriteItems(true);
                data.spot = new ArrayList<>(filterByKeyword(list));
            }
            return data;
        }

        @Override
        public void onResult(FavorData result) {
            favorData = result;
            showFavorData();
        }
    }
}
