/*
 * Builds the list for the spot-market page and keeps it on screen. SpotLoader, a ThrottledTask
 * created with the value 1200L, runs doWork to build a symbol list and pass it through
 * filterByKeyword and filterByCategory. It then either keeps only rising or only falling items,
 * capped at ten, or sorts the whole list. onResult stores the outcome in spotData and calls
 * updateContent, which fills the adapter and toggles the empty view. Loads are scheduled on
 * construction, on a partition pick, on becoming visible and on UI events; hiding the page stops
 * the loader and cancels scheduled work. category and sortType come from the base class.
 */
package com.dravadex.pro.ui.main.market.tab;

import android.app.Activity;
import android.view.View;

import app.market.MarketCategoryManager;
import app.market.MarketListManager;
import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;
import com.dravadex.pro.point.PointReporter;

import logging.AppLog;
import logging.Logger;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import workthread.ThrottledTask;

/**
 * 现货
 */
public class MarketSpotPage extends BaseMarketPage {

	public static final boolean debugEnabled = AppLog.isEnabled();

	public SpotLoader spotLoader = new SpotLoader();
	/**
	 * Starts as a holder with an empty list, so items is not null before the first result arrives.
	 */
	public SpotData spotData = SpotData.empty();

	public MarketSpotPage(Activity context) {
		super(context);
		spotLoader.scheduleMessage(true);
	}

	@Override
	public boolean isCategoryFilterable() {
		return true;
	}

	@Override
	public void onPartitionPicked(int pos, String category) {
		loadData();
		PointReporter.getInstance().trackButtonClickWithMark("market_spot", "market", category);
	}

	@Override
	public void loadData() {
		adapter.resetRefresh();
		spotLoader.scheduleMessage(true);
	}

	@Override
	public void setIsVisibleToUser(boolean isVisibleToUser) {
		super.setIsVisibleToUser(isVisibleToUser);
		// Visible: schedule a load and start the loader. Hidden: stop it and drop anything already
		// scheduled.
		if (isVisibleToUser) {
			spotLoader.scheduleMessage(true);
			spotLoader.start();
		} else {
			spotLoader.stop();
			spotLoader.cancelScheduled();
		}
	}

	/**
	 * spot数据和更新ui的实现
	 */
	public class SpotLoader extends ThrottledTask<SpotData> {

		public SpotLoader() {
			super("MarketSpotLoader", 1200L);
		}

		@Override
		public SpotData doWork() {
			List<ProductItemModel> list = new ArrayList<>(filterByKeyword(buildSymbolList()));
			list = filterByCategory(new ArrayList<>(list));
			// Gainers keeps items with isRise set, sorts them unless sortType is byDefault, and
			// keeps the first ten. For example, 25 rising items become 10, and 7 stay 7. subList
			// returns a view backed by filterList, not a copy.
			if ("Gainers".equalsIgnoreCase(category)) {
				List<ProductItemModel> filterList = filterByRise(list, true);
				if (sortType != SortType.byDefault){
					Collections.sort(filterList, MarketListManager.getInstance().getComparator(sortType));
				}
				if (filterList.size() > 10) {
					list = filterList.subList(0, 10);
				} else {
					list = filterList;
				}
			} else if ("Losers".equalsIgnoreCase(category)) {
				List<ProductItemModel> filterList = filterByRise(list, false);
				if (sortType != SortType.byDefault){
					Collections.sort(filterList, MarketListManager.getInstance().getComparator(sortType));
				}
				if (filterList.size() > 10) {
					list = filterList.subList(0, 10);
				} else {
					list = filterList;
				}
			} else {
				Collections.sort(list, MarketListManager.getInstance().getComparator(sortType));
			}

			SpotData spotData = new SpotData();
			spotData.items = list;

			return spotData;
		}

		@Override
		public void onResult(SpotData data) {
			if (debugEnabled) {
				getLogger().debug("onPostData size: %s", data.items.size());
			}
			spotData = data;
			updateContent();
		}

		/**
		 * The Hot category builds its list from the futures symbols through getTopSpotList and
		 * copies the result into a new ArrayList. Every other category takes getSortedSpotList as
		 * returned.
		 */
		public List<SpotListItemModel> buildSymbolList() {
			List<SpotListItemModel> list;
			if ("Hot".equalsIgnoreCase(category)) {
				List<String> futuresSymbols = MarketCategoryManager.getInstance().getFuturesSymbols();
				list = MarketListManager.getInstance().getTopSpotList(futuresSymbols, -1);
				list = new ArrayList<>(list);
			} else {
				list = MarketListManager.getInstance().getSortedSpotList();
			}
			return list;
		}

		/**
		 * Keeps the items whose isRise matches the flag, in input order. The two conditions
		 * exclude each other, so no item is added twice.
		 */
		private List<ProductItemModel> filterByRise(List<ProductItemModel> list, boolean isRise) {
			List<ProductItemModel> filteredList = new ArrayList<>();
			for (ProductItemModel productItemModel : list) {
				if (isRise && productItemModel.isRise) {
					filteredList.add(productItemModel);
				}
				if (!isRise && !productItemModel.isRise) {
					filteredList.add(productItemModel);
				}
			}

			return filteredList;
		}
	}

	/**
	 * 刷新content，包含了空时显示
	 */
	public void updateContent() {
		if (debugEnabled) {
			getLogger().debug("market - spot - updateContent");
		}
		// productList is shared with the base class and is replaced by the loader's list on every
		// update.
		productList = spotData.items;
		emptyView.setVisibility(productList.size() > 0 ? View.GONE : View.VISIBLE);
		adapter.setItems(productList);
		// The scroll is posted so it runs after this update rather than during it. Clearing the
		// flag limits the jump to the first update after a scroll to the top was requested.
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

	@Override
	public int getPageType() {
		return 2;
	}

	public static class SpotData {
		public List<ProductItemModel> items;

		public SpotData() {
		}

		/**
		 * Collections.EMPTY_LIST is a shared immutable list, so callers must not add to items on
		 * an empty holder.
		 */
		public static SpotData empty() {
			SpotData data = new SpotData();
			data.items = Collections.EMPTY_LIST;
			return data;
		}
	}

	@Override
	public void dispatchMessage(UiEvent event) {
		if (event.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
			loadData();
		} else {
			if (visibleToUser) {
				spotLoader.scheduleMessage(false);
			}
		}
	}

	private Logger getLogger() {
		return AppLog.withTag("MarketSpotPage");
	}

}
