/*
 * Hosts a strip of tabs over a ViewPager of CategoryPage children, each of which wraps a
 * MarketLayer2PageV4. setCategories and selectTabLater post buildCategories, which rebuilds the
 * tabs and pages for the mode. Mode 0 gets fixed Futures and Spot tabs that drive the pager. Other
 * modes get a sub strip that drives the pager, plus a category strip filled from the "All"
 * category. Picks, swipes, search changes, favorite changes and throttled 24h ticker events are
 * recorded in selectedTab, selectedSubTab and selectedCategory and then all funnel into
 * onDataChanged. That method is empty here and is the hook a subclass overrides to reload.
 */
package com.dravadex.pro.ui.main.market.slide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.callback.ProductItemCallback;
import event.UiEvent;
import app.kline.symbol.SymbolChooserBase;
import app.market.CategoryLabels;
import app.market2.SymbolChooseTarget;
import app.config.cache.MarketInfoCache;
import app.page.PageAdapter;
import com.dravadex.pro.R;

import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.main.market.view.MarketPartitionView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import bean.ProductConfigUpdateEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public class MarketLayerPageV4 extends LinearLayout implements SymbolChooseTarget {

    public Activity activity;
    public SmartRefreshLayout refreshLayout;
    public MarketPartitionView tabPartition;
    public MarketPartitionView subPartition;
    public View partitionContainer;
    public DravadexViewPager pager;
    public MarketCategoryModel.UpperCategories upperCategory;
    public MarketCategoryModel.UpperCategories secondaryUpperCategory;
    public ProductItemCallback symbolChooseListener;
    public PageAdapter<MarketLayerPageV4.CategoryPage> pagerAdapter;
    /**
     * A null or empty key turns search filtering off; see filterBySearch.
     */
    public String searchKey = "";
    /**
     * Maps a category's display label to its category. collectSubCategories refills it, and
     * buildCategories reads its "All" entry.
     */
    public HashMap<String, MarketCategoryModel.Categories> categoryMap = new HashMap<>();
    public boolean active = false; // 用于判断是否展示
    /**
     * firstLoad is not read anywhere in this class.
     */
    public boolean firstLoad = true;

    /**
     * The same list object is given to pagerAdapter, so buildPages refills it in place and then
     * tells the adapter.
     */
    public List<CategoryPage> pages;
    public int mode;
    public CategoryPage currentPage;

    public MarketLayerPageV4(Activity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        // Registered here and again on attach, since onDetachedFromWindow unregisters. The
        // isRegistered check matters because EventBus throws on a second register of the same
        // object.
        EventBus.getDefault().register(this);
        LayoutInflater.from(activity).inflate(R.layout.layer_page_container4, this);
        refreshLayout = findViewById(R.id.refreshLayout);
        tabPartition = findViewById(R.id.tabPartition);
        subPartition = findViewById(R.id.subPartition);
        tabPartition.setBackgroundEnabled(false);
        partitionContainer = findViewById(R.id.partitionContainer);
        pager = findViewById(R.id.pager);
        pages = new ArrayList<>();
        pagerAdapter = new PageAdapter<>(pages);
        pager.setAdapter(pagerAdapter);

        // A pull-to-refresh calls onRefreshData, an empty hook, and then ends the refresh
        // indicator after 500 ms.
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes are mirrored into the strip that drives the pager for this mode:
                // selectedTab in mode 0, selectedSubTab otherwise. pages.get(position) relies on pages
                // matching the adapter's pages, and buildPages keeps the two in step.
                if (isTopLevel()) {
                    tabPartition.selectItem(position, false);
                    selectedTab = position;
                } else {
                    subPartition.selectItem(position, false);
                    selectedSubTab = position;
                }
                currentPage = pages.get(position);
                onDataChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bindPartitionCallbacks();
    }

    /**
     * In mode 0 the tab strip drives the pager. In other modes the sub strip drives the pager, and
     * the tab strip only chooses a category.
     */
    public final void bindPartitionCallbacks() {
        tabPartition.setPickCallback(new MarketPartitionView.OnPickListener() {
            @Override
            public void onPick(int index, String label) {
                // selectedTab is set in every mode. In modes other than 0 it also gates
                // applyCategoryFilter, where tab 0 means no filter.
                selectedTab = index;
                if (isTopLevel()) {
                    pager.setCurrentItem(index);
                } else {
                    // The picked index is mapped through subCategoryNames to a label, then through
                    // categoryCodes to the raw category name. A label with no code is kept as
                    // given.
                    selectedCategory = subCategoryNames.get(index);
                    if (categoryCodes.containsKey(selectedCategory)) {
                        selectedCategory = categoryCodes.get(selectedCategory);
                    }
                }
                onDataChanged();
            }
        });
        subPartition.setPickCallback(new MarketPartitionView.OnPickListener() {
            @Override
            public void onPick(int index, String label) {
                selectedSubTab = index;
                // Only moves the pager. onPageSelected then records selectedSubTab again and calls
                // onDataChanged.
                pager.setCurrentItem(index);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Mode 0 is top level and mode 1 is derivatives. Any other mode takes the spot-style branches.
     */
    public boolean isTopLevel() {
        return this.mode == 0;
    }

    public boolean isDerivativeMode() {
        return this.mode == 1;
    }


    /**
     * Holds the labels of the category tab strip in strip order. categoryCodes maps each label
     * back to its raw name.
     */
    public List<String> subCategoryNames = new ArrayList<>();
    public HashMap<String, String> categoryCodes = new HashMap<>();

    /**
     * The categories are stored at once, but building is posted. If this is called twice before
     * the runnable runs, both builds use the categories stored last.
     */
    public void setCategories(MarketCategoryModel.UpperCategories upperCategory, MarketCategoryModel.UpperCategories secondaryUpperCategory, final int tabIndex) {
        this.upperCategory = upperCategory;
        this.secondaryUpperCategory = secondaryUpperCategory;
        MarketLayerPageV4.this.post(new Runnable() {
            @Override
            public void run() {
                buildCategories(tabIndex);
            }
        });
    }

    /**
     * Appends to subCategoryNames rather than replacing it. buildCategories clears that list
     * first, so callers should go through it. If two names share a label, categoryCodes keeps the
     * later name while the strip shows both. A null argument leaves the strip unchanged.
     */
    public final void addCategory(MarketCategoryModel.Categories categories) {
        if (categories == null) {
            return;
        }
        tabPartition.setVisibility(View.VISIBLE);
        partitionContainer.setVisibility(View.VISIBLE);
        for (String name : categories.categories) {
            String label = CategoryLabels.getLabel(name);
            subCategoryNames.add(label);
            categoryCodes.put(label, name);
        }
        tabPartition.setItems(new ArrayList<>(subCategoryNames), true);
        tabPartition.selectItem(0, true);
    }

    public final void buildCategories(int tabIndex) {
        // Rebuilding starts from an empty label list, so labels from an earlier build never carry
        // over.
        subCategoryNames.clear();
        if (isTopLevel()) {
            subPartition.setVisibility(View.GONE);
            partitionContainer.setVisibility(View.GONE);
            subCategoryNames = new ArrayList<>(Arrays.asList("Futures", "Spot"));
            tabPartition.setItems(subCategoryNames, true);
            buildPages(subCategoryNames, 0);
            // Any tabIndex out of range, such as -1 or 2, falls back to tab 0. pages always holds
            // two entries here, so the get below is in bounds.
            if (tabIndex >= 0 && tabIndex < subCategoryNames.size()) {
                this.selectedTab = tabIndex;
            } else {
                this.selectedTab = 0;
            }
            tabPartition.selectItem(selectedTab, false);
            pager.setCurrentItem(selectedTab, false);
            currentPage = pages.get(selectedTab);
            onDataChanged();
        } else {
            List<String> subTabNames;
            // childMode is the mode of each child page: 1 for derivatives, 2 otherwise. Only mode
            // 0 builds children with mode 0, so only there do the favorites check and the
            // default-order rule apply.
            int childMode = 2;
            if (isDerivativeMode()) {
                if (secondaryUpperCategory != null) {
                    subTabNames = collectSubCategories(secondaryUpperCategory);
                } else {
                    // Fixed sub tabs are used when no category data is available.
                    // SlideMarketPageV4 maps the sub tab indexes to quote types.
                    subTabNames = Arrays.asList("All", "USDT-M", "USDC-M", "COIN-M");
                }
                subPartition.setVisibility(View.VISIBLE);
                subPartition.setItems(subTabNames, true);
                childMode = 1;
            } else {
                if (this.upperCategory != null) {
                    subTabNames = collectSubCategories(this.upperCategory);
                } else {
                    subTabNames = Arrays.asList("All", "USDT-M", "USDC-M");
                }
                subPartition.setVisibility(View.VISIBLE);
                subPartition.setItems(subTabNames, true);
            }
            buildPages(subTabNames, childMode);
            // selectSubTab clamps tabIndex against the names list, which is the list the pages
            // were built from. If there are no pages, currentPage becomes null.
            selectSubTab(subTabNames, tabIndex);
            pager.setCurrentItem(selectedSubTab, false);
            currentPage = pages.isEmpty() ? null : pages.get(selectedSubTab);
            onDataChanged();

            // With no category data there is no category strip. addCategory returns early when
            // there is no "All" entry.
            if (categoryMap.isEmpty()) {
                return;
            }
            addCategory(categoryMap.get("All"));
        }
        MessageFormat.format("buildCategoryView  -- {0}, {1}, {2}", selectedTab, selectedSubTab);
    }

    public String selectedCategory = "";
    public int selectedTab = 0;
    public int selectedSubTab = 0;

    /**
     * Each new page gets itemListener, so row clicks and null reload signals from every child
     * reach this container. Pages are recreated on every call, which drops any previously created
     * child views.
     */
    public final void buildPages(List<String> names, int childMode) {
        pages.clear();
        for (String name : names) {
            CategoryPage categoryPage = new CategoryPage(this.activity, childMode, name);
            pages.add(categoryPage);
            if (itemListener != null) {
                categoryPage.setSymbolChooseListener(itemListener);
            }
        }
        pagerAdapter.setPages(pages);
        onDataChanged();
    }

    /**
     * Out-of-range indexes, and any index when names is empty, select sub tab 0.
     */
    public final void selectSubTab(List<String> names, int tabIndex) {
        if (tabIndex >= 0 && tabIndex < names.size()) {
            this.selectedSubTab = tabIndex;
        } else {
            this.selectedSubTab = 0;
        }
        subPartition.selectItem(selectedSubTab, false);
    }

    /**
     * Every state change in this class ends here. Subclasses override it to start loading.
     */
    public void onDataChanged() {
    }

    /**
     * A favorites change reloads at once. The spot and perp 24h ticker events reload at most once
     * per 2000 ms, tracked by lastRefreshTime. Example: events at 0, 1500 and 2600 ms after a
     * refresh trigger only the last one. The first ticker event always passes, because
     * lastRefreshTime starts at 0.
     */
    @Override
    public void dispatchMessage(UiEvent event) {
        if (event.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            onDataChanged();
        } else if (event.name.equalsIgnoreCase("_ui_event_spot_24h_") || event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            int delay = 2000;
            if ( (System.currentTimeMillis() - lastRefreshTime) > delay) {
                lastRefreshTime = System.currentTimeMillis();
                onDataChanged();
            }
        }
    }

    public void onRefreshData() {

    }

    /**
     * An empty or null key returns the input list itself. Otherwise a new list is built that keeps
     * input order and holds only items whose lower-cased display name contains the key.
     */
    public List<ProductItemModel> filterBySearch(List<ProductItemModel> itemList) {
        if (searchKey == null || searchKey.isEmpty()) {
            return itemList;
        }
        List<ProductItemModel> filtered = new ArrayList<>();
        for (ProductItemModel item : itemList) {
            String symbolName = MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol);
            if (symbolName.toLowerCase().contains(searchKey)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Clears categoryMap and refills it, returning labels in category order. If two categories
     * share a label, the map keeps the later one.
     */
    public final List<String> collectSubCategories(MarketCategoryModel.UpperCategories upperCategories) {
        this.categoryMap.clear();
        List<String> names = new ArrayList<>();
        for (MarketCategoryModel.Categories category : upperCategories.categories) {
            String label = CategoryLabels.getLabel(category.name);
            names.add(label);
            categoryMap.put(label, category);
        }
        return names;
    }

    public final void onRefreshRequested(RefreshLayout layout) {
        onRefreshData();
        layout.finishRefresh(500);
    }

    /**
     * The key is always stored, but a reload and a scroll back to the top happen only while
     * active. An inactive page applies the key on its next load.
     */
    public void setSearchKey(String key) {
        this.searchKey = key;
        if (this.active) {
            onDataChanged();
            if (this.currentPage != null) {
                this.currentPage.scrollToTop();
            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long lastRefreshTime = 0;


    /**
     * Creates its MarketLayer2PageV4 only in onCreateView. Until then page is null, so scrollToTop
     * and updateItems do nothing and any result delivered before that is dropped.
     */
    public static class CategoryPage extends SymbolChooserBase {

        public MarketLayer2PageV4 page;
        public String categoryName;
        public int mode;

        public CategoryPage(Activity activity, int mode, String categoryName) {
            super(activity);
            this.mode = mode;
            this.categoryName = categoryName;
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            page = new MarketLayer2PageV4(activity, mode);
            attachChooser(page);
            return page;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            if (page != null) {
                page.setUserVisible(selected);
            }
        }

        @Override
        public CharSequence getTitle() {
            return categoryName;
        }

        public void scrollToTop() {
            if (page != null) {
                page.scrollToTop();
            }
        }

        public void updateItems(List<ProductItemModel> items, int index, String category) {
            if (page != null) {
                page.updateItems(items, index, category);
            }
        }
    }

    /**
     * A null product is the child's request to reload, so it goes to onDataChanged. A real product
     * is forwarded to the outer listener if one is set.
     */
    public ProductItemCallback itemListener = new ProductItemCallback() {
        @Override
        public void onProduct(ProductItemModel item) {
            if (item == null) {
                onDataChanged();
            } else if (symbolChooseListener != null) {
                symbolChooseListener.onProduct(item);
            }
        }
    };


    @Override
    public void setOnSymbolChooseListener(ProductItemCallback listener) {
        // Pages hold itemListener, which reads this field at call time, so a new listener takes
        // effect without rebuilding the pages.
        this.symbolChooseListener = listener;
    }


    @Subscribe
    public void onChangIndexChange(ProductConfigUpdateEvent changIndexChange) {
    }

    private void settleToTab(final int tabIndex) {
        if (subPartition != null) {
            subPartition.post(new Runnable() {
                @Override
                public void run() {
                    subPartition.selectItem(tabIndex, true);
                }
            });
        }
    }

    /**
     * Rebuilds all tabs and pages, not only the selection, after the current UI work completes.
     */
    public void selectTabLater(final int tabIndex) {
        this.post(new Runnable() {
            @Override
            public void run() {
                buildCategories(tabIndex);
            }
        });
    }
}
