/*
 * Shows a list of market products in a RecyclerView, with a sort header, drag-to-reorder and
 * empty-state views. Callers push data through updateProducts, which keeps the incoming order in
 * defaultProducts and a copy in products, and refreshes the adapter unless a drag state or a save
 * is in progress. The sort header rewrites sortType, re-sorts products and decides whether
 * dragging is allowed. When the adapter's order listener reports a change from state 2 to 0, the
 * new symbol order is saved: it is followed by the stored favorites of the other market, then
 * synced to the server for logged-in users or kept in preferences otherwise.
 */
package com.dravadex.pro.ui.main.market.favor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexedCallback;
import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import app.market2.SymbolChooseTarget;
import app.prefs.PrefsRegistry;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.market.view.MarketSortView;
import com.dravadex.pro.ui.main.market.view.RecommendFavorView;

import alert.UserManagerProvider;

import market.SortableProductAdapter;
import market.SwipeDragCallback;

import event.UiEvent;

import ui2.LoadingDialog;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MarketFavorSubPage extends FrameLayout implements SymbolChooseTarget {
    public MarketSortView sortView;
    public SortableProductAdapter adapter;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public LoadingDialog loadingDialog;
    public View emptyView;
    public View searchEmptyView;
    public RecommendFavorView recommendFavorView;
    public SwipeDragCallback touchCallback;

    public Activity activity;
    /**
     * An empty keyword means no search is active; together with sortType it decides whether rows
     * may be dragged.
     */
    public String searchKeyword = "";
    public SortType sortType = SortType.byDefault;
    /**
     * Sorted in place when a sort column is chosen, so it loses the incoming order; it is also
     * what the adapter is reset to after a failed or refused reorder.
     */
    public List<ProductItemModel> products = new ArrayList<>();
    /**
     * Keeps the incoming order so choosing the default sort can restore it after products was
     * sorted.
     */
    public List<ProductItemModel> defaultProducts = new ArrayList<>();
    /**
     * In favorite mode the sort header and the plain empty view are hidden, and only the first
     * product of each base currency is listed.
     */
    public boolean favoriteMode = false;
    /**
     * Last state value reported by the adapter's order listener; updateProducts ignores new data
     * unless it is 0, and a change from 2 to 0 triggers the order save.
     */
    public int pageType = 0;

    public MarketFavorSubPage(Activity context, int type) {
        super(context);
        init(context, type);
    }

    public MarketFavorSubPage(Activity context, int type, boolean favoriteMode) {
        super(context);
        // Set before init, because init reads it to decide whether the sort header is shown.
        this.favoriteMode = favoriteMode;
        init(context, type);
    }

    public final void initRecommendFavor(int type) {
        recommendFavorView = findViewById(ResourceIds.recommend_favor_view);
        emptyView = findViewById(ResourceIds.empty_view);
        // Stays hidden until updateProducts receives an empty list outside favorite mode.
        emptyView.setVisibility(GONE);
        // Type 2 switches the recommendation view to spot products; its request callback ignores
        // both success and error.
        recommendFavorView.setIsSpot(type == 2);
        recommendFavorView.setOnCallback(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(DravadexException e) {

            }
        });
    }

    public void resetAdapter() {
        adapter.resetRefresh();
    }


    public final void init(Activity context, int type) {
        this.activity = context;
        // Inflates the layout into this view, which must happen before any findViewById below.
        inflate(context, ResourceLayouts.page_market_favor, this);
        searchEmptyView = findViewById(ResourceIds.search_empty_view);
        searchEmptyView.setVisibility(GONE);
        sortView = findViewById(ResourceIds.sort_view);
        recyclerView = findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DravadexLinearLayoutManager manager = new DravadexLinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        // With no item animator, item changes from frequent setItems calls are applied without
        // animation.
        recyclerView.setItemAnimator(null);
        // The adapter starts with the current products list, which is still empty here.
        adapter = new SortableProductAdapter(activity, products, type);
        recyclerView.setAdapter(adapter);

        // The sort listener toggles this callback with setEnabled, so dragging works only in the
        // default order.
        touchCallback = new SwipeDragCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        // 将RecyclerView和RecyclerView.Touch连接上.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // While this dialog is showing, updateProducts drops incoming data so a pending sync is
        // not overwritten.
        loadingDialog = new LoadingDialog(activity);

        adapter.setOrderListener(new IndexedCallback<List<ProductItemModel>>() {
            @Override
            public void onResult(List<ProductItemModel> data, int page) {
                // 状态由 2 变为 0 时处理
                if (page == 0 && pageType == 2) {
                    if (data != null) {
                        // Example: dragged items A, B plus stored favorites X, Y give the saved
                        // order [A, B, X, Y].
                        List<String> list = new ArrayList<>();
                        for (ProductItemModel item : data) {
                            list.add(item.symbol);
                        }
                        // getFavoriteItems takes an isSpot flag: type 1 (futures) appends the
                        // spot favourites, every other type the contract ones.
                        boolean appendSpot = type == 1;
                        List<ProductItemModel> favorites = MarketListManager.getInstance().getFavoriteItems(appendSpot);
                        for (ProductItemModel item : favorites) {
                            list.add(item.symbol);
                        }
                        if (UserManagerProvider.getInstance().isLoggedIn()) {
                            // The dialog stays up until the request ends, which also blocks
                            // updateProducts for that time.
                            loadingDialog.show();
                            FavoriteManager.getInstance().syncOrder(list, new RequestCallback<FavoriteEntity>() {
                                @Override
                                public void onSuccess(FavoriteEntity data) {
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onError(DravadexException e) {
                                    loadingDialog.dismiss();
                                    ToastHelper.showError(e.errorMsg);
                                    // On failure the adapter goes back to products, the list as it
                                    // was before the drag.
                                    resetAdapter();
                                    adapter.setItems(products);
                                }
                            });
                        } else {
                            // Logged-out users keep the order only on the device, under this
                            // preference key.
                            PrefsRegistry.getDefaultPrefs().putStringList("favourites_symbols", list);
                        }
                    } else {
                        // Null data means the drag was not accepted: the list is restored and a
                        // toast names the active search or sort column as the reason.
                        resetAdapter();
                        adapter.setItems(products);
                        if (!adapter.isSortable()) {
                            if (!searchKeyword.isEmpty()) {
                                ToastHelper.showErrorResId(ResourceStrings.drag_unavailable_searching);
                            } else {
                                ToastHelper.showError(String.format(getResources().getString(ResourceStrings.drag_unavailable_sorted), getSortName()));
                            }
                        }
                    }
                }
                // Stored after handling so the next call can detect the change from 2 to 0.
                pageType = page;
            }
        });

        adapter.setItemTouchHelper(itemTouchHelper);
        initRecommendFavor(type);
        if (!favoriteMode) {
            initSortListener();
        } else {
            sortView.setVisibility(GONE);
        }
    }

    /** The tab showing this page was selected or left; a selected page shows its list from the top. */
    public void setTabSelected(boolean selected) {
        if (selected) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setFavoriteMode(boolean favoriteMode) {

    }

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
        // Dragging is allowed only in the default order with no search; a null keyword would throw
        // here.
        adapter.setSortable(sortType == SortType.byDefault && keyword.isEmpty());
    }

    public final void initSortListener() {
        sortView.setSortClickListener(new IndexedCallback<Integer>() {
            @Override
            public void onResult(Integer data, int type) {
                // data is the direction (1 ascending, -1 descending, anything else default) and
                // type the column (0 name, 1 volume, 2 price, 3 change); e.g. type 1 with data -1
                // gives byVolumeDown.
                sortType = SortType.byDefault;
                switch (type) {
                    case 0:
                        if (data == 1) {
                            sortType = SortType.byNameUp;
                        } else if (data == -1) {
                            sortType = SortType.byNameDown;
                        }
                        break;
                    case 1:
                        if (data == 1) {
                            sortType = SortType.byVolumeUp;
                        } else if (data == -1) {
                            sortType = SortType.byVolumeDown;
                        }
                        break;
                    case 2:
                        if (data == 1) {
                            sortType = SortType.byPriceUp;
                        } else if (data == -1) {
                            sortType = SortType.byPriceDown;
                        }
                        break;
                    case 3:
                        if (data == 1) {
                            sortType = SortType.byRiseUp;
                        } else if (data == -1) {
                            sortType = SortType.byRiseDown;
                        }
                        break;
                    default:
                        sortType = SortType.byDefault;
                        break;
                }
                adapter.setSortable(sortType == SortType.byDefault && searchKeyword.isEmpty());
                // Unlike setSortable, the touch callback depends on the sort order only, not on
                // the search keyword.
                touchCallback.setEnabled(sortType == SortType.byDefault);
                if (products == null || products.isEmpty()) {
                    // With no products only the sort state changes; the list is not refreshed.
                    return;
                }
                adapter.resetRefresh();
                if (sortType == SortType.byDefault) {
                    // The default order comes from the unsorted copy, because products may already
                    // have been sorted in place.
                    adapter.setItems(defaultProducts);
                } else {
                    Collections.sort(products, MarketListManager.getInstance().getComparator(sortType));
                    adapter.setItems(products);
                }
                // Posted so the scroll runs after this callback returns, once the new items are in
                // the adapter.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });
            }
        });
    }

    /**
     * Column label placed into the drag-unavailable toast; the default order gives an empty
     * string.
     */
    private String getSortName() {
        switch (sortType) {
            case byVolumeUp:
            case byVolumeDown:
                return "Vol";
            case byNameUp:
            case byNameDown:
                return "Name";
            case byPriceUp:
            case byPriceDown:
                return "Last Price";
            case byRiseUp:
            case byRiseDown:
                return "24h Chg%";
            default:
                return "";
        }
    }


    public void updateProducts(List<ProductItemModel> newProducts) {
        // Data is dropped during a drag state or while a save is in progress, so a reorder in
        // progress is not replaced.
        if (pageType != 0) return;
        if (loadingDialog.isShowing()) return;
        // Both fields get fresh copies; newProducts itself is later sorted and filtered in place
        // and passed to the adapter.
        defaultProducts = new ArrayList<>(newProducts);
        products = new ArrayList<>(newProducts);
        if (favoriteMode) {
            HashSet<String> seenCoins = new HashSet<>();
            // Example: base currencies [BTC, BTC, ETH] keep the first BTC and the ETH item.
            defaultProducts.removeIf(item -> isDuplicateBaseCurrency(seenCoins, item));
            products = new ArrayList<>(defaultProducts);
        }
        // The empty check uses the incoming list before deduplication.
        if (newProducts.isEmpty()) {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(favoriteMode ? GONE : VISIBLE);
            if (!searchKeyword.isEmpty()) {
                // 有搜索内容
                searchEmptyView.setVisibility(VISIBLE);
                recommendFavorView.setVisibility(GONE);
            } else {
                // 未添加收藏
                searchEmptyView.setVisibility(GONE);
                // With no favorites and no search, recommendations are shown and reloaded.
                recommendFavorView.setVisibility(VISIBLE);
                recommendFavorView.refresh();
            }
        } else {
            emptyView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
            if (sortType != SortType.byDefault) {
                // Re-applies the current sort column so new data keeps the order the user chose.
                Collections.sort(newProducts, MarketListManager.getInstance().getComparator(sortType));
            }
            if (favoriteMode) {
                // 按 baseCurrency 去重
                HashSet<String> nameSet = new HashSet<>();
                // Same first-wins rule as isDuplicateBaseCurrency, applied to the list that is
                // actually displayed.
                newProducts.removeIf(productItemModel -> {
                    String baseCurrency = productItemModel.baseCurrency;
                    if (nameSet.contains(baseCurrency)) {
                        return true;
                    }
                    nameSet.add(baseCurrency);
                    return false;
                });
            }
            adapter.setItems(newProducts);
        }
    }

    @Override
    public void setOnSymbolChooseListener(ProductItemCallback listener) {

    }

    @Override
    public void dispatchMessage(UiEvent event) {

    }

    /**
     * True when a product with the same base coin was seen before; the coin is recorded in the
     * given set, so a filter over a list keeps the first product of each coin.
     */
    @SuppressWarnings("unchecked")
    public static boolean isDuplicateBaseCurrency(HashSet seenCoins, ProductItemModel product) {
        // HashSet.add returns false when the coin is already present, so the first product of a
        // coin returns false and later ones return true; null base currencies count as one coin.
        return !seenCoins.add(product.baseCurrency);
    }
}
