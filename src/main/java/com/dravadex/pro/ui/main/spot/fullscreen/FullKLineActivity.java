/*
 * Shows a landscape candlestick chart for the one symbol passed in the launching intent, with its
 * last price, 24h stats and, for non-spot symbols, the mark price. onCreate must call initViews,
 * bindListeners and initFromIntent in that order, because each step uses views, adapters or
 * callbacks built by the one before. Bars and ticker data arrive over EventBus: KLineGroup bundles
 * feed the main series, KLineBundle bundles feed the mark or index series, and UiEvent drives the
 * header and order rows. A "selected" bundle replaces the bar list after merging it with the cache
 * and recomputing every indicator, while other bundles patch only the tail. Older history is
 * fetched through KlineLoadMoreLoader and prepended, and the entities list, lastRequest,
 * currentTimeType and priceType are shared by every path.
 */
package com.dravadex.pro.ui.main.spot.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.DravadexApplication;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.market.KLineLoadMoreCbEntity;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.view.kline.KLineChartView;
import com.dravadex.view.kline.KLineEntity;
import com.dravadex.view.kline.draw.Status;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import resources.DrawableIds;

import app.kline.KlineCacheManager;
import app.kline.KlineLoadMoreLoader;
import app.kline.KlineSocketHandler;
import app.kline.KlineSubscriber;

import app.kline2.ChartItem;
import app.kline2.KLineAdapter;
import app.kline2.KLineIndicators;

import app.callback.RequestCallback;
import app.market.MarketListManager;
import app.config.cache.MarketInfoCache;
import app.ui.TypefaceCache;
import app.kline3.OrderActions;
import app.time.DateTimeFormatter;
import compat.ColorUtil;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import symbol.SymbolUtils;

import bean.KLineBundle;
import bean.KLineGroup;

import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;

import settings.KlineTimeSettings;
import settings.PriceTrendTracker;

import widget.ItemActionListener;
import widget.ValueFormatter;

import event.UiEvent;

import order2.OrderPriceTypes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * is full screen activity
 */
public class FullKLineActivity extends BaseActivity {

    public TextView titleText;
    public TextView lastPriceText;
    public TextView changeRateText;
    public TextView markPriceText;
    public ImageView markInfoIcon;
    public TextView settleText;
    public TextView highText;
    public TextView turnoverText;
    public TextView lowText;
    public ImageView changeIcon;

    public KLineChartView chartView;
    /**
     * Tab positions are the mainIndexType values 0 to 3, which updateMainIndexDisplay maps to MA,
     * EMA, BOLL and MARK; -1 means no main indicator.
     */
    public TextView[] mainIndexTabs = new TextView[4];
    /**
     * The array index of each tab is the value kept in subIndexTypes, and a tab is highlighted
     * when its index is in that list.
     */
    public TextView[] subIndexTabs = new TextView[4];
    public RecyclerView timeTypeList;
    public TimeTypeAdapter timeTypeAdapter;
    /**
     * Text colors for the selected and unselected index tabs, read once in initViews.
     */
    public int activeColor;
    public int inactiveColor;
    /**
     * Series shown as the main chart: the symbol itself for spot, otherwise whatever
     * resolveCacheSymbol picks for the stored price type; load-more responses for any other symbol
     * are dropped.
     */
    public String cacheSymbol;
    public RequestCallback<KLineLoadMoreCbEntity> loadMoreCallback;
    /**
     * Request taken from the latest non-empty bundle; it stays null until one arrives, and until
     * then loadMoreKlines and requestKlines do nothing.
     */
    public KlineRequest lastRequest;
    public String symbol;
    /**
     * Set only for non-spot symbols; it stays null for spot.
     */
    public String markSymbol;
    public boolean isSpot;
    /**
     * Colors for the 24h change text and arrow, read once in initViews.
     */
    public int riseColor;
    public int fallColor;
    /**
     * Replaced in initViews with seven localized labels for the chart's selection popup.
     */
    public String[] selectPopTexts = new String[7];
    /**
     * Bars shown on the chart, oldest first: the first bar's originDate is the cursor for older
     * history, and newer bars are appended at the end. replaceKlines and prependHistory may assign
     * a new list, so the adapter is handed the list again after each change.
     */
    public List<KLineEntity> entities;
    public KLineAdapter klineAdapter;
    /**
     * Mutable, because onSubIndexClick adds and removes indices in place and then saves the list.
     */
    public List<Integer> subIndexTypes;
    /**
     * Number of bars used as leading context when indicators are recomputed for a patched tail,
     * and the split point in prependHistory.
     */
    public final int visibleCount = 27;
    /**
     * Replaced in initFromIntent by the stored setting for spot or contract.
     */
    public TimeType currentTimeType = TimeType.M5;
    /**
     * Replaced from MarketInfoCache in initFromIntent, then overwritten by the precision of each
     * non-empty bundle.
     */
    public int pricePrecision = 2;
    public int mainIndexType = 0;
    public OrderPriceType priceType = OrderPriceType.LastPrice;
    /**
     * When true, full reloads keep the current scroll position instead of jumping to the newest
     * bar.
     */
    public boolean scrollLocked = false;

