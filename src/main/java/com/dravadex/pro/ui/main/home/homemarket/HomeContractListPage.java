/*
 * Shows at most six contracts quoted in quoteCurrency on the home screen, picked by the sort type.
 * Visibility drives a throttled loader: showing the page schedules and starts it, and hiding it
 * stops it and cancels scheduled work. Each loader result replaces listData and calls refreshList,
 * which updates the adapter, the empty view and the scroll position only while the page is
 * visible. Pull-to-refresh is turned off.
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
import logging.Logger;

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

public class HomeContractListPage extends BaseMarketPage {

    /**
     * Static final, so it is read once at class load; changing logging afterwards does not affect
     * this page.
     */
    public static final boolean LOG_ENABLED = AppLog.isEnabled();
    public ContractListLoader loader = new ContractListLoader();
    /**
     * Starts as an empty list, so refreshList has items to read before the first load finishes.
     */
    public ContractListData listData = ContractListData.empty();
    public SortType homeSortType;
    public String quoteCurrency;

    public HomeContractListPage(Activity activity, SortType sortType, String currency) {
        super(activity);
        homeSortType = sortType;
        quoteCurrency = currency;
        // Adds 14 dp of horizontal padding on both sides and none vertically.
        int dp14 = DisplayUtils.dpToPx(14.0F);
        setPadding(dp14, 0, dp14, 0);
        loader.scheduleMessage(false);
        refreshLayout.setEnabled(false);
    }

    @Override
    public int getPageType() {
        // The same type number is handed to the adapter in getMarketAdapter.
        return 20;
    }

    @Override
    public BaseMarketAdapter getMarketAdapter() {
        // Besides returning the adapter, this styles the list: background, no item animator, and a
        // 1-wide divider in the divider colour.
        recyclerView.setBackgroundResource(ResourceIdsA.bg_market_list);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(
                new DividerDecoration(getContext(), 1,
                        ColorUtil.getColor(activity, ColorRes.divider))
        );
        // The adapter starts on the current productList; refreshList later passes it each new
        // list.
        return new MarketListAdapter(activity, productList, getPageType());
    }

    @Override
    public void setIsVisibleToUser(boolean visible) {
        super.setIsVisibleToUser(visible);
        // Showing the page schedules a load and starts the loader; hiding it stops the loader and
        // cancels anything already scheduled.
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
        // A result that arrives while the page is hidden is still kept in listData but is not
        // displayed.
        if (!visibleToUser) {
            return;
        }
        productList = listData.items;
        // 0 and 8 are View.VISIBLE and View.GONE, so the empty view shows only when there are no
        // items.
        emptyView.setVisibility(productList.isEmpty() ? 0 : 8);
        adapter.setItems(productList);
        // The flag is consumed here: the list jumps to the top once and the flag is cleared.
        if (needScrollTop) {
            recyclerView.scrollToPosition(0);
            needScrollTop = false;
        }
        addSymbolsToWatchlist(productList);
    }

    // --- Data Loader and Data Model ---

    public static class ContractListData {
        public List<ProductItemModel> items;

        public ContractListData() {
        }

        public static ContractListData empty() {
            ContractListData data = new ContractListData();
            // Collections.emptyList is immutable, so callers must only read these items.
            data.items = Collections.emptyList();
            return data;
        }
    }

    public class ContractListLoader extends ThrottledTask<ContractListData> {
        public ContractListLoader() {
            // Passes the task name and a throttle setting of 1200 to ThrottledTask.
            super("MarketHomeLoader2", 1200L);
        }

        @Override
        public ContractListData doWork() {
            ContractListData data = new ContractListData();
            // Favourite and hot modes collect symbols for quoteCurrency from their manager and
            // request contracts for them with a limit of 6. Every other sort type sorts all
            // contracts for the currency and keeps the first six.
            if (homeSortType == SortType.byFavourite) {
                List<String> favSymbols = FavoriteManager.getInstance().getSymbolsBySuffix(quoteCurrency);
                List<ProductItemModel> temp =
                        new ArrayList<>(MarketListManager.getInstance().getContractListLimited(favSymbols, quoteCurrency, 6));
                data.items = new ArrayList<>(temp);
            } else if (homeSortType == SortType.byHot) {
                List<String> hotSymbols =
                        MarketCategoryManager.getInstance().getSymbolsEndingWith(quoteCurrency);
                List<ProductItemModel> temp =
                        new ArrayList<>(MarketListManager.getInstance().getContractListLimited(hotSymbols, quoteCurrency, 6));
                data.items = new ArrayList<>(temp);
            } else {
                List<ProductItemModel> list =
                        MarketListManager.getInstance().getContractListByQuote(quoteCurrency);
                // Sorts the list returned by the manager in place, using the comparator for
                // homeSortType.
                Collections.sort(list, MarketListManager.getInstance().getComparator(homeSortType));
                // For example, 10 contracts keep the first 6 after sorting, and 4 keep all 4; the
                // copy stops items from sharing the manager's list.
                data.items = new ArrayList<>(list.size() > 6 ? list.subList(0, 6) : list);
            }
            return data;
        }

        @Override
        public void onResult(ContractListData data) {
            if (LOG_ENABLED) {
                // This logs only when logging was enabled at class load.
                getLogger().debug("onPostData size: %s", data.items.size());
            }
            // listData is replaced before refreshList runs, so a hidden page still holds the
            // latest result.
            listData = data;
            refreshList();
        }
    }

    public final Logger getLogger() {
        // A tagged logger is fetched on each call.
        return AppLog.withTag("HomeContractListPage");
    }

    @Override
    public void dispatchMessage(UiEvent uiEvent) {
        // no-op
    }
}
