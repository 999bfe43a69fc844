/*
 * A futures contract list page. A throttled background loader fetches contracts, applies the base
 * keyword and category filters, then applies rise filtering and sorting, and hands the result to
 * updateContent. A favorite-symbol change reloads through loadData; any other event reschedules
 * only while the page is visible. contractData holds the last result, which updateContent pushes
 * into the adapter, the empty view and productList.
 */
package com.dravadex.pro.ui.main.market.tab;

import android.app.Activity;
import android.view.View;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;

import logging.AppLog;
import logging.Logger;

import app.market.MarketCategoryManager;
import app.market.MarketListManager;
import workthread.ThrottledTask;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketContractPage extends BaseMarketPage {
    /**
     * Read once when the class loads; it gates every debug log in this page.
     */
    public static final boolean debugEnabled = AppLog.isEnabled();
    private Logger createLogger() {
        return AppLog.withTag("MarketContractPage");
    }

    public ContractData contractData = ContractData.createEmpty();
    public ContractLoader loader = new ContractLoader();

    public boolean pendingRefresh = false;

    public MarketContractPage(Activity context) {
        super(context);
        // Schedules the first load the same way loadData does, with no adapter reset.
        loader.scheduleMessage(true);
    }

    @Override
    public void dispatchMessage(UiEvent msg) {
        if (msg.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            loadData();
            return;
        }

        // Events other than favorite changes reschedule with false, rather than the true used by
        // loadData, and only while visible.
        if (super.visibleToUser) {
            loader.scheduleMessage(false);
        }
    }

    @Override
    public boolean isCategoryFilterable() {
        return true;
    }

    @Override
    public void setIsVisibleToUser(boolean visibleToUser) {
        super.setIsVisibleToUser(visibleToUser);

        // Visible: schedule then start the loader. Hidden: stop it and cancel anything already
        // scheduled.
        if (visibleToUser) {
            loader.scheduleMessage(true);
            loader.start();
        } else {
            loader.stop();
            loader.cancelScheduled();
        }
    }

    @Override
    public void onPartitionPicked(int index, String name) {
        // A new category opens at its first row; the click is also reported with the picked
        // partition name.
        needScrollTop = true;
        loadData();
        PointReporter.getInstance().trackButtonClickWithMark("market_contract", "futures", name);
    }

    @Override
    public void loadData() {
        // Resets the adapter's refresh state before scheduling, so the next result is applied from
        // that reset state.
        adapter.resetRefresh();
        loader.scheduleMessage(true);
    }

    @Override
    public int getPageType() {
        // Type 1 shows both the sort row and the search box.
        return 1;
    }

    /**
     * Result of one load; createEmpty gives an empty list so updateContent can run before any load
     * finishes.
     */
    public static class ContractData {
        public List<ProductItemModel> items;

        public static ContractData createEmpty() {
            ContractData data = new ContractData();
            data.items = Collections.emptyList();
            return data;
        }
    }

    /**
     * 带延时执行的加载数据Task
     */
    public class ContractLoader extends ThrottledTask<ContractData> {
        public ContractLoader() {
            // A named task with a delay of 1200.
            super("MarketContractLoader", 1200L);
        }

        /**
         * Each item lands in at most one of the two outcomes: true keeps rising items, false keeps
         * the rest.
         */
        public final List<ProductItemModel> filterByRise(List<ProductItemModel> itemList, boolean isRise) {
            List<ProductItemModel> list = new ArrayList<>();
            for (ProductItemModel item : itemList) {
                if (isRise && item.isRise) {
                    list.add(item);
                }

                if (!isRise && !item.isRise) {
                    list.add(item);
                }
            }
            return list;
        }

        public List<ContractListItemModel> fetchContracts() {
            // Hot takes a limited contract list built from the spot symbol set and copies it; any
            // other category uses the sorted full contract list.
            if ("Hot".equalsIgnoreCase(category)){
                List<String> symbols = MarketCategoryManager.getInstance().getSpotSymbols();
                List<ContractListItemModel> list = MarketListManager.getInstance().getContractListLimited(symbols, "", -1);
                return new ArrayList<>(list);
            } else {
                return MarketListManager.getInstance().getSortedContractList();
            }
        }

        @Override
        public ContractData doWork() {
            List<ContractListItemModel> list = fetchContracts();
            List<ContractListItemModel> keywordFiltered = (List<ContractListItemModel>) filterByKeyword(list);
            // The copy is needed because filterByCategory may sort its input in place, which would
            // reorder the list fetchContracts returned.
            List<ProductItemModel> filteredList = filterByCategory(new ArrayList<>(keywordFiltered));
            // filterByCategory has already sorted Gainers by rise; the user's sort is reapplied
            // only when it isn't byDefault, and the result is cut to 10. For example, 25 rising
            // items yield the first 10.
            if ("Gainers".equalsIgnoreCase(category)) {
                filteredList = filterByRise(filteredList, true);
                if (sortType != SortType.byDefault) {
                    Collections.sort(filteredList, MarketListManager.getInstance().getComparator(sortType));
                }
                if (filteredList.size() > 10) {
                    filteredList = filteredList.subList(0, 10);
                }
            } else if ("Losers".equalsIgnoreCase(category)) {
                filteredList = filterByRise(filteredList, false);
                if (sortType != SortType.byDefault) {
                    Collections.sort(filteredList, MarketListManager.getInstance().getComparator(sortType));
                }
                if (filteredList.size() > 10) {
                    filteredList = filteredList.subList(0, 10);
                }
            } else {
                // Other categories are always sorted by sortType, including when it is byDefault.
                Collections.sort(filteredList, MarketListManager.getInstance().getComparator(sortType));
            }
            ContractData data = new ContractData();
            data.items = filteredList;
            return data;
        }

        @Override
        public void onResult(ContractData result) {
            if (debugEnabled) {
                createLogger().debug("onPostData size: %s", result.items.size());
            }
            contractData = result;
            updateContent();
        }
    }

    public void updateContent() {
        if (debugEnabled) {
            createLogger().debug("updateContent");
        }
        ContractData data = contractData;
        emptyView.setVisibility(data.items.isEmpty() ? View.VISIBLE : View.GONE);
        productList = data.items;
        adapter.setItems(data.items);

        // The scroll is posted so it runs after the new items are laid out; clearing the flag lets
        // later periodic loads keep the user's position.
        if (needScrollTop) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            });

            needScrollTop = false;
        }
    }
}
