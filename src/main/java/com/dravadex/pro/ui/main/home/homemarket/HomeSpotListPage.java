/*
 * Shows at most six spot markets on the home screen, picked by the sort type. Showing the page
 * schedules and starts a throttled loader, and hiding it stops the loader and cancels scheduled
 * work. Each loader result replaces listData and calls refreshList, which updates the adapter, the
 * empty view and the scroll position only while visible. Unlike the contract list, it takes no
 * quote currency and logs nothing.
 */
package com.dravadex.pro.ui.main.home.homemarket;

import android.app.Activity;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.market.tab.BaseMarketPage;

import compat.ColorUtil;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.AppLog;

import app.market.FavoriteManager;
import app.market.MarketCategoryManager;
import app.market.MarketListManager;

import app.market.list.BaseMarketAdapter;
import app.market.list.MarketListAdapter;

import ui.recycler.DividerDecoration;

import app.resources.ColorRes;
import app.resources.ResourceIdsA;

import app.util.DisplayUtils;

import workthread.ThrottledTask;

public class HomeSpotListPage extends BaseMarketPage {

    public static final boolean LOG_ENABLED = AppLog.isEnabled();

    public SpotListLoader loader = new SpotListLoader();
    /**
     * An immutable empty list until the first result, so refreshList can run early without any
     * null checks.
     */
    public SpotListData listData = SpotListData.empty();
    public SortType homeSortType;

    public HomeSpotListPage(Activity activity, SortType sortType) {
        super(activity);
        homeSortType = sortType;
        int dp14 = DisplayUtils.dpToPx(14.0F);
        // Adds 14 dp of horizontal padding on both sides.
        setPadding(dp14, 0, dp14, 0);
        loader.scheduleMessage(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public int getPageType() {
        // The page type number is also passed to the MarketListAdapter.
        return 21;
    }

    @Override
    public BaseMarketAdapter getMarketAdapter() {
        // Styles the list with a background, no item animation and a 1-wide divider, then builds
        // the adapter over productList.
        recyclerView.setBackgroundResource(ResourceIdsA.bg_market_list);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(
                new DividerDecoration(getContext(), 1,
                        ColorUtil.getColor(activity, ColorRes.divider))
        );
        return new MarketListAdapter(activity, productList, getPageType());
    }

    @Override
    public void setIsVisibleToUser(boolean visible) {
        // Visible pages schedule a load and start the loader; hidden pages stop it and drop
        // scheduled work.
        super.setIsVisibleToUser(visible);
        if (visible) {
            loader.scheduleMessage(true);
            loader.start();
        } else {
            loader.stop();
            loader.cancelScheduled();
        }
    }

    @Override
    public void loadData() {
        loader.scheduleMessage(true);
    }

    public void refreshList() {
        // Hidden pages skip the UI update, though listData already holds the result.
        if (!visibleToUser) {
            return;
        }
        productList = listData.items;
        // VISIBLE (0) when there are no spots, GONE (8) otherwise.
        emptyView.setVisibility(productList.isEmpty() ? 0 : 8);
        adapter.setItems(productList);
        // Scrolls to the top once when requested, then clears the request.
        if (needScrollTop) {
            recyclerView.scrollToPosition(0);
            needScrollTop = false;
        }
        addSymbolsToWatchlist(productList);
    }

    // --- Data Loader and Data Model ---

    public static class SpotListData {
        public List<ProductItemModel> items;

        public SpotListData() {
        }

        public static SpotListData empty() {
            SpotListData data = new SpotListData();
            data.items = Collections.emptyList();
            return data;
        }
    }

    public class SpotListLoader extends ThrottledTask<SpotListData> {
        public SpotListLoader() {
            // Passes the task name and a throttle setting of 1200 to ThrottledTask.
            super("MarketHomeLoader1", 1200L);
        }

        @Override
        public SpotListData doWork() {
            SpotListData data = new SpotListData();
            // Favourite mode uses FavoriteManager.getSymbolsByKind(true), and hot mode uses
            // MarketCategoryManager.getFuturesSymbols(). Both pass the symbols to getTopSpotList
            // with a limit of 6.
            if (homeSortType == SortType.byFavourite) {
                List<String> favourites =
                        FavoriteManager.getInstance().getSymbolsByKind(true);
                List<ProductItemModel> spots =
                        new ArrayList<>(MarketListManager.getInstance().getTopSpotList(favourites, 6));
                data.items = new ArrayList<>(spots);
            } else if (homeSortType == SortType.byHot) {
                List<String> futures = MarketCategoryManager.getInstance().getFuturesSymbols();
                List<ProductItemModel> spots =
                        new ArrayList<>(MarketListManager.getInstance().getTopSpotList(futures, 6));
                data.items = new ArrayList<>(spots);
            } else {
                // The visible spot list is copied first, so sorting does not reorder the manager's
                // list.
                List<ProductItemModel> spots = new ArrayList<>(MarketListManager.getInstance().getVisibleSpotList());
                Collections.sort(spots, MarketListManager.getInstance().getComparator(homeSortType));
                // For example, 9 spots sorted by the comparator keep the first 6, and 3 spots are
                // all kept.
                data.items = new ArrayList<>(spots.size() > 6 ? spots.subList(0, 6) : spots);
            }
            return data;
        }

        @Override
        public void onResult(SpotListData data) {
            // listData is replaced before refreshList runs, so the newest result wins even while
            // the page is hidden.
            listData = data;
            refreshList();
        }
    }

    @Override
    public void dispatchMessage(UiEvent uiEvent) {
        // no-op
    }
}