    /**
     * Must run after initViews, since it dereferences the tab arrays, chartView and
     * timeTypeAdapter.
     */
    private void bindListeners() {
        findViewById(ResourceIds.backButton).setOnClickListener(this::onBackClick);

        for (int i = 0; i < this.mainIndexTabs.length; i++) {
            // Each lambda captures its own copy of the loop index, so every tab reports its own
            // position.
            final int index = i;
            this.mainIndexTabs[i].setOnClickListener(v -> onMainIndexClick(index, v));
        }

        for (int i = 0; i < this.subIndexTabs.length; i++) {
            final int index = i;
            this.subIndexTabs[i].setOnClickListener(v -> onSubIndexClick(index, v));
        }

        // One callback is shared by loadMoreKlines and requestKlines, and it receives each page of
        // older bars.
        this.loadMoreCallback = new RequestCallback<KLineLoadMoreCbEntity>() {
            @Override
            public void onError(DravadexException exception) {
                // On failure, only the chart's load-more spinner is cleared so that a later scroll
                // can ask again.
                chartView.finishLoadMore();
            }

            @Override
            public void onSuccess(KLineLoadMoreCbEntity response) {
                // An empty page means there is no older data, so the chart is told that history
                // has ended.
                if (response.data == null || response.data.size() <= 0) {
                    chartView.loadMoreEnd();
                    return;
                }

                // Drops pages for another series or interval, for example one that was still
                // loading when the user switched time type; prepending them would mix bars of
                // different periods.
                if (response.param != null && cacheSymbol.equals(response.param.symbol)) {
                    if (currentTimeType == response.param.baseTimeType) {
                        prependHistory(response.data, response.param);
                    }
                }
            }
        };

        // The chart calls this when the user scrolls back to the oldest bar.
        this.chartView.setLoadMoreListener(() -> loadMoreKlines());
        this.timeTypeAdapter.setListener(this::onTimeTypeSelected);
    }

