/*
 * Shows one list of market products in a RecyclerView, with a sort header above it and a
 * recommend-favorites view that can take its place. updateItems is the entry point. It copies the
 * incoming list, shows the recommendation view when a mode 0 page has neither items nor favorite
 * symbols, and otherwise either keeps the loaded order or sorts by the chosen SortType before
 * handing the list to the adapter. A sort header click stores the new SortType and calls refresh.
 * refresh runs updateItems again on the page's current items and then scrolls to the first row.
 */
package com.dravadex.pro.ui.main.market.slide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.IndexedCallback;
import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import event.UiEvent;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import app.market.list.FavoriteProductAdapter;
import app.market2.SymbolChooseTarget;
import com.dravadex.pro.R;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.market.view.MarketSortViewV4;
import com.dravadex.pro.ui.main.market.view.RecommendFavorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketLayer2PageV4 extends LinearLayout implements SymbolChooseTarget {

    public Activity activity;
    public RecyclerView recyclerView;
    public MarketSortViewV4 sortView;
    public RecommendFavorView favorView;
    public FavoriteProductAdapter adapter;
    public ProductItemCallback symbolChooseListener;
    /**
     * byDefault means no comparator sort is applied here. Every sort click resets it before
     * choosing a new value.
     */
    public SortType sortType = SortType.byDefault;
    /**
     * Replaced by a fresh copy on each updateItems call, so the in-place sort below never reorders
     * the caller's list.
     */
    public List<ProductItemModel> items = new ArrayList<>();
    /**
     * Only mode 0 enables the favorites check and the rule that default order is left unsorted.
     */
    public int mode;

    public String category;

    /**
     * Set only by a sort click and consumed once by refresh, so only user-driven re-sorts jump
     * back to the first row.
     */
    public boolean scrollToTopPending = false;

    public MarketLayer2PageV4(Activity activity, int mode) {
        super(activity);
        this.activity = activity;
        this.mode = mode;
        LayoutInflater.from(activity).inflate(R.layout.layer_page4, this);
        sortView = findViewById(R.id.sortView);
        recyclerView = findViewById(R.id.recyclerView);
        favorView = findViewById(R.id.favorView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        DravadexLinearLayoutManager linearLayoutManager = new DravadexLinearLayoutManager(this.activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // With no item animator, frequent row updates are applied without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new FavoriteProductAdapter(this.activity, items, this.mode);
        recyclerView.setAdapter(adapter);
        if (symbolChooseListener != null) {
            adapter.setOnItemClickListener(symbolChooseListener);
        }
        // The header reports a column index and a direction. Columns 0 to 3 map to name, volume,
        // price and rise. A result of 1 picks Up and -1 picks Down. Any other result, or an
        // unknown index, leaves byDefault. Example: index 2 with -1 gives byPriceDown.
        sortView.setSortClickListener(new IndexedCallback<Integer>() {
            @Override
            public void onResult(Integer result, int index) {
                sortType = SortType.byDefault;
                switch (index) {
                    case 0:
                        if (result.intValue() == 1) {
                            sortType = SortType.byNameUp;
                        } else if (result.intValue() == -1) {
                            sortType = SortType.byNameDown;
                        }
                        break;
                    case 1:
                        if (result.intValue() == 1) {
                            sortType = SortType.byVolumeUp;
                        } else if (result.intValue() == -1) {
                            sortType = SortType.byVolumeDown;
                        }
                        break;
                    case 2:
                        if (result.intValue() == 1) {
                            sortType = SortType.byPriceUp;
                        } else if (result.intValue() == -1) {
                            sortType = SortType.byPriceDown;
                        }
                        break;
                    case 3:
                        if (result.intValue() == 1) {
                            sortType = SortType.byRiseUp;
                        } else if (result.intValue() == -1) {
                            sortType = SortType.byRiseDown;
                        }
                        break;
                }
                scrollToTopPending = true;
                refresh();
            }
        });

        favorView.setOnCallback(new RequestCallback() {

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(DravadexException e) {

            }
        });
    }

    /**
     * The scroll is posted to the view's queue so it runs after the work now in progress, such as
     * the adapter update that refresh has just made.
     */
    public void scrollToTop() {
        if (this.recyclerView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void dispatchMessage(UiEvent event) {
    }

    public View.OnClickListener refreshListener;

    public void setRefreshCallback(View.OnClickListener onClickListener) {
        refreshListener = onClickListener;
    }

    /**
     * Stores the listener used for the null notifications in updateItems, and also passes it to
     * the adapter for row clicks when the adapter exists.
     */
    @Override
    public void setOnSymbolChooseListener(ProductItemCallback productItemCallback) {
        this.symbolChooseListener = productItemCallback;
        if (this.adapter != null) {
            this.adapter.setOnItemClickListener(productItemCallback);
        }
    }

    public void updateItems(List<ProductItemModel> itemList, final int index, String category) {
        this.category = category;
        // Copying first means the later Collections.sort works on this page's own list.
        this.items = new ArrayList<>(itemList);

        // Hide the sort header when there is nothing to sort.
        sortView.setVisibility(this.items.isEmpty() ? GONE : VISIBLE);

        // In mode 0 the parent builds tabs 0 and 1 as Futures and Spot, and index 1 is passed on
        // as the spot flag. refresh passes -1, so a re-sort never switches to the recommendation
        // view.
        if (mode == 0 && (index == 0 || index == 1)) {
            // 同时检查items和favoriteSymbols
            List<String> favoriteSymbols = FavoriteManager.getInstance().getSymbolsByKind(index == 1);
            // Only when both the list and the favorite symbols for this kind are empty does the
            // recommendation view replace the list. The early return leaves the adapter untouched.
            if (this.items.isEmpty() && favoriteSymbols.isEmpty()) {
                //没有自选，则显示推荐收藏view
                recyclerView.setVisibility(View.GONE);
                favorView.setVisibility(VISIBLE);
                favorView.setIsSpot(index == 1);
                favorView.refresh();
                return;
            }
        }

        // Gainers and Losers in default order keep the order they were loaded in, which the
        // parent's category filter already set. When the listener is MarketLayerPageV4's
        // itemListener, the null product makes the parent call onDataChanged, which requests a
        // reload.
        if ((("Gainers".equalsIgnoreCase(category) || "Losers".equalsIgnoreCase(category))
                && sortType == SortType.byDefault)) {
            if (symbolChooseListener != null) {
                symbolChooseListener.onProduct(null);
            }
        } else {
            // In mode 0 with default order the list is also left unsorted and the same null
            // notification is sent.
            if (this.mode == 0 && this.sortType == SortType.byDefault) {
                if (symbolChooseListener != null) {
                    symbolChooseListener.onProduct(null);
                }
            } else {
                // Reached for any explicit sort, and for modes other than 0 in default order, in
                // which case the byDefault comparator is used.
                Collections.sort(items,
                        MarketListManager.getInstance().getComparator(sortType));
            }
        }
        // Showing the list and hiding the recommendation view reverses the early return above.
        adapter.setItems(items);
        recyclerView.setVisibility(View.VISIBLE);
        favorView.setVisibility(View.GONE);
    }

    private void refresh() {
        // Re-runs updateItems on the current items with the new sortType. Index -1 skips the
        // favorites branch.
        adapter.resetRefresh();
        updateItems(items, -1, category);
        // 排序完成后在UI线程滚动到顶部
        if (scrollToTopPending) {
            scrollToTopPending = false;
            scrollToTop();
        }
    }

    public void setUserVisible(boolean visible) {

    }
}
