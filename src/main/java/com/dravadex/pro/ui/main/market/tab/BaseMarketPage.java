/*
 * A vertical market list page that inflates one shared layout and wires up a search box, a
 * partition strip, a sort row, a pull-to-refresh layout and a RecyclerView whose adapter comes
 * from getMarketAdapter. Search text, a partition pick, a sort click, pull to refresh and retry
 * each update shared fields such as keyword, categoryIndex, category and sortType, then call the
 * subclass's loadData. The subclass reads those fields back through filterByKeyword and
 * filterByCategory. applyCategories fills categoryMap, rawNameMap and categoryNames, which the
 * pick callback later uses to turn a shown label into a category key. The constructor runs
 * initViews before subclass field initializers run, so getPageType and getMarketAdapter first run
 * against base state only.
 */
package com.dravadex.pro.ui.main.market.tab;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.home.watchlist.SymbolTrendCache;
import com.dravadex.pro.ui.main.market.view.MarketPartitionView;
import com.dravadex.pro.ui.main.market.view.MarketSortView;
import com.dravadex.pro.view.base.CommonSearchView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.dravadex.pro.R;

import app.callback.IndexedCallback;
import app.callback.ProductItemCallback;
import app.market.CategoryLabels;
import app.market.MarketCategoryManager;
import app.market.MarketListManager;
import app.market2.SymbolChooseTarget;
import app.market.list.BaseMarketAdapter;
import app.market.list.FavoriteMarketAdapter;
import app.config.cache.MarketInfoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class BaseMarketPage extends LinearLayout implements SymbolChooseTarget {
    public Activity activity;
    public BaseMarketAdapter adapter;

    /**
     * Index of the picked partition; 0 makes filterByCategory return its input unchanged.
     */
    public int categoryIndex = 0;
    /**
     * Key used by filterByCategory: the picked label, or its raw name when rawNameMap holds one.
     */
    public String category = "";
    /**
     * Shown label to upper category; a hit here selects the settle-currency filter.
     */
    public HashMap<String, MarketCategoryModel.Categories> categoryMap = new HashMap<>();
    /**
     * Shown label to raw sub-category name, filled only for names taken from the first upper
     * category's own list.
     */
    public HashMap<String, String> rawNameMap = new HashMap<>();
    /**
     * Labels in strip order; upper categories come first, then the first upper category's
     * sub-names.
     */
    public List<String> categoryNames = new ArrayList<>();

    public boolean visibleToUser = false;
    /**
     * Last list handed to the adapter; getMarketAdapter passes this instance at construction.
     */
    public List<ProductItemModel> productList = new ArrayList<>();
    /**
     * Always stored lowercase by the search callback, so filterByKeyword can compare it directly
     * with lowercased names.
     */
    public String keyword = "";

    // 排序 sort
    public SortType sortType = SortType.byDefault;

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public View emptyView;
    public CommonSearchView searchView;
    public MarketPartitionView partitionView;

    /**
     * Set by sort and partition changes so that the next loaded result scrolls the list to its
     * first row.
     */
    public boolean needScrollTop = true;

    public BaseMarketPage(Activity context) {
        super(context);
        activity = context;
        this.setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void setupSortView() {
        MarketSortView sortView = this.findViewById(R.id.market_sort);
        // The sort row shows only for page types 1 and 2.
        sortView.setVisibility(getPageType() == 2 || getPageType() == 1 ? View.VISIBLE : View.GONE);
        sortView.setSortClickListener(new IndexedCallback<Integer>() {
            @Override
            public void onResult(Integer type, int position) {
                // Reset first, so any type other than 1 or -1, or a column position above 3,
                // leaves byDefault; position 2 with type -1, for example, gives byPriceDown.
                sortType = SortType.byDefault;
                switch (position) {
                    case 0:
                        if (type == 1) {
                            sortType = SortType.byNameUp;
                        } else if (type == -1) {
                            sortType = SortType.byNameDown;
                        }
                        break;
                    case 1:
                        if (type == 1) {
                            sortType = SortType.byVolumeUp;
                        } else if (type == -1) {
                            sortType = SortType.byVolumeDown;
                        }
                        break;
                    case 2:
                        if (type == 1) {
                            sortType = SortType.byPriceUp;
                        } else if (type == -1) {
                            sortType = SortType.byPriceDown;
                        }
                        break;
                    case 3:
                        if (type == 1) {
                            sortType = SortType.byRiseUp;
                        } else if (type == -1) {
                            sortType = SortType.byRiseDown;
                        }
                        break;
                }
                // The reordered list should start from its first row instead of keeping the old
                // scroll offset.
                needScrollTop = true;
                loadData();
            }
        });
    }

    /**
     * Passed to partitionView.setItems whenever the strip items are set.
     */
    public boolean isCategoryFilterable() {
        return false;
    }

    /**
     * Branches are tried in order, so "COIN-M" is matched before any categoryMap entry. "New",
     * "Hot", "Gainers" and "Losers" return the caller's list, sorted in place where needed, rather
     * than a new list. Any other unmatched key keeps items whose base currency is among
     * MarketCategoryManager's symbols for it.
     */
    public List<ProductItemModel> filterByCategory(List<ProductItemModel> itemList) {
        if (categoryIndex > 0) {
            List<ProductItemModel> list = new ArrayList<>();

            if (category.equalsIgnoreCase("COIN-M")) {
                for (ProductItemModel item : itemList) {
                    if (MarketInfoCache.getInstance().isInversePerpetual(item.symbol)) {
                        list.add(item);
                    }
                }
            } else if (categoryMap.containsKey(category)) {
                String settleCurrency = categoryMap.get(category).settleCurrency;
                for (ProductItemModel item : itemList) {
                    // Settlement categories keep non-inverse items whose quote currency equals the
                    // category's settle currency.
                    if (settleCurrency.equals(item.quoteCurrency) && !MarketInfoCache.getInstance().isInversePerpetual(item.symbol)) {
                        list.add(item);
                    }
                }
            } else if ("New".equalsIgnoreCase(category)) {
                // Sorts the caller's list in place, and subList returns a view backed by it; for 8
                // items the first 5 after sorting come back, and for 3 items all 3 do.
                Collections.sort(itemList, MarketListManager.getInstance().getComparator(SortType.byListingTime));
                return itemList.size() <= 5 ? itemList : itemList.subList(0, 5);
            } else if ("Hot".equalsIgnoreCase(category)) {
                return itemList;
            } else if ("Gainers".equalsIgnoreCase(category)) {
                Collections.sort(itemList, MarketListManager.getInstance().getComparator(SortType.byRiseDown));
                return itemList;
            } else if ("Losers".equalsIgnoreCase(category)) {
                Collections.sort(itemList, MarketListManager.getInstance().getComparator(SortType.byRiseUp));
                return itemList;
            } else {
                //分类是根据base来分的
                List<String> categorySymbols = MarketCategoryManager.getInstance().getCategorySymbols(category);
                for (ProductItemModel item : itemList) {
                    if (categorySymbols.contains(item.baseCurrency)) {
                        list.add(item);
                    }
                }
            }

            return list;
        }
        return itemList;
    }

    /**
     * Matching is a substring test on the lowercased display name, so the keyword "eth" matches
     * any name containing ETH in any case; a null or empty keyword returns the same list instance.
     */
    public List<? extends ProductItemModel> filterByKeyword(List<? extends ProductItemModel> itemList) {
        if (keyword == null || keyword.isEmpty()) {
            return itemList;
        }

        List<ProductItemModel> list = new ArrayList<>();

        for (ProductItemModel item : itemList) {
            String name = MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol).toLowerCase();
            if (name.contains(keyword)) {
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Values 1 and 2 show the sort row, and any value up to 2 shows the search box.
     */
    public abstract int getPageType();

    // 选中分区时回调，子类按需重载
    public void onPartitionPicked(int index, String name) {
    }

    /**
     * The refresh indicator is finished on a 500 ms delay, independent of when the work scheduled
     * by loadData completes.
     */
    public final void onRefresh(RefreshLayout layout) {
        loadData();
        layout.finishRefresh(500);
    }

    public BaseMarketAdapter getMarketAdapter() {
        return new FavoriteMarketAdapter(activity, productList, getPageType());
    }

    /**
     * The views must be looked up before the setup calls, because setupRecyclerView uses
     * refreshLayout and recyclerView.
     */
    public void initViews() {
        View.inflate(activity, R.layout.fragment_market_contract_page, this);
        emptyView = findViewById(R.id.market_contract_page_empty);
        emptyView.setVisibility(View.GONE);
        refreshLayout = findViewById(R.id.market_contract_page_ptrl);
        recyclerView = findViewById(R.id.market_contract_page_rcy);
        setupRecyclerView();
        setupSearchAndPartition();

        setupSortView();

        refreshLayout.setEnabled(true);
    }

    public boolean isWatchlistEmpty() {
        return categoryNames == null || categoryNames.isEmpty();
    }

    /**
     * Recomputes the viewport width before setting items, and does nothing until categoryNames has
     * entries; the copy keeps the strip from holding the page's own list.
     */
    public void refreshPartitions() {
        if (partitionView != null && categoryNames != null && !categoryNames.isEmpty()) {
            partitionView.updateViewportWidth();
            partitionView.setItems(new ArrayList<>(categoryNames), isCategoryFilterable());
        }
    }

    public void setupRecyclerView() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(activity));
        recyclerView.setItemAnimator(null);

        // At this point productList is still the empty list from the field initializer.
        adapter = getMarketAdapter();
        recyclerView.setAdapter(adapter);

        // MarketFavorPage later registers a different listener on this same layout.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // Retry goes through autoRefresh, so it reaches whichever refresh listener is registered
        // at that time.
        findViewById(R.id.action_retry).setOnClickListener(this::onRetryClick);
    }

    public void onKeywordChanged() {
        loadData();
    }

    public final void setupSearchAndPartition() {
        searchView = findViewById(R.id.market_search);
        searchView.setVisibility(getPageType() <= 2 ? View.VISIBLE : View.GONE);
        partitionView = findViewById(R.id.market_contract_page_partition);

        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(String word, boolean isForceSearch) {
                // Null words are ignored, and the keyword is stored lowercase to match
                // filterByKeyword.
                if (word != null) {
                    keyword = word.toLowerCase();
                    onKeywordChanged();
                }
            }
        });

        partitionView.setPickCallback(new MarketPartitionView.OnPickListener() {
            @Override
            public void onPick(int index, String name) {
                // categoryIndex and category are set before the subclass hook runs, so its
                // loadData sees the new values; the hook receives the shown name, not the raw one.
                categoryIndex = index;
                category = name;
                if (rawNameMap.containsKey(name)) {
                    category = rawNameMap.get(name);
                }
                onPartitionPicked(index, name);
            }
        });
    }

    // 将分类 category 界面化
    public void applyCategories(MarketCategoryModel.UpperCategories upperCategories, ArrayList<MarketCategoryModel.CurrencyCategories> digitalCategories) {
        categoryMap.clear();
        rawNameMap.clear();
        categoryNames.clear();

        if (upperCategories == null) {
            partitionView.setVisibility(View.GONE);
            return;
        }
        partitionView.setVisibility(View.VISIBLE);

        for (MarketCategoryModel.Categories category : upperCategories.categories) {
            String name = CategoryLabels.getLabel(category.name);
            categoryNames.add(name);
            categoryMap.put(name, category);
        }

        for (String rawName : upperCategories.categories.get(0).categories) {
            if (!categoryNames.contains(rawName)) {
                String name = CategoryLabels.getLabel(rawName);
                categoryNames.add(name);
                rawNameMap.put(name, rawName);
            }
        }

        partitionView.setItems(new ArrayList<>(categoryNames), isCategoryFilterable());
    }

    /**
     * Becoming visible triggers a load; becoming hidden only clears the flag here, and subclasses
     * stop their loaders.
     */
    public void setIsVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
        if (visibleToUser) {
            loadData();
        }
    }

    /**
     * Returns early on a null or empty list; otherwise it collects the symbols and passes them to
     * SymbolTrendCache.fetchTrends, whose callback does nothing with the result.
     */
    public void addSymbolsToWatchlist(List<ProductItemModel> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        List<String> symbols = new ArrayList<>();
        for (ProductItemModel item : items) {
            symbols.add(item.symbol);
        }

        SymbolTrendCache.getInstance().fetchTrends(symbols, new IndexedCallback<Boolean>() {
            @Override
            public void onResult(Boolean refresh, int from) {
            }
        });
    }

    public final void onRetryClick(View view) {
        // Nothing happens while refreshLayout is null or is already refreshing.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Called on sort, keyword, partition, refresh and visibility changes, after the shared filter
     * fields have been updated.
     */
    public abstract void loadData();

    @Override
    public void setOnSymbolChooseListener(ProductItemCallback listener) {
        // A listener set before the adapter exists is dropped.
        if (adapter == null) {
            return;
        }

        adapter.setOnItemClickListener(listener);
    }
}