    public static void launch(Context context, String symbol, TimeType type) {
        Intent intent = new Intent(context, FullKLineActivity.class);
        if (!(context instanceof Activity)) {
            // 如果 context 不是 Activity 的实例，则添加 FLAG_ACTIVITY_NEW_TASK 标志
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("intent_key_symbol", symbol);
        intent.putExtra("intent_key_timetype", type);
        context.startActivity(intent);
    }

    /**
     * Returns with no setup when the symbol extra is missing or empty, leaving the header and
     * chart blank.
     */
    private void initFromIntent() {
        symbol = getIntent().getStringExtra("intent_key_symbol");
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        // Like KlineRequest.isSpot and the KlineTimeSettings flag, isSpot is true for a
        // spot symbol; a perpetual takes the mark-price branch below.
        isSpot = SymbolUtils.isSpot(symbol);
        if (!isSpot) {
            markSymbol = SymbolUtils.toMarkSymbol(symbol);
            // resolveCacheSymbol also sets priceType from the stored setting. For spot,
            // priceType stays LastPrice.
            cacheSymbol = resolveCacheSymbol();
        } else {
            cacheSymbol = symbol;
        }
        // Set before updateOverScrollRange below, which formats the last price with this
        // precision.
        this.pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        this.currentTimeType = KlineTimeSettings.getTimeType(isSpot);
        timeTypeAdapter.setSelectedType(currentTimeType);
        int scrollIndex = timeTypeAdapter.indexOf(currentTimeType);
        // Chips up to index 9 stay at the start of the strip; a later selection is scrolled into
        // view, so index 12 gives scrollToPosition(12).
        timeTypeList.scrollToPosition(scrollIndex <= 9 ? 0 : scrollIndex);
        updateOverScrollRange();
        titleText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
        if (isSpot) {
            settleText.setVisibility(View.GONE);
            markPriceText.setVisibility(View.GONE);
            markInfoIcon.setVisibility(View.GONE);
            mainIndexTabs[3].setVisibility(View.GONE);
        } else {
            settleText.setVisibility(View.VISIBLE);
            markPriceText.setVisibility(View.VISIBLE);
            markInfoIcon.setVisibility(View.VISIBLE);
            settleText.setText(String.format("%s-%s", MarketInfoCache.getInstance().getSettleCoin(symbol), getString(ResourceIds2.settleSuffix)));
            mainIndexTabs[3].setVisibility(View.VISIBLE);
            ContractListItemModel listItemModel = MarketListManager.getInstance().getContractItem(symbol);
            if (listItemModel != null) {
                String markPriceStr = NumberFormatUtils.formatFixed(listItemModel.markPrice, pricePrecision);
                markPriceText.setText(markPriceStr);
            }
        }

        // Empties the same list object the adapter holds, so cached bars are loaded into a clean
        // list.
        this.chartView.resetLoadMore();
        if (entities != null && klineAdapter != null) {
            entities.clear();
            klineAdapter.setEntities(entities);
        }
        this.chartView.resetLoadMore();

        // Index selections are stored separately for spot and contract markets.
        mainIndexType = KlineTimeSettings.getMainIndexType(isSpot);
        updateMainIndexDisplay();
        subIndexTypes = KlineTimeSettings.getSubIndexTypes(isSpot);
        updateSubIndexDisplay();
        // Only the L1 interval draws the main chart in line mode; every other interval turns line
        // mode off.
        if (currentTimeType == TimeType.L1) {
            chartView.setMainDrawLine(true);
        } else {
            chartView.setMainDrawLine(false);
        }
        // Fills the chart from cache, then calls requestKlines with lastRequest, which is still
        // null in a new activity, so only cached bars show until bundles arrive.
        loadCachedKlines();
        refreshRows(null);

        // Order row callbacks are built from the adapter set up in initViews, so this must follow
        // it.
        ItemActionListener callbacks = OrderActions.createRowCallbacks(isSpot, this.klineAdapter, this);
        this.chartView.setOrderDrawHandler(callbacks);
    }

    private void initViews() {
        this.activeColor = ColorUtil.getColor(this, ColorRes.selectedText);
        this.inactiveColor = ColorUtil.getColor(this, ColorRes.unselectedText);
        this.titleText = findViewById(ResourceIds.symbolTitle);
        this.lastPriceText = findViewById(ResourceIds.lastPrice);
        this.changeRateText = findViewById(ResourceIds.changeRate);
        this.markPriceText = findViewById(ResourceIds.markPrice);
        this.markInfoIcon = findViewById(ResourceIds.markPriceIcon);
        this.settleText = findViewById(ResourceIds.settleCoin);
        this.highText = findViewById(ResourceIds.highPrice);
        this.turnoverText = findViewById(ResourceIds.turnover);
        this.lowText = findViewById(ResourceIds.lowPrice);
        this.changeIcon = findViewById(ResourceIds.changeIcon);
        this.chartView = findViewById(ResourceIds.klineChart);
        // The chart is told it is in landscape, matching the orientation forced in onCreate.
        this.chartView.setIsLandscapeScreen(true);
        this.mainIndexTabs[0] = findViewById(ResourceIds.mainIndexMa);
        this.mainIndexTabs[1] = findViewById(ResourceIds.mainIndexEma);
        this.mainIndexTabs[2] = findViewById(ResourceIds.mainIndexBoll);
        this.mainIndexTabs[3] = findViewById(ResourceIds.mainIndexMark);
        this.subIndexTabs[0] = findViewById(ResourceIds.firstSubIndex);
        this.subIndexTabs[1] = findViewById(ResourceIds.secondSubIndex);
        this.subIndexTabs[2] = findViewById(ResourceIds.thirdSubIndex);
        this.subIndexTabs[3] = findViewById(ResourceIds.fourthSubIndex);
        this.timeTypeList = findViewById(ResourceIds.timeTypeList);
        // A horizontal strip of time-type chips whose selection goes to onTimeTypeSelected.
        LinearLayoutManager layoutManager = new DravadexLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.timeTypeList.setLayoutManager(layoutManager);
        this.timeTypeAdapter = new TimeTypeAdapter(this);
        this.timeTypeList.setAdapter(this.timeTypeAdapter);
        this.riseColor = ColorUtil.getColor(this, ColorRes.rise);
        this.fallColor = ColorUtil.getColor(this, ColorRes.fall);

        // The custom chart typeface is applied only on API level 26 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.chartView.setTypeface(TypefaceCache.getTypeface(DravadexApplication.getAppContext()));
        }

        // The chart adapter and this field start as the same list object.
        this.entities = new ArrayList<>();
        this.klineAdapter = new KLineAdapter(this.entities);
        this.chartView.setAdapter(this.klineAdapter);
        this.chartView.setDateTimeFormatter(new DateTimeFormatter());
        this.chartView.setGridRows(4);
        this.chartView.setGridColumns(4);
        this.chartView.setDravadexBitmap(DrawableIds.dravadex_logo_k_line);
        this.chartView.setValueFormatter(new ValueFormatter() {
            @Override
            public String getUnit() {
                // A unit is shown only when isSpot is false and the price setting is not the
                // default.
                if (!isSpot && !KlineTimeSettings.isContractPriceDefault()) {
                    return getString(ResourceIds2.valueUnit);
                } else {
                    return "";
                }
            }

            @Override
            public String formatNumber(float value) {
                // pricePrecision is read at each call, so a precision changed by a later bundle
                // applies to axis labels at once.
                return StringUtils.formatTruncatedWithSeparators(value, pricePrecision);
            }
        });

        this.selectPopTexts = new String[7];
        this.selectPopTexts[0] = getString(ResourceIds2.firstSelectPopText);
        this.selectPopTexts[1] = getString(ResourceIds2.secondSelectPopText);
        this.selectPopTexts[2] = getString(ResourceIds2.thirdSelectPopText);
        this.selectPopTexts[3] = getString(ResourceIds2.fourthSelectPopText);
        this.selectPopTexts[4] = getString(ResourceIds2.fifthSelectPopText);
        this.selectPopTexts[5] = getString(ResourceIds2.sixthSelectPopText);
        // The seventh label reuses the sixth text with a percent sign added.
        this.selectPopTexts[6] = getString(ResourceIds2.sixthSelectPopText) + "%";
        this.chartView.setSelectPopText(selectPopTexts);
    }

    /**
     * Finds this symbol's contract in the event payload and shows its mark price using the
     * precision from MarketInfoCache, not the pricePrecision field.
     */
    public void updateMarkPrice(UiEvent event) {
        ContractListItemModel listItemModel = MarketListManager.getInstance().findContract(this.symbol, (List) event.data);
        if (listItemModel == null) {
            return;
        }
        if (this.symbol.equals(listItemModel.symbol)) {
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(this.symbol);
            String markPriceStr = NumberFormatUtils.formatFixed(listItemModel.markPrice, pricePrecision);
            // The caller runs on the main thread, so runOnUiThread sets the text right away.
            runOnUiThread(() -> setMarkPriceText(markPriceStr));
        }
    }

    /**
     * Rebuilds the chart's order rows for the current symbol. A null event, as from initFromIntent
     * or refreshEntities, skips notifyDataChanged.
     */
    public void refreshOrderRows(UiEvent event) {
        List<ChartItem> entities = OrderActions.buildRowsByMode(symbol, isSpot);
        this.klineAdapter.updateItems(entities, false);
        if (event != null) {
            this.klineAdapter.notifyDataChanged();
        }
    }

