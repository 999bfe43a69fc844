/*
 * Candle chart for one symbol that fills kLineEntities and passes it to dataAdapter for drawing.
 * setSymbol sets priceType and subscribeSymbol, then reloadKLine shows cached candles and
 * subscribes to live feeds for that price type. EventBus delivers updates to onKLineDataChange for
 * last-price groups and to onMarkPriceKLineDataChange for mark or index-price bundles. A group
 * flagged selected replaces the whole series, and any other group is merged into its tail. Both
 * paths write the series back to KlineCacheManager and ask for older history. setIsSpot creates
 * timeTypeSelector, and setSymbol attaches the interval listener only when the selector already
 * exists, so setIsSpot has to run first.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dravadex.pro.bean.market.KLineLoadMoreCbEntity;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.view.kline.KLineEntity;
import com.dravadex.view.kline.SimpleKLineChartView;

import symbol.SymbolUtils;

import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;

import app.kline2.ChartItem;
import app.kline2.KLineAdapter;
import app.kline2.KLineIndicators;

import app.kline.KlineCacheManager;
import app.kline.KlineLoadMoreLoader;
import app.kline.KlineSocketHandler;
import app.kline.KlineSubscriber;

import app.kline3.OrderActions;

import app.callback.RequestCallback;

import bean.KLineBundle;
import bean.KLineGroup;

import widget.ItemActionListener;

import settings.KlineTimeSettings;

import order2.OrderPriceTypes;

import app.config.cache.MarketInfoCache;

import app.market.MarketListManager;

import app.util.DisplayUtils;
import app.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class TradeLiteKLineView extends LinearLayout {

    public SimpleKLineChartView chartView;

    /**
     * The chosen candle interval; incoming groups with a different baseTimeType are dropped.
     */
    public TimeType timeType;

    public boolean isSpot;

    /**
     * When true, full reloads leave the scroll position alone instead of jumping to the newest
     * candle.
     */
    public boolean keepPosition;

    /**
     * Period of the last accepted update, reused by loadMoreData as the request for older candles.
     */
    public KlineRequest klineRequest;

    public String symbol;

    /**
     * Symbol variant for the current priceType, as returned by getSubscribeSymbol.
     */
    public String subscribeSymbol;

    /**
     * Drawn series, oldest first: loadMoreData treats index 0 as the oldest, and tail merges add
     * only later dates at the end.
     */
    public List<KLineEntity> kLineEntities;

    public KLineAdapter dataAdapter;

    public int precision;
    public OrderPriceType priceType;
    public KLineTimeBar timeTypeSelector;
    public RequestCallback<KLineLoadMoreCbEntity> loadMoreHandler;
    /**
     * Gate set by setVisible and updateVisibilityState; updates and reloads are skipped while it
     * is false.
     */
    public boolean visible;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in setVisible(true).
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKLineDataChange(KLineGroup groupData) {
        if (!groupData.period.symbol.equals(symbol)) return;
        if (timeType != groupData.period.baseTimeType) return;
        // An empty selected group shows the empty state, while an empty incremental group is
        // ignored.
        boolean isEmpty = groupData.entities == null || groupData.entities.isEmpty();
        if (isEmpty) {
            if (!groupData.selected) return;
            chartView.showEmpty();
            return;
        }
        if (!matchesSubscription(groupData)) return;
        // Updates that arrive while hidden are dropped, not queued; the reload in setVisible(true)
        // fetches the data again.
        if (!visible) return;
        if (getVisibility() != VISIBLE) return;
        // Remember the period so that later paging asks for this same series.
        klineRequest = groupData.period;
        precision = groupData.period.precision;
        if (groupData.selected) {
            replaceKLineData(groupData);
        } else {
            appendKLineData(groupData);
        }
    }

    /**
     * Returns false for a null group or when no symbol is set; otherwise the symbols must match
     * ignoring case and the intervals must match.
     */
    public final boolean matchesSubscription(KLineGroup groupData) {
        if (groupData == null || symbol == null) return false;
        if (symbol.equalsIgnoreCase(groupData.period.symbol)
                && timeType == groupData.period.baseTimeType) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPriceKLineDataChange(KLineBundle markPriceGroup) {
        // Spot symbols never show mark or index candles.
        if (isSpot) return;
        if (TextUtils.isEmpty(symbol)) return;
        if (timeType != markPriceGroup.period.baseTimeType) return;
        if (markPriceGroup.entities == null || markPriceGroup.entities.isEmpty()) return;
        // This is a substring check, so any period symbol that contains the current symbol passes.
        if (!markPriceGroup.period.symbol.contains(symbol)) return;

        // The bundle is used when mark price is chosen, or when index price is chosen and the
        // bundle's symbol is an index symbol.
        boolean showMarkPrice = priceType == OrderPriceType.MarkPrice ||
                (priceType == OrderPriceType.IndexPrice && SymbolUtils.isIndexSymbol(markPriceGroup.period.symbol));
        if (!showMarkPrice) return;

        klineRequest = markPriceGroup.period;
        precision = markPriceGroup.period.precision;
        if (markPriceGroup.selected) {
            replaceMarkPriceData(markPriceGroup);
        } else {
            mergeMarkPriceData(markPriceGroup);
        }
    }

    /**
     * Clears the drawn series, shows any cached candles at once, resets paging and shows the
     * loader, then subscribes to the feed that matches priceType.
     */
    public final void reloadKLine() {
        if (TextUtils.isEmpty(symbol)) return;
        if (!visible) return;
        if (chartView.getVisibility() != VISIBLE) return;
        if (kLineEntities != null && dataAdapter != null) {
            kLineEntities.clear();
            dataAdapter.setEntities(kLineEntities);
        }

        loadCachedKLine();
        chartView.resetLoadMore();
        chartView.showLoading();
        String markPriceSymbol = SymbolUtils.toMarkPriceSymbol(symbol);
        // Switching on a null priceType throws, so getSubscribeSymbol (through setSymbol) must
        // have set it before this runs.
        switch (priceType) {
            case LastPrice:
                // For last price, subscribeSymbol equals symbol; contracts also subscribe the
                // mark-price socket.
                KlineCacheManager.getInstance().subscribe(subscribeSymbol, timeType);
                if (!isSpot && !symbol.isEmpty()) {
                    KlineSocketHandler.getInstance().subscribe(symbol, markPriceSymbol, timeType);
                }
                break;
            case MarkPrice:
            case IndexPrice:
                if (priceType == OrderPriceType.IndexPrice) {
                    KlineSubscriber.getInstance().subscribe(symbol, subscribeSymbol, timeType);
                }
                if (!isSpot && !symbol.isEmpty()) {
                    // For mark price, any previous socket subscription is dropped before
                    // subscribing again; index price also subscribes its own feed above.
                    if (priceType == OrderPriceType.MarkPrice) {
                        KlineSocketHandler.getInstance().unsubscribe();
                    }
                    KlineSocketHandler.getInstance().subscribe(symbol, markPriceSymbol, timeType);
                }
                break;
        }
    }

    private String getSubscribeSymbol() {
        // Side effect: sets priceType from the stored setting, or to last price for a spot
        // symbol. reloadKLine switches on it afterwards.
        priceType = SymbolUtils.isSpotSymbol(symbol)
                ? OrderPriceType.LastPrice
                : OrderPriceTypes.priceTypeAt(KlineTimeSettings.getContractPriceType());
        switch (priceType) {
            case IndexPrice: return SymbolUtils.toIndexPriceSymbol(symbol);
            case MarkPrice:  return SymbolUtils.toMarkPriceSymbol(symbol);
            case LastPrice:
            default:         return symbol;
        }
    }

    /**
     * Merges an incremental group into the tail. Example: if the cached last candle has originDate
     * 1000 and the incoming dates are 1000, 1060 and 940, then 1000 replaces the cached last, 1060
     * is added, and 940 is dropped.
     */
    public final void appendKLineData(KLineGroup groupData) {
        String label = groupData.period.label;
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(label, isSpot);
        // With no cached base there is nothing to merge onto, so only older history is requested.
        if (cachedEntities == null || cachedEntities.isEmpty()) {
            loadMoreData();
            return;
        }
        List<KLineEntity> baseList = new ArrayList<>(cachedEntities);
        List<KLineEntity> incoming = groupData.entities;
        int lastIdx = baseList.size() - 1;
        KLineEntity currentLast = baseList.get(lastIdx);
        // Keep incoming candles that update or follow the last cached one
        List<KLineEntity> merged = new ArrayList<>();
        for (int i = 0; i < incoming.size(); i++) {
            KLineEntity candidate = incoming.get(i);
            if (currentLast.originDate == candidate.originDate) {
                merged.add(candidate);
                // The size check means the cached last candle is removed only once, even if
                // several incoming candles share its date.
                if (baseList.size() > lastIdx) {
                    baseList.remove(lastIdx);
                }
                continue;
            }
            if (candidate.originDate > currentLast.originDate) {
                merged.add(candidate);
            }
        }
        if (merged.isEmpty()) return;
        // This is read from the cached last candle before it may be replaced.
        float markPriceVal = currentLast.markPrice;
        // Indicators for the new candles are computed over at most 27 preceding cached candles
        List<KLineEntity> window;
        if (baseList.size() > 27) {
            window = new ArrayList<>(baseList.subList(baseList.size() - 27, baseList.size()));
        } else {
            window = new ArrayList<>(baseList.size() + merged.size());
            window.addAll(baseList);
        }
        // prevCount marks where the new candles start in the window. Example: with 100 cached
        // candles the window holds the last 27, so prevCount is 27.
        int prevCount = window.size();
        window.addAll(merged);
        List<KLineEntity> result = KLineIndicators.buildVisibleEntities(window, prevCount, markPriceVal);
        // If nothing is drawn yet, the computed candles are discarded and the cache stays as it
        // was.
        if (kLineEntities == null || kLineEntities.size() == 0) return;
        final int lastResIdx = kLineEntities.size() - 1;
        KLineEntity currentInList = kLineEntities.get(lastResIdx);
        // A result candle with the drawn last date overwrites it, a later one is appended, and an
        // older one is skipped.
        for (int j = 0; j < result.size(); j++) {
            KLineEntity newDataItem = result.get(j);
            if (currentInList.originDate == newDataItem.originDate) {
                kLineEntities.set(lastResIdx, newDataItem);
            } else if (newDataItem.originDate > currentInList.originDate) {
                kLineEntities.add(newDataItem);
            }
        }
        updateKLineData(kLineEntities);
        // Written back under the period label, so the next merge uses this series as its base.
        KlineCacheManager.getInstance().putKlines(groupData.period.label, isSpot, kLineEntities);
    }

    /**
     * Full replacement: merges incoming candles with cached history, refreshes the last bar with
     * the period's last price, then recomputes indicators over the whole series.
     */
    public final void replaceKLineData(KLineGroup groupData) {
        List<KLineEntity> incoming = groupData.entities;
        List<KLineEntity> cached = KlineCacheManager.getInstance().getKlines(groupData.period.label, isSpot);

        List<KLineEntity> merged = KlineUtils.mergeHistory(incoming, cached, groupData.period);
        KLineEntity lastBar = merged.get(merged.size() - 1);
        lastBar = KlineUtils.applyLastPrice(lastBar, groupData.period);
        merged.set(merged.size() - 1, lastBar);
        // Indicators are computed after the last bar is updated, so its values reflect the new
        // price.
        KLineIndicators.calculateAll(merged);
        kLineEntities = new ArrayList<>();
        kLineEntities.addAll(merged);
        updateKLineData(kLineEntities);
        if (!keepPosition) {
            chartView.scrollToEnd();
        }
        chartView.hideLoading();
        KlineCacheManager.getInstance().putKlines(groupData.period.label, isSpot, kLineEntities);
        // After a full load, older history is requested, anchored at the oldest candle now drawn.
        loadMoreData();
    }

    /**
     * Tail merge for mark or index-price bundles, following the same steps and worked example as
     * appendKLineData.
     */
    public final void mergeMarkPriceData(KLineBundle markPriceGroup) {
        String label = markPriceGroup.period.label;
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(label, isSpot);
        if (cachedEntities == null || cachedEntities.isEmpty()) {
            loadMoreData();
            return;
        }
        List<KLineEntity> baseList = new ArrayList<>(cachedEntities);
        List<KLineEntity> incoming = markPriceGroup.entities;
        int lastIdx = baseList.size() - 1;
        KLineEntity currentLast = baseList.get(lastIdx);
        // Keep incoming candles that update or follow the last cached one
        List<KLineEntity> merged = new ArrayList<>();
        for (int i = 0; i < incoming.size(); i++) {
            KLineEntity candidate = incoming.get(i);
            if (currentLast.originDate == candidate.originDate) {
                merged.add(candidate);
                if (baseList.size() > lastIdx) {
                    baseList.remove(lastIdx);
                }
                continue;
            }
            if (candidate.originDate > currentLast.originDate) {
                merged.add(candidate);
            }
        }
        if (merged.isEmpty()) return;
        float markPriceVal = currentLast.markPrice;
        // Indicators for the new candles are computed over at most 27 preceding cached candles
        List<KLineEntity> window;
        if (baseList.size() > 27) {
            window = new ArrayList<>(baseList.subList(baseList.size() - 27, baseList.size()));
        } else {
            window = new ArrayList<>(baseList.size() + merged.size());
            window.addAll(baseList);
        }
        int prevCount = window.size();
        window.addAll(merged);
        List<KLineEntity> result = KLineIndicators.buildVisibleEntities(window, prevCount, markPriceVal);
        if (kLineEntities.isEmpty()) return;
        final int lastResIdx = kLineEntities.size() - 1;
        KLineEntity currentInList = kLineEntities.get(lastResIdx);
        for (int j = 0; j < result.size(); j++) {
            KLineEntity newDataItem = result.get(j);
            if (currentInList.originDate == newDataItem.originDate) {
                kLineEntities.set(lastResIdx, newDataItem);
            } else if (newDataItem.originDate > currentInList.originDate) {
                kLineEntities.add(newDataItem);
            }
        }
        updateKLineData(kLineEntities);
        KlineCacheManager.getInstance().putKlines(markPriceGroup.period.label, isSpot, kLineEntities);
    }

    /**
     * Full replacement for mark or index-price bundles, following the same steps as
     * replaceKLineData.
     */
    public final void replaceMarkPriceData(KLineBundle markPriceGroup) {
        List<KLineEntity> incoming = markPriceGroup.entities;
        List<KLineEntity> cached = KlineCacheManager.getInstance().getKlines(markPriceGroup.period.label, isSpot);
        List<KLineEntity> merged = KlineUtils.mergeHistory(incoming, cached, markPriceGroup.period);
        KLineEntity lastBar = merged.get(merged.size() - 1);
        lastBar = KlineUtils.applyLastPrice(lastBar, markPriceGroup.period);
        merged.set(merged.size() - 1, lastBar);
        KLineIndicators.calculateAll(merged);
        kLineEntities = new ArrayList<>();
        kLineEntities.addAll(merged);
        updateKLineData(kLineEntities);
        if (!keepPosition) {
            chartView.scrollToEnd();
        }
        chartView.hideLoading();
        KlineCacheManager.getInstance().putKlines(markPriceGroup.period.label, isSpot, kLineEntities);
        loadMoreData();
    }

    public boolean isChartVisible() {
        return chartView != null && chartView.getVisibility() == VISIBLE;
    }

    public void loadMoreData() {
        // The oldest drawn candle's originDate anchors paging, or 0 when nothing is drawn.
        // A null kLineEntities also counts as nothing drawn.
        long currentId = kLineEntities == null || kLineEntities.isEmpty() ? 0 : kLineEntities.get(0).originDate;
        // The result goes to loadMoreHandler; klineRequest is whichever period was last accepted.
        KlineLoadMoreLoader.getInstance().loadMore(klineRequest, loadMoreHandler, currentId);
    }

    /**
     * Row items are refreshed without a forced notify before the new entities are handed to the
     * adapter.
     */
    public final void updateKLineData(List<KLineEntity> data) {
        updateChartData(false);
        dataAdapter.setEntities(data);
    }

    /**
     * Rows are rebuilt only while the chart is visible; force also makes the adapter notify.
     */
    public void updateChartData(boolean force) {
        if (isChartVisible()) {
            List<ChartItem> items = OrderActions.buildRowsByMode(symbol, isSpot);
            dataAdapter.updateItems(items, false);
            if (force) {
                dataAdapter.notifyDataChanged();
            }
        }
    }

    /**
     * When shown with a symbol set, reloads the interval from settings, switches line mode for L1
     * and syncs the selector. When hidden it only stores the flag. Unlike setVisible, it neither
     * registers for events nor reloads.
     */
    public void updateVisibilityState(boolean show) {
        visible = show;
        if (show) {
            if (TextUtils.isEmpty(symbol)) return;
            timeType = KlineTimeSettings.getTimeType(isSpot);
        } else {
            return;
        }
        // The L1 interval draws the main chart as a line instead of candles.
        if (timeType == TimeType.L1) {
            chartView.setMainDrawLine(true);
        } else {
            chartView.setMainDrawLine(false);
        }
        if (timeTypeSelector != null) {
            timeTypeSelector.updateSelection(timeType);
        }
    }

    public final void updateOverScrollRange() {
        double lastPrice = isSpot
                ? MarketListManager.getInstance().getSpotLastPrice(symbol)
                : MarketListManager.getInstance().getContractLastPrice(symbol);
        String priceStr = StringUtils.formatTruncatedWithSeparators(lastPrice, precision);
        // Reserve room to the right of the chart for the price label
        int charEstimate = lastPrice <= 0 ? 80 : priceStr.length() * 9;
        int rightMargin = DisplayUtils.dpToPxIn(charEstimate, getContext());
        chartView.setOverScrollRange(rightMargin);
    }

    public void setIsSpot(boolean spot) {
        isSpot = spot;
        timeTypeSelector = new KLineTimeBar(getContext(), spot, this, null);
        // The stored value is used as an index into TimeType.values(), so it must be a valid
        // position in that array.
        timeType = TimeType.values()[KlineTimeSettings.loadTimeType(spot)];
        timeTypeSelector.updateSelection(timeType);
        // The cast requires the view's context to be an Activity.
        ItemActionListener rowListener = OrderActions.createRowCallbacks(spot, dataAdapter, (Activity) getContext());
        chartView.setOrderDrawHandler(rowListener);
    }

    /**
     * Order matters here: precision and isSpot are set before updateOverScrollRange reads them,
     * and the old series is cleared before reloadKLine draws the new symbol.
     */
    public void setSymbol(String newSymbol) {
        symbol = newSymbol;
        subscribeSymbol = getSubscribeSymbol();
        isSpot = SymbolUtils.isSpotSymbol(symbol);
        precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        updateOverScrollRange();
        if (kLineEntities != null && dataAdapter != null) {
            kLineEntities.clear();
            dataAdapter.setEntities(kLineEntities);
        }
        timeType = KlineTimeSettings.getTimeType(isSpot);
        reloadKLine();
        if (timeTypeSelector != null) {
            timeTypeSelector.setListener(new KLineTimeBar.TimeTypeListener() {
                @Override
                public void onTimeTypeSelected(TimeType newType) {
                    // Reselecting the current interval does nothing; a new one is saved, switches
                    // line mode, clears the series and reloads.
                    if (newType == timeType) {
                        return;
                    }
                    timeType = newType;
                    KlineTimeSettings.setTimeType(isSpot, newType);
                    if (timeType == TimeType.L1) {
                        chartView.setMainDrawLine(true);
                    } else {
                        chartView.setMainDrawLine(false);
                    }
                    if (kLineEntities != null && dataAdapter != null) {
                        kLineEntities.clear();
                        dataAdapter.setEntities(kLineEntities);
                    }
                    reloadKLine();
                }
                @Override
                public void onRefresh() {
                }
            });
        }
    }

    /**
     * EventBus rejects a second registration of the same subscriber, so calling this with true
     * twice needs a false call in between.
     */
    public void setVisible(boolean show) {
        visible = show;
        if (show) {
            EventBus.getDefault().register(this);
            reloadKLine();
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    public final void loadCachedKLine() {
        // The key is the symbol followed by the interval length in seconds, so a 60-second
        // interval appends 60 to the symbol.
        String cacheKey = symbol + TimeConfig.getInstance().getIntervalSeconds(timeType);
        List<KLineEntity> cachedData = KlineCacheManager.getInstance().getKlines(cacheKey, isSpot);
        // With no cache, the chart keeps waiting for live data, and the loader stays shown.
        if (cachedData == null || cachedData.isEmpty()) return;
        updateKLineData(cachedData);
        if (!keepPosition) {
            chartView.scrollToEnd();
        }
        chartView.hideLoading();
    }

    protected TradeLiteKLineView() {
        super(null);
    }
}