    public void refreshRows(UiEvent event) {
        refreshOrderRows(event);
    }

    /**
     * Reserves space to the right of the newest bar for the price label: 9 dp per character of the
     * formatted last price, or 80 dp when there is no positive price. For example, "12,345.67" has
     * 9 characters, which gives 81 dp, converted to pixels.
     */
    public final void updateOverScrollRange() {
        double lastPrice = isSpot
                ? MarketListManager.getInstance().getSpotLastPrice(symbol)
                : MarketListManager.getInstance().getContractLastPrice(symbol);
        String priceStr = StringUtils.formatTruncatedWithSeparators(lastPrice, pricePrecision);
        int width = lastPrice <= 0 ? 80 : priceStr.length() * 9;
        chartView.setOverScrollRange(DisplayUtils.dpToPxIn(width, DravadexApplication.getAppContext()));
    }

    /**
     * Colors only the tab at index as active; with -1, every tab is inactive.
     */
    public final void highlightMainIndex(int index) {
        for (int i = 0; i < this.mainIndexTabs.length; i++) {
            if (i == index) {
                this.mainIndexTabs[i].setTextColor(activeColor);
            } else {
                this.mainIndexTabs[i].setTextColor(inactiveColor);
            }
        }
    }

    /**
     * Subscribes the streams for the current price type and time type, and results come back
     * through the EventBus handlers. LastPrice subscribes the main cached series and, for
     * contracts, the mark series used as an overlay. MarkPrice uses only the socket handler, and
     * IndexPrice subscribes the index series plus the mark series.
     */
    public final void subscribeKlines() {
        switch (priceType) {
            case LastPrice:
                KlineCacheManager.getInstance().subscribe(cacheSymbol, currentTimeType);
                if (!isSpot && !markSymbol.isEmpty()) {
                    KlineSocketHandler.getInstance().subscribe(symbol, markSymbol, currentTimeType);
                }
                break;
            case MarkPrice:
                if (!isSpot && !markSymbol.isEmpty()) {
                    // Unsubscribing first replaces the previous mark stream instead of adding a
                    // second one.
                    KlineSocketHandler.getInstance().unsubscribe();
                    KlineSocketHandler.getInstance().subscribe(symbol, markSymbol, currentTimeType);
                }
                break;
            case IndexPrice:
                KlineSubscriber.getInstance().subscribe(symbol, cacheSymbol, currentTimeType);
                if (!isSpot && !symbol.isEmpty()) {
                    KlineSocketHandler.getInstance().subscribe(symbol, markSymbol, currentTimeType);
                }
                break;
        }
    }

    /**
     * The cache key is cacheSymbol followed by the interval in seconds; if getIntervalSeconds
     * returns 300, symbol "X" gives "X300". Cached bars are appended to entities, which callers
     * empty beforehand.
     */
    public final void loadCachedKlines() {
        String cacheKey = cacheSymbol + TimeConfig.getInstance().getIntervalSeconds(currentTimeType);
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(cacheKey, isSpot);
        if (cachedEntities != null && !cachedEntities.isEmpty()) {
            this.entities.addAll(cachedEntities);
        }
        klineAdapter.setEntities(entities);
        if (!scrollLocked) {
            chartView.scrollToEnd();
        }
        chartView.finishLoadMore();
        chartView.hideLoading();
        // Asks for older history before the first bar; it returns at once if lastRequest is null.
        requestKlines(lastRequest);
    }

    /**
     * Reads the stored contract price type, stores it in priceType and returns the matching series
     * symbol; an unmatched type falls back to the plain symbol.
     */
    public final String resolveCacheSymbol() {
        priceType = OrderPriceTypes.priceTypeAt(KlineTimeSettings.getContractPriceType());
        switch (priceType) {
            case LastPrice:
                return symbol;
            case MarkPrice:
                return markSymbol;
            case IndexPrice:
                return SymbolUtils.toIndexSymbol(symbol);
            default:
                return symbol;
        }
    }

    /**
     * Patches the tail of the main series from a partial bundle. It starts from the cached series
     * under the request label and falls back to a full request when there is none. Incoming bars
     * at or after the cached last bar are kept, and indicators for them are computed over a window
     * of up to visibleCount preceding bars. Example: 100 cached bars ending at t=1000 and incoming
     * bars at t=1000 and t=1300 keep both, drop the cached last bar, and use bars 72 to 98 as
     * context, so leadingOffset is 27.
     */
    public final void applyIncrementalKlines(KLineGroup bundle) {
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(bundle.period.label, isSpot);
        if (cachedEntities == null || cachedEntities.isEmpty()) {
            requestKlines(bundle.period);
            return;
        }

        List<KLineEntity> workingEntities = new ArrayList<>(cachedEntities);
        List<KLineEntity> incomingEntities = bundle.entities;

        int lastIndex = workingEntities.size() - 1;
        KLineEntity currentLast = workingEntities.get(lastIndex);
        List<KLineEntity> newerEntities = new ArrayList<>();

        for (int i = 0; i < incomingEntities.size(); i++) {
            KLineEntity incoming = incomingEntities.get(i);
            if (currentLast.originDate == incoming.originDate) {
                newerEntities.add(incoming);
                // The cached last bar is removed so the updated copy for the same period takes its
                // place.
                workingEntities.remove(lastIndex);
            } else if (incoming.originDate > currentLast.originDate) {
                newerEntities.add(incoming);
            }
        }

        if (newerEntities.isEmpty()) {
            return;
        }

        // currentLast still refers to the old last bar, so its mark price carries into the
        // recomputed bars.
        float lastMarkPrice = currentLast.markPrice;
        List<KLineEntity> recalculationWindow;
        if (workingEntities.size() <= visibleCount) {
            // With visibleCount or fewer bars, all of them serve as context.
            recalculationWindow = new ArrayList<>(workingEntities.size() + newerEntities.size());
            recalculationWindow.addAll(workingEntities);
        } else {
            int leadingIndex = workingEntities.size() - visibleCount;
            recalculationWindow = new ArrayList<>(workingEntities.subList(leadingIndex, workingEntities.size()));
        }

        // leadingOffset counts the context bars, telling buildVisibleEntities where the new bars
        // begin.
        int leadingOffset = recalculationWindow.size();
        recalculationWindow.addAll(newerEntities);
        List<KLineEntity> calculated = KLineIndicators.buildVisibleEntities(recalculationWindow, leadingOffset, lastMarkPrice);

        if (!bundle.period.isSpot && !TextUtils.isEmpty(markSymbol)) {
            List<KLineEntity> markEntities = KlineSocketHandler.getInstance().getKlines(markSymbol, currentTimeType);
            if (markEntities != null && !markEntities.isEmpty()) {
                KlineUtils.applyMarkPrices(markEntities, calculated);
            }
        }

        // If nothing is displayed, for example right after a time-type switch, neither the chart
        // nor the cache changes, and the next full bundle fills them.
        if (entities.isEmpty()) {
            return;
        }
        int lastIdx = entities.size() - 1;
        KLineEntity lastEntity = entities.get(lastIdx);

        // calculated also holds the context bars; they are skipped because their dates fall before
        // the displayed last bar, and only the same-date bar or newer bars change the list.
        for (int i = 0; i < calculated.size(); i++) {
            KLineEntity entity = calculated.get(i);
            if (lastEntity.originDate == entity.originDate) {
                entities.set(lastIdx, entity);
            } else if (entity.originDate > lastEntity.originDate) {
                entities.add(entity);
            }
        }

        klineAdapter.setEntities(entities);
        // The displayed list is cached under the request label, so the next patch starts from it.
        KlineCacheManager.getInstance().putKlines(bundle.period.label, isSpot, entities);
    }

    /**
     * Handles a selected (full) bundle. It merges with the cache, applies the request's last price
     * to the newest bar, recomputes every indicator, and then overlays mark prices. Mark prices
     * apply only when isSpot is false and markSymbol is set.
     */
    public final void replaceKlines(KLineGroup bundle) {
        List<KLineEntity> incomingEntities = bundle.entities;
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(bundle.period.label, isSpot);
        // The next line reads the last merged bar; onKLineDataChange passes only non-empty bundles
        // here.
        List<KLineEntity> mergedEntities = KlineUtils.mergeHistory(incomingEntities, cachedEntities, bundle.period);
        int lastIdx = mergedEntities.size() - 1;
        KLineEntity lastEntity = mergedEntities.get(lastIdx);
        mergedEntities.set(lastIdx, KlineUtils.applyLastPrice(lastEntity, bundle.period));
        KLineIndicators.calculateAll(mergedEntities);
        if (!bundle.period.isSpot && !TextUtils.isEmpty(markSymbol)) {
            List<KLineEntity> markEntities = KlineSocketHandler.getInstance().getKlines(markSymbol, currentTimeType);
            if (markEntities != null && !markEntities.isEmpty()) {
                KlineUtils.applyMarkPrices(markEntities, mergedEntities);
            }
        }
        // A new list object is assigned, so the adapter is given it right away.
        entities = new ArrayList<>();
        entities.addAll(mergedEntities);
        klineAdapter.setEntities(entities);
        if (!scrollLocked) {
            chartView.scrollToEnd();
        }
        chartView.finishLoadMore();
        KlineCacheManager.getInstance().putKlines(bundle.period.label, isSpot, entities);
        // After a full reload, asks for older history before the first merged bar.
        requestKlines(bundle.period);
    }

    /**
     * Maps mainIndexType -1 to 3 to a draw status; any other value changes the highlight but
     * leaves the draw type as it was.
     */
    public final void updateMainIndexDisplay() {
        highlightMainIndex(this.mainIndexType);
        if (this.mainIndexType == -1) {
            this.chartView.changeMainDrawType(Status.NONE);
            return;
        }
        if (this.mainIndexType == 0) {
            this.chartView.changeMainDrawType(Status.MA);
            return;
        }
        if (this.mainIndexType == 1) {
            this.chartView.changeMainDrawType(Status.EMA);
            return;
        }
        if (this.mainIndexType == 2) {
            this.chartView.changeMainDrawType(Status.BOLL);
            return;
        }
        if (this.mainIndexType == 3) {
            this.chartView.changeMainDrawType(Status.MARK);
        }
    }

    public final void updateSubIndexDisplay() {
        for (int i = 0; i < this.subIndexTabs.length; i++) {
            if (subIndexTypes.contains(i)) {
                this.subIndexTabs[i].setTextColor(activeColor);
            } else {
                this.subIndexTabs[i].setTextColor(inactiveColor);
            }
        }
        // The chart receives the list itself, so later toggles change the same list and then call
        // this again.
        chartView.setShowChildList(subIndexTypes);
    }

    public final void setMarkPriceText(String priceStr) {
        this.markPriceText.setText(priceStr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.setContentView(ResourceIdsB.fullKLineLayout);
        this.initViews();
        this.bindListeners();
        this.initFromIntent();
        // Registers for bundles and UI events only after the views and state exist; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Accepts only bundles for this exact symbol and the interval on screen. An empty selected
     * bundle means the history has ended, and an empty partial bundle is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKLineDataChange(KLineGroup bundle) {
        if (!bundle.period.symbol.equals(symbol)) {
            return;
        }

        if (currentTimeType != bundle.period.baseTimeType) {
            return;
        }

        if (bundle.entities == null || bundle.entities.isEmpty()) {
            if (bundle.selected) {
                chartView.loadMoreEnd();
            }
            return;
        }

        // Stored for later load-more calls; price labels then use the bundle's precision.
        lastRequest = bundle.period;
        pricePrecision = lastRequest.precision;

        // A selected bundle is a full series and replaces the chart; anything else patches the
        // tail.
        if (bundle.selected) {
            replaceKlines(bundle);
            return;
        }

        applyIncrementalKlines(bundle);
    }

    /**
     * Runs only when isSpot is false. In MarkPrice mode, or in IndexPrice mode with an index
     * symbol, this bundle drives the main series. Otherwise it only overlays mark prices, and only
     * when its symbol equals markSymbol ignoring case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPriceKLineDataChange(KLineBundle bundle) {
        if (isSpot) {
            return;
        }
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        if (currentTimeType != bundle.period.baseTimeType) {
            return;
        }

        if (bundle.entities == null || bundle.entities.isEmpty()) {
            return;
        }

        // This is a substring test, so derived symbols that contain the base symbol pass this
        // filter.
        if (!bundle.period.symbol.contains(symbol)) {
            return;
        }

        if (priceType == OrderPriceType.MarkPrice
                || (priceType == OrderPriceType.IndexPrice && SymbolUtils.isIndexSymbol(bundle.period.symbol))) {
            handleIndexPriceUpdate(bundle);
            return;
        }

        // In LastPrice mode, or IndexPrice mode with a non-index bundle, only the mark series for
        // this contract is used, and only as an overlay.
        if (!markSymbol.equalsIgnoreCase(bundle.period.symbol)) {
            return;
        }

        // This local shadows the field; this.entities below is the displayed list.
        List<KLineEntity> entities = bundle.entities;
        List<KLineEntity> cachedEntities = KlineSocketHandler.getInstance().getKlines(bundle.period.label);

        // A full mark series is merged with the socket handler's cache, laid over the displayed
        // bars and stored back.
        if (bundle.selected) {
            entities = KlineUtils.mergeHistoryWithGap(entities, cachedEntities, bundle.period);

            if (this.entities != null && this.entities.size() > 0) {
                KlineUtils.applyMarkPrices(entities, this.entities);
                refreshEntities(this.entities);
            }
            KlineSocketHandler.getInstance().putKlines(bundle.period.label, entities);
            return;
        }

        if (cachedEntities == null || cachedEntities.isEmpty()) {
            return;
        }

        int lastIdx = cachedEntities.size() - 1;
        KLineEntity lastEntity = cachedEntities.get(lastIdx);

        // A bar with the same date as the cached last bar updates only its Close in place, and
        // later bars are appended; the list returned by getKlines is changed and then stored
        // again.
        for (int i = 0; i < entities.size(); i++) {
            KLineEntity entity = entities.get(i);
            if (lastEntity.originDate == entity.originDate) {
                cachedEntities.get(lastIdx).Close = entity.Close;
            } else if (entity.originDate > lastEntity.originDate) {
                cachedEntities.add(entity);
            }
        }

        if (this.entities != null && !this.entities.isEmpty()) {
            // The overlay uses the incoming bundle's bars, not the merged cache.
            KlineUtils.applyMarkPrices(entities, this.entities);

            refreshEntities(this.entities);
        }

        KlineSocketHandler.getInstance().putKlines(bundle.period.label, cachedEntities);
    }

    /**
     * Handles 24h ticker, position and order events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWSMessageEvent(UiEvent event) {
        if (event.name.equals("_ui_event_perp_24h_") || event.name.equals("_ui_event_spot_24h_")) {
            ProductItemModel itemModel = isSpot ? MarketListManager.getInstance().getSpotItem(symbol) : MarketListManager.getInstance().getContractItem(symbol);
            if (itemModel == null) {
                return;
            }
            // Last price text changes here only in LastPrice mode; in other modes
            // handleIndexPriceUpdate writes it.
            if (priceType == OrderPriceType.LastPrice) {
                this.lastPriceText.setText(itemModel.priceStr);
                // The new price is given to the tracker before its color is read.
                PriceTrendTracker.updateTrend(itemModel.price);
                this.lastPriceText.setTextColor(PriceTrendTracker.getTrendColor(this));
            }
            this.changeRateText.setText(itemModel.getChangeRateStr());
            if (itemModel.isRise) {
                this.changeRateText.setTextColor(this.riseColor);
                this.changeIcon.setImageResource(ResourceIdsA.riseArrow);
            } else {
                this.changeRateText.setTextColor(this.fallColor);
                this.changeIcon.setImageResource(ResourceIdsA.fallArrow);
            }
            this.turnoverText.setText(itemModel.turnoverStr);
            this.highText.setText(itemModel.highStr);
            this.lowText.setText(itemModel.lowStr);
            // Only the perpetual 24h event also refreshes the mark price.
            if ("_ui_event_perp_24h_".equals(event.name)) {
                updateMarkPrice(event);
            }
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_position_")) {
            refreshRows(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_order_")) {
            refreshOrderRows(event);
        }
    }

    public final void onBackClick(View v) {
        this.finish();
    }

    /**
     * Clicking the active tab sets -1 and turns the main indicator off; the choice is saved per
     * market type.
     */
    public final void onMainIndexClick(int index, View v) {
        chartView.hideSelection();
        if (this.mainIndexType == index) {
            this.mainIndexType = -1;
        } else {
            this.mainIndexType = index;
        }
        updateMainIndexDisplay();
        KlineTimeSettings.setMainIndexType(isSpot, mainIndexType);
    }

    public final void onSubIndexClick(int index, View v) {
        chartView.hideSelection();
        if (subIndexTypes.contains(index)) {
            // Boxing the index removes it by value; remove(index) on a List<Integer> would remove
            // by position instead.
            subIndexTypes.remove(Integer.valueOf(index));
        } else {
            subIndexTypes.add(index);
        }
        updateSubIndexDisplay();
        KlineTimeSettings.setSubIndexTypes(isSpot, subIndexTypes);
    }

    /**
     * Uses the oldest bar's originDate as the cursor for the next older page.
     */
    public final void loadMoreKlines() {
        if (lastRequest == null || entities.size() <= 0) {
            return;
        }
        KlineLoadMoreLoader.getInstance().loadMore(lastRequest, loadMoreCallback, entities.get(0).originDate);
    }

    /**
     * Clears the chart, shows loading and subscribes for the new interval; bundles for the old
     * interval are then dropped by the time-type checks in the handlers.
     */
    public final void onTimeTypeSelected(TimeType type) {
        if (type == currentTimeType) {
            return;
        }
        currentTimeType = type;
        KlineTimeSettings.setTimeType(isSpot, type);

        if (currentTimeType == TimeType.L1) {
            chartView.setMainDrawLine(true);
        } else {
            chartView.setMainDrawLine(false);
        }
        if (entities != null && klineAdapter != null) {
            entities.clear();
            klineAdapter.setEntities(entities);
        }
        chartView.resetLoadMore();
        chartView.showLoading();
        subscribeKlines();
    }

    /**
     * With no bars, the cursor is the current time in seconds, for example 1700000000500 ms gives
     * 1700000000, matching the seconds used in originDate elsewhere.
     */
    public final void requestKlines(KlineRequest request) {
        if (request == null) {
            return;
        }

        long originDate;
        if (entities.isEmpty()) {
            originDate = System.currentTimeMillis() / 1000;
        } else {
            originDate = entities.get(0).originDate;
        }
        KlineLoadMoreLoader.getInstance().loadMore(request, loadMoreCallback, originDate);
    }

    /**
     * Same tail patch as applyIncrementalKlines, but for a mark or index series driving the main
     * chart. Without a cache it re-requests lastRequest, and it ends with refreshEntities so order
     * rows are rebuilt as well.
     */
    public final void applyMarkPriceIncremental(KLineBundle bundle) {
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(bundle.period.label, isSpot);
        if (cachedEntities == null || cachedEntities.isEmpty()) {
            requestKlines(lastRequest);
            return;
        }

        List<KLineEntity> workingEntities = new ArrayList<>(cachedEntities);
        List<KLineEntity> incomingEntities = bundle.entities;

        int lastIndex = workingEntities.size() - 1;
        KLineEntity currentLast = workingEntities.get(lastIndex);
        List<KLineEntity> newerEntities = new ArrayList<>();

        for (int i = 0; i < incomingEntities.size(); i++) {
            KLineEntity incoming = incomingEntities.get(i);
            if (currentLast.originDate == incoming.originDate) {
                newerEntities.add(incoming);
                workingEntities.remove(lastIndex);
            } else if (incoming.originDate > currentLast.originDate) {
                newerEntities.add(incoming);
            }
        }

        if (newerEntities.isEmpty()) {
            return;
        }

        float lastMarkPrice = currentLast.markPrice;
        List<KLineEntity> recalculationWindow;
        if (workingEntities.size() <= visibleCount) {
            recalculationWindow = new ArrayList<>(workingEntities.size() + newerEntities.size());
            recalculationWindow.addAll(workingEntities);
        } else {
            int leadingIndex = workingEntities.size() - visibleCount;
            recalculationWindow = new ArrayList<>(workingEntities.subList(leadingIndex, workingEntities.size()));
        }

        int leadingOffset = recalculationWindow.size();
        recalculationWindow.addAll(newerEntities);
        List<KLineEntity> calculated = KLineIndicators.buildVisibleEntities(recalculationWindow, leadingOffset, lastMarkPrice);

        if (!bundle.period.isSpot) {
            // The mark overlay is skipped when this bundle is already the mark series.
            if (!TextUtils.isEmpty(markSymbol) && !markSymbol.equals(bundle.period.symbol)) {
                List<KLineEntity> markEntities = KlineSocketHandler.getInstance().getKlines(markSymbol, currentTimeType);
                if (markEntities != null && !markEntities.isEmpty()) {
                    KlineUtils.applyMarkPrices(markEntities, calculated);
                }
            }
        }
        if (entities.isEmpty()) {
            return;
        }

        int lastIdx = entities.size() - 1;
        KLineEntity lastEntity = entities.get(lastIdx);

        for (int i = 0; i < calculated.size(); i++) {
            KLineEntity entity = calculated.get(i);
            if (lastEntity.originDate == entity.originDate) {
                entities.set(lastIdx, entity);
            } else if (entity.originDate > lastEntity.originDate) {
                entities.add(entity);
            }
        }

        refreshEntities(this.entities);

        KlineCacheManager.getInstance().putKlines(bundle.period.label, isSpot, entities);
    }

    /**
     * Full reload for a mark or index main series, as in replaceKlines. Its caller is reached only
     * for non-spot symbols, and it ends by requesting history with lastRequest, which
     * handleIndexPriceUpdate has just set to this bundle's request.
     */
    public final void replaceMarkPriceKlines(KLineBundle bundle) {
        List<KLineEntity> incomingEntities = bundle.entities;
        List<KLineEntity> cachedEntities = KlineCacheManager.getInstance().getKlines(bundle.period.label, isSpot);
        List<KLineEntity> mergedEntities = KlineUtils.mergeHistory(incomingEntities, cachedEntities, bundle.period);
        int lastIdx = mergedEntities.size() - 1;
        KLineEntity lastEntity = mergedEntities.get(lastIdx);
        mergedEntities.set(lastIdx, KlineUtils.applyLastPrice(lastEntity, bundle.period));
        KLineIndicators.calculateAll(mergedEntities);
        if (!TextUtils.isEmpty(markSymbol) && !markSymbol.equals(bundle.period.symbol)) {
            List<KLineEntity> markEntities = KlineSocketHandler.getInstance().getKlines(markSymbol, currentTimeType);
            if (markEntities != null && !markEntities.isEmpty()) {
                KlineUtils.applyMarkPrices(markEntities, mergedEntities);
            }
        }
        entities = new ArrayList<>();
        entities.addAll(mergedEntities);
        refreshEntities(entities);

        if (!scrollLocked) {
            chartView.scrollToEnd();
        }
        chartView.finishLoadMore();

        KlineCacheManager.getInstance().putKlines(bundle.period.label, isSpot, entities);
        requestKlines(lastRequest);
    }

    public final void handleIndexPriceUpdate(KLineBundle bundle) {
        // Only symbols starting with "." are handled here; other bundles are ignored.
        if (!bundle.period.symbol.startsWith(".")) {
            return;
        }

        // In either mark or index mode, the bundle's request becomes lastRequest and its precision
        // is used for labels.
        if (priceType == OrderPriceType.MarkPrice) {
            lastRequest = bundle.period;
            pricePrecision = lastRequest.precision;
        } else if (priceType == OrderPriceType.IndexPrice) {
            lastRequest = bundle.period;
            pricePrecision = lastRequest.precision;
        }

        if (bundle.selected) {
            replaceMarkPriceKlines(bundle);
            return;
        }

        applyMarkPriceIncremental(bundle);

        // After a patch, the header shows the newest incoming close; the caller has already
        // rejected empty bundles.
        List<KLineEntity> incomingEntities = bundle.entities;
        double latestIndexPrice = incomingEntities.get(incomingEntities.size() - 1).getClosePrice();
        String indexPriceStr = StringUtils.formatTruncatedWithSeparators(latestIndexPrice, pricePrecision);
        this.lastPriceText.setText(indexPriceStr);
    }

    /**
     * Rebuilds order rows and then hands the adapter the bar list.
     */
    public final void refreshEntities(List<KLineEntity> entities) {
        refreshOrderRows(null);
        klineAdapter.setEntities(entities);
    }


    /**
     * Prepends a page of older bars in one of three ways. With no bars, the page becomes the whole
     * series. With visibleCount or fewer bars, everything is recomputed. Otherwise indicators are
     * recomputed only over the page plus the first visibleCount current bars, and the rest keep
     * their values. Example: 100 current bars and a 50-bar page compute 77 bars, then append the
     * other 73, giving 150.
     */
    public final void prependHistory(List<KLineEntity> entities, KlineRequest request) {
        if (this.entities.isEmpty()) {
            this.entities.addAll(entities);
            KLineIndicators.calculateAll(this.entities);
            klineAdapter.setEntities(this.entities);
            // The series is cached under the request label, as the other paths do.
            KlineCacheManager.getInstance().putKlines(request.label, isSpot, this.entities);
            return;
        }

        if (this.entities.size() <= visibleCount) {
            this.entities.addAll(0, entities);
            KLineIndicators.calculateAll(this.entities);
        } else {
            List<KLineEntity> mergedEntities = new ArrayList<>(this.entities.size() + entities.size());
            mergedEntities.addAll(entities);

            List<KLineEntity> copyOfCurrent = new ArrayList<>(this.entities.subList(0, visibleCount));
            mergedEntities.addAll(copyOfCurrent);
            KLineIndicators.calculateAll(mergedEntities);

            // 创建新列表并替换原列表的内容
            List<KLineEntity> oldEntities = this.entities;  // 保存旧的引用
            // Bars after the first visibleCount are kept as they are, and the recomputed block is
            // placed in front of them.
            this.entities = new ArrayList<>(oldEntities.subList(visibleCount, oldEntities.size()));
            this.entities.addAll(0, mergedEntities);
        }

        // 通知适配器数据更新
        chartView.finishLoadMore();
        // this.entities may be a new list object here, so the adapter must be given it again.
        klineAdapter.setEntities(this.entities);

        // 更新缓存
        KlineCacheManager.getInstance().putKlines(request.label, isSpot, this.entities);
    }

}
