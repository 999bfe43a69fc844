/*
 * Drives a candlestick chart with a side indicator panel for one symbol, in spot or contract mode,
 * feeding it from cached candles, live EventBus events and paged history. Events for the shown
 * symbol and period either replace the whole series, merged with cache and fully recalculated, or
 * add to it, recalculating indicators only over a trailing window of visibleCount candles. Older
 * history is fetched from the oldest shown candle and prepended, and each path writes the result
 * back to the cache manager. klineEntities, klineParam, timeType, priceType and chartKey are
 * shared by all paths. initViews must run before bindListeners and setSymbol, which dereference
 * the views it creates.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.dravadex.pro.DravadexApplication;
import com.dravadex.pro.bean.market.KLineLoadMoreCbEntity;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.view.kline.KLineChartView;
import com.dravadex.view.kline.KLineEntity;

import resources.DrawableIds;
import app.resources.ResourceIds;
import resources.StringIds;

import app.kline.KlineCacheManager;
import app.kline.KlineLoadMoreLoader;
import app.kline.KlineSocketHandler;
import app.kline.KlineSubscriber;

import symbol.SymbolUtils;

import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;

import app.kline2.KLineAdapter;
import app.kline2.KLineIndicators;
import app.kline2.ChartItem;

import app.time.DateTimeFormatter;

import widget.ItemActionListener;
import widget.ValueFormatter;

import app.callback.RequestCallback;

import app.market.MarketListManager;

import app.util.StringUtils;
import app.util.DisplayUtils;

import app.kline3.BaseItemView;
import app.kline3.IndicatorPanel;
import app.kline3.OrderActions;

import bean.KLineBundle;
import bean.KLineGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.TypefaceCache;

import app.position.KLineChartSheet;

import settings.KlineTimeSettings;
import settings.TradeSymbolSettings;

import app.config.cache.MarketInfoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: k线图+侧边指标组合页面
 */
public class KLineModule extends BaseItemView {

    /**
     * k线视图
     */
    public KLineChartView  chartView;
    /**
     * Period selector bar created in initViews; setSymbol installs its listener, and several
     * methods check it for null before use.
     */
    public KLineTimeBar    timeSwitcher;
    /**
     * Side indicator panel created in initViews; setSymbol and onVisibilityChanged push the
     * symbol, period and spot flag into it.
     */
    public IndicatorPanel  indicatorPanel;
    /**
     * K线适配器
     */
    public KLineAdapter    chartAdapter;
    /**
     * K线数据
     */
    public List<KLineEntity> klineEntities;
    /**
     * k线请求参数
     */
    public KlineRequest    klineParam;
    /**
     * Copied from the constructor's isSpot flag; it chooses spot or contract cache entries, time
     * settings and last-price lookups, and when true onMarkPriceKLineDataChange ignores every
     * event.
     */
    public boolean         isInverse      = false;
    public String          symbol;
    /**
     * The default is replaced from stored settings in initViews and setSymbol; candle events whose
     * baseTimeType differs from this value are dropped.
     */
    public TimeType        timeType                  = TimeType.H1;
    /**
     * Selects which key getChartKey returns and which subscriptions reloadData opens.
     */
    public OrderPriceType  priceType = OrderPriceType.LastPrice;
    /**
     * Key derived by getChartKey; refreshOnVisible compares it with a freshly derived key to
     * decide whether data must be reloaded.
     */
    public String  chartKey;

    /**
     * Size of the trailing window used as warm-up when indicators are recalculated for incremental
     * updates and prepends.
     */
    public final int visibleCount = 27;
    /**
     * Decimal places used by the axis formatter and the over-scroll text; replaced by the
     * precision of each accepted event's period.
     */
    public int precision    = 2;

    /**
     * Seven popup labels, refilled in initViews and handed to the chart.
     */
    public String[]      popTexts       = new String[7];
    /**
     * Stays empty unless setSymbol runs in contract mode; an empty value turns off every
     * mark-price merge.
     */
    public String markPriceSymbol = "";
    /**
     * Created in bindListeners, so history requests made before that pass a null callback to the
     * loader.
     */
    public RequestCallback<KLineLoadMoreCbEntity> loadMoreCallback;

    /**
     * 是否选中刷新,不改变D线位置
     */
    public boolean  keepScroll = false;
    /**
     * Held by appendRealtimeKLine and replaceLatestKLine while they rebuild klineEntities.
     */
    public final Object lock         = new Object();

    /**
     * Registers for events at once, then re-registers whenever the root view attaches and
     * unregisters when it detaches, so events arrive only while the view is attached.
     */
    public KLineModule(Context context, View rootView, boolean isSpot) {
        super(context, rootView, isSpot);
        this.isInverse = isSpot;
        EventBus.getDefault().register(this);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The constructor has already registered, so this check avoids a second
                // registration on the first attach.
                if (!EventBus.getDefault().isRegistered(KLineModule.this)) {
                    EventBus.getDefault().register(KLineModule.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(KLineModule.this);
            }
        });
    }

    /**
     * load more
     */
    public final void loadMoreIfNeeded() {
        // klineParam is only set once a candle event has been accepted, so no history can be
        // requested before that.
        if (klineParam == null) return;
        // Paging only continues from candles already shown; an empty list requests nothing here.
        if (klineEntities.size() > 0) {
            requestHistory();
            PointReporter.getInstance().trackPageView("kline_loadmore_" + klineParam.label);
        }
    }

    /**
     * 加载更多历史数据
     */
    public final void requestHistory() {
        // The list is ordered oldest first, so index 0 holds the oldest timestamp and history is
        // requested from there backwards; an empty list sends 0.
        long endTime = klineEntities.isEmpty() ? 0 : klineEntities.get(0).originDate;
        KlineLoadMoreLoader.getInstance().loadMore(klineParam, loadMoreCallback, endTime);
    }

    /**
     * 局部更新kline
     */
    public final void onPartialKLineUpdate(KLineBundle entity) {
        // 从缓存管理器获取完整的 K线（含时间戳）
        List<KLineEntity> cached = KlineCacheManager.getInstance()
                .getKlines(entity.period.label, isInverse);

        // Without cached candles there is no base to merge into, so history is requested and the
        // update is dropped.
        if (cached == null || cached.isEmpty()) {
            requestHistory();
            return;
        }

        // Working copy, so removals below do not touch the cached list.
        List<KLineEntity> source = new ArrayList<>(cached);
        List<KLineEntity> incoming = entity.entities;
        int lastIdx = source.size() - 1;
        KLineEntity lastKlines = source.get(lastIdx);

        List<KLineEntity> matched = new ArrayList<>();
        int len = incoming.size();

        // An incoming candle with the same timestamp as the last cached one replaces it, a later
        // one is appended, and an older one is ignored. Example: cached last at 1000, incoming
        // 900, 1000, 1060 gives matched 1000 and 1060, and the cached 1000 candle is removed from
        // source.
        for (int i = 0; i < len; i++) {
            KLineEntity kline = incoming.get(i);
            if (lastKlines.originDate == kline.originDate) {
                // 同一时间戳: 替换最后一根 K线
                matched.add(kline);
                // After the first removal source.size() equals lastIdx, so a second same-timestamp
                // candle cannot remove the new last element.
                if (source.size() > lastIdx) {
                    source.remove(lastIdx);
                }
            } else if (kline.originDate > lastKlines.originDate) {
                // 新周期: 追加
                matched.add(kline);
            }
        }

        // Nothing new or updated, so the chart is left as it is.
        if (matched.isEmpty()) {
            return;
        }

        /* 构建展示数据 */
        float startPrice = lastKlines.markPrice;
        List<KLineEntity> visible;

        // Keep at most visibleCount trailing candles as warm-up for the indicators; with 100
        // cached candles the window is indices 73 to 99, followed by the matched ones.
        if (source.size() <= visibleCount) {
            visible = new ArrayList<>(source.size() + matched.size());
            visible.addAll(source);
        } else {
            visible = new ArrayList<>(source.subList(source.size() - visibleCount, source.size()));
        }

        // startIdx marks where the new candles begin; buildVisibleEntities gets it along with the
        // mark price of the previous last cached candle.
        int startIdx = visible.size();
        visible.addAll(matched);
        List<KLineEntity> result = KLineIndicators.buildVisibleEntities(visible, startIdx, startPrice);

        // 标记价格合并
        if (!entity.period.isSpot
                && !TextUtils.isEmpty(markPriceSymbol)
                && !markPriceSymbol.equals(entity.period.symbol)) {
            // Only for non-spot periods with a separate mark symbol, and only once mark candles
            // for the current period exist.
            List<KLineEntity> markSrc = KlineSocketHandler.getInstance().getKlines(markPriceSymbol, timeType);
            if (markSrc != null && !markSrc.isEmpty()) {
                KlineUtils.applyMarkPrices(markSrc, result);
            }
        }

        // 合并到当前显示列表
        if (!klineEntities.isEmpty()) {
            // Merged against the last displayed candle with the same timestamp rule, so warm-up
            // candles older than it are skipped; when nothing is displayed the result is neither
            // shown nor cached.
            int displayLastIdx = klineEntities.size() - 1;
            KLineEntity displayLast = klineEntities.get(displayLastIdx);
            int resultLen = result.size();

            for (int i = 0; i < resultLen; i++) {
                KLineEntity kline = result.get(i);
                if (displayLast.originDate == kline.originDate) {
                    klineEntities.set(displayLastIdx, kline);
                } else if (kline.originDate > displayLast.originDate) {
                    klineEntities.add(kline);
                }
            }
            chartAdapter.setEntities(klineEntities);

            // 持久化: 写回最新组装数据到缓存管理器
            KlineCacheManager.getInstance()
                    .putKlines(entity.period.label, isInverse, klineEntities);
        }
    }

    /**
     * 全量更新
     */
    public final void replaceKLineData(KLineBundle kline) {
        // Full update: the event's candles are merged with the cached series for the same period
        // label.
        List<KLineEntity> cached = KlineCacheManager.getInstance()
                .getKlines(kline.period.label, isInverse);
        List<KLineEntity> merged = KlineUtils.mergeHistory(
                kline.entities, cached, kline.period);
        // The newest candle is rewritten by applyLastPrice before indicators are calculated.
        merged.set(merged.size() - 1, KlineUtils.applyLastPrice(merged.get(merged.size() - 1), kline.period));

        // Indicators are recalculated over the whole merged series, unlike the windowed partial
        // path.
        KLineIndicators.calculateAll(merged);

        // 标记价格合并
        if (!TextUtils.isEmpty(markPriceSymbol) && !markPriceSymbol.equals(kline.period.symbol)) {
            List<KLineEntity> markSrc = KlineSocketHandler.getInstance().getKlines(markPriceSymbol, timeType);
            if (markSrc != null && !markSrc.isEmpty()) {
                KlineUtils.applyMarkPrices(markSrc, merged);
            }
        }

        // A new list replaces the field, and refreshChart hands it to the adapter.
        this.klineEntities = new ArrayList<>();
        klineEntities.addAll(merged);
        refreshChart(klineEntities);
        // keepScroll keeps the user's position instead of jumping to the newest candle.
        if (!keepScroll) {
            chartView.scrollToEnd();
        }
        chartView.finishLoadMore();
        KlineCacheManager.getInstance().putKlines(kline.period.label, spot, klineEntities);
        // After a full replace, older history is requested from the oldest candle now shown.
        requestHistory();
    }

    /**
     * 处理标记价格 K线更新
     */
    public final void handleMarkPriceUpdate(KLineBundle entity) {
        // Only symbols beginning with "." are handled here; all others return at once.
        if(!entity.period.symbol.startsWith(".")) return;
        // In mark or index mode the event's period becomes the request parameters, so history
        // paging follows these candles.
        if(priceType == OrderPriceType.MarkPrice || priceType == OrderPriceType.IndexPrice){
            this.klineParam = entity.period;
            this.precision = entity.period.precision;
        }

        // Selected events replace the whole series; the rest are merged incrementally.
        if (entity.selected) {
            replaceKLineData(entity);
        } else {
            onPartialKLineUpdate(entity);
        }
    }

    /**
     * Rebuilds the indicator rows without notifying, then sets the candles on the adapter.
     */
    public final void refreshChart(List<KLineEntity> entities) {
        reloadIndicators(false);
        chartAdapter.setEntities(entities);
    }



    /**
     * Only the indicator panel reacts, recomputing the chart width when it exists.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (indicatorPanel != null) {
            indicatorPanel.resetChartWidth();
        }
    }

    /** 将新历史数据前插到已有列表头部 */
    public final void prependKLineData(List<KLineEntity> newData, KlineRequest klineParam) {
        // With nothing shown, the page becomes the whole series and indicators are calculated over
        // all of it.
        if (klineEntities.isEmpty()) {
            klineEntities.addAll(newData);
            KLineIndicators.calculateAll(klineEntities);
            chartAdapter.setEntities(klineEntities);
            KlineCacheManager.getInstance().putKlines(klineParam.label, isInverse, klineEntities);
            return;
        }
        // Small series: the page is prepended and everything is recalculated.
        if (klineEntities.size() <= visibleCount) {
            klineEntities.addAll(0, newData);
            KLineIndicators.calculateAll(klineEntities);
        } else {
            // 合并新数据和可见数据后一起计算指标
            List<KLineEntity> merged = new ArrayList<>(klineEntities.size() + newData.size());
            // 确保新数据不包含未来数据
            newData = trimToTime(newData, klineEntities.get(0).originDate);
            // The page plus the first visibleCount old candles are recalculated together, so those
            // old candles now see the older history as warm-up.
            merged.addAll(newData);
            merged.addAll(new ArrayList<>(klineEntities.subList(0, visibleCount)));
            KLineIndicators.calculateAll(merged);
            // 更新列表
            klineEntities = new ArrayList<>(klineEntities.subList(visibleCount, klineEntities.size()));
            klineEntities.addAll(0, merged);
        }

        chartView.finishLoadMore();
        chartAdapter.setEntities(klineEntities);
        // Cached under the label of the response's request parameters, which shadow the field of
        // the same name.
        KlineCacheManager.getInstance().putKlines(klineParam.label, isInverse, klineEntities);
    }

    /**
     * Rows are rebuilt from the symbol and spot mode and passed with false; init true also forces
     * notifyDataChanged.
     */
    public void reloadIndicators(boolean init) {
        List<ChartItem> items = OrderActions.buildRowsByMode(symbol, isInverse);
        chartAdapter.updateItems(items, false);
        if (init) {
            chartAdapter.notifyDataChanged();
        }
    }

    /**
     * Delegates unchanged to reloadIndicators.
     */
    public void reloadIndicatorsOnly(boolean update) {
        reloadIndicators(update);
    }

    /**
     * Skipped while hidden, without a symbol or before the adapter exists; data is reloaded only
     * when the chart key or the stored period changed, while favorite flags and indicator rows are
     * always refreshed.
     */
    public void refreshOnVisible(boolean visible) {
        if (!visible || TextUtils.isEmpty(symbol) || chartAdapter == null) {
            return;
        }

        String oldKChartKey = chartKey;
        String setKChartKey = getChartKey();
        TimeType newTimeType = KlineTimeSettings.getTimeType(isInverse);
        // A changed key alone reloads without touching the selector; a changed period also updates
        // the selector before reloading.
        if (!setKChartKey.equals(oldKChartKey) || newTimeType != timeType) {
            chartKey = setKChartKey;
            // 时间类型不同,设置新的时间类型
            if (newTimeType != timeType) {
                timeType = newTimeType;
                timeSwitcher.updateSelection(timeType);
            }
            reloadData();
        }

        refreshFavoriteFlags();
        reloadIndicators(true);
    }

    /**
     * The spot mode passed on comes from isInverse.
     */
    public void onVisibilityChanged(boolean visible) {
        // Unlike refreshOnVisible, becoming visible with a symbol always reloads data after
        // reading the stored period.
        if (visible && !TextUtils.isEmpty(symbol)) {
            timeType = KlineTimeSettings.getTimeType(isInverse);
            reloadData();
            // Period L1 draws the main chart as a line; every other period turns line mode off.
            if (timeType == TimeType.L1) {
                chartView.setMainDrawLine(true);
            } else {
                chartView.setMainDrawLine(false);
            }
            if (indicatorPanel != null) {
                indicatorPanel.setSpot(isInverse);
            }
            if (timeSwitcher != null) {
                timeSwitcher.updateSelection(timeType);
            }
        }
    }

    /**
     * 从列表末尾向前遍历,找到不允许超出 latestTime 的最后一个索引
     */
    public final List<KLineEntity> trimToTime(List<KLineEntity> source, long latestTime) {
        // A null list yields an empty list. The walk from the end assumes ascending timestamps.
        // Example: dates 10, 20, 30, 40 with latestTime 30 stop at index 1 and return 10 and 20;
        // if every date is at or after latestTime the result is empty.
        if (source == null) return new ArrayList<>();
        int endIdx = source.size() - 1;
        while (endIdx >= 0 && source.get(endIdx).originDate >= latestTime) {
            endIdx--;
        }
        return new ArrayList<>(source.subList(0, endIdx + 1));
    }

    /** 动态计算 chartView 超出滚动范围 (px),跟随最新价格文字宽度 */
    public final void updateOverScrollRange() {
        // The last price comes from the spot or contract list depending on isInverse.
        double lastPrice;
        if (isInverse) {
            lastPrice = MarketListManager.getInstance().getSpotLastPrice(symbol);
        } else {
            lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
        }
        // Formatted at the current precision and measured at 10sp, so the over-scroll room fits
        // the price label.
        String latestPriceStr = StringUtils.formatRoundedWithSeparators(lastPrice, precision);
        Paint tp = new Paint();
        tp.setTextSize(DisplayUtils.spToPx(DravadexApplication.getAppContext(), 10));
        float txtWidth        =  tp.measureText(latestPriceStr);
        // A price of zero or below gets a fixed 80dp; otherwise the range is 30dp plus the
        // measured text width.
        float chartOverScroll = (lastPrice <= 0) ?
                DisplayUtils.dpToPxIn(80, DravadexApplication.getAppContext()) :
                DisplayUtils.dpToPx(30) + txtWidth;
        chartView.setOverScrollRange(chartOverScroll);
    }

    /**
     * chartKey is recomputed before reloadData, since subscriptions and the cache key depend on
     * it.
     */
    public void setPriceType(OrderPriceType priceType) {
        this.priceType = priceType;
        this.chartKey = getChartKey();
        reloadData();
    }

    /**
     * chartKey is first set to the symbol and derived again once markPriceSymbol is known, because
     * the mark key depends on it; indicatorPanel is used without a null check, so initViews must
     * have run.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        this.chartKey = symbol;
        this.precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        timeType = KlineTimeSettings.getTimeType(isInverse);
        indicatorPanel.setSpot(isInverse);
        // In spot mode markPriceSymbol keeps whatever it held before, which is empty by default.
        if (!isInverse) {
            this.markPriceSymbol = MarketInfoCache.getInstance().getMarkSymbol(this.symbol);
        }
        this.chartKey = getChartKey();
        updateOverScrollRange();
        // 先清空缓存数据
        if (klineEntities != null && chartAdapter != null) {
            // The previous symbol's candles are cleared before new data arrives.
            klineEntities.clear();
            chartAdapter.setEntities(klineEntities);
        }
        indicatorPanel.setSymbol(this.symbol, timeType);

        if (timeSwitcher != null) {
            // Each setSymbol call replaces the selector listener.
            timeSwitcher.setListener(new KLineTimeBar.TimeTypeListener() {
                @Override
                public void onRefresh() {
                    reloadIndicators(true);
                }

                @Override
                public void onTimeTypeSelected(TimeType newType) {
                    PointReporter.getInstance().trackButtonClickWithMark("kline_futures_time", "kline", newType.name());
                    // Reselecting the current period is tracked but changes nothing.
                    if (newType == timeType) {
                        return;
                    }
                    timeType = newType;
                    // The choice is stored separately for spot and contract mode.
                    KlineTimeSettings.setTimeType(isInverse, timeType);
                    if (timeType == TimeType.L1) {
                        chartView.setMainDrawLine(true);
                    } else {
                        chartView.setMainDrawLine(false);
                    }
                    // 先清空缓存数据
                    if (klineEntities != null && chartAdapter != null) {
                        // Clearing before reloadData keeps old-period candles off screen until new
                        // ones arrive.
                        klineEntities.clear();
                        chartAdapter.setEntities(klineEntities);
                    }
                    reloadData();
                    indicatorPanel.setSymbol(KLineModule.this.symbol, timeType);
                }
            });
        }

    }

    /**
     * A group row is selected only when its key equals the stored position id for the current
     * symbol.
     */
    public void refreshFavoriteFlags() {
        if (chartAdapter == null) return;
        List<ChartItem> items = chartAdapter.getItems();
        if (items == null) return;
        for (ChartItem item : items) {
            if (!item.isGroup()) continue;
            item.selected = item.key.equals(TradeSymbolSettings.getPositionId(symbol));
        }
    }

    /**
     * 重载数据,切换周期,切换k线价格
     */
    public void reloadData() {
        // Clears the chart, shows cached candles at once, resets selection and paging, then opens
        // subscriptions for the current price type.
        if (klineEntities != null && chartAdapter != null) {
            klineEntities.clear();
            chartAdapter.setEntities(klineEntities);
        }
        loadCachedKLine();
        chartView.hideSelection();
        chartView.resetLoadMore();

        switch (priceType) {
            // Last price subscribes to the chart key; contracts with a mark symbol also subscribe
            // to mark candles so their prices can be merged in.
            case LastPrice:
                KlineCacheManager.getInstance().subscribe(chartKey, timeType);
                if (!isInverse && !markPriceSymbol.isEmpty()) {
                    KlineSocketHandler.getInstance().subscribe(symbol, markPriceSymbol, timeType);
                }
                break;
            // Mark price drops the previous socket subscription before subscribing again; spot
            // mode or an empty mark symbol subscribes to nothing.
            case MarkPrice:
                if (!isInverse && !markPriceSymbol.isEmpty()) {
                    KlineSocketHandler.getInstance().unsubscribe();
                    KlineSocketHandler.getInstance().subscribe(symbol, markPriceSymbol, timeType);
                }
                break;
            // Index price subscribes through KlineSubscriber and, for contracts with a symbol,
            // also to mark candles.
            case IndexPrice:
                KlineSubscriber.getInstance().subscribe(symbol, chartKey, timeType);
                if (!isInverse && !symbol.isEmpty()) {
                    KlineSocketHandler.getInstance().subscribe(symbol, markPriceSymbol, timeType);
                }
                break;
        }
    }

    public final void loadCachedKLine() {
        // The cache key is the chart key followed by the digits of the period's interval in
        // seconds.
        String intervalKey = chartKey + TimeConfig.getInstance().getIntervalSeconds(timeType);
        List<KLineEntity> primary = KlineCacheManager.getInstance().getKlines(intervalKey, isInverse);
        // The cached list is handed to the adapter directly and is not copied into klineEntities.
        if (primary != null && !primary.isEmpty()) {
            chartAdapter.setEntities(primary);
            if (!keepScroll) {
                chartView.scrollToEnd();
            }
            chartView.finishLoadMore();
        }
    }


    // -------------------------------------------------------------------------------------------------------------------
    //  视图初始化
    // -------------------------------------------------------------------------------------------------------------------

    @Override
    public void onSetup() {
        // no-op
    }

    @Override
    public void initViews() {
        // Must run before bindListeners and setSymbol, which use the views created here.
        chartView = (KLineChartView) findView(ResourceIds.chartView);

        // The custom typeface is only applied on API 26 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 设置字体
            chartView.setTypeface(TypefaceCache.getTypeface(DravadexApplication.getAppContext()));
        }

        // The adapter starts on this same list; later code sometimes replaces the field, which is
        // why setEntities is called after each rebuild.
        klineEntities = new ArrayList<>();
        chartAdapter = new KLineAdapter(klineEntities);
        chartView.setAdapter(chartAdapter);
        chartView.setDateTimeFormatter(new DateTimeFormatter());
        chartView.setGridRows(4);
        chartView.setGridColumns(4);
        chartView.setDravadexBitmap(DrawableIds.dravadex_logo_k_line);

        // Both callbacks read isInverse, the price setting and precision at call time, so later
        // changes apply without resetting the formatter.
        chartView.setValueFormatter(new ValueFormatter() {

            @Override
            public String getUnit() {
                // 非反向且未设置默认价格时显示单位
                if (!isInverse && !KlineTimeSettings.isContractPriceDefault()) {
                    return getString2(StringIds.unit);
                }
                return "";
            }

            @Override
            public String formatNumber(float value) {
                return StringUtils.formatTruncatedWithSeparators(value, precision);
            }
        });

        // The context is cast to Activity, so this module needs an Activity context.
        ItemActionListener actionListener = OrderActions.createRowCallbacks(spot, chartAdapter, (Activity) context);

        chartView.setOrderDrawHandler(actionListener);
        // Index 6 reuses the close-all label with a percent sign.
        popTexts = new String[7];
        popTexts[0] = getString2(StringIds.kline_opt_new);
        popTexts[1] = getString2(StringIds.kline_opt_modify);
        popTexts[2] = getString2(StringIds.kline_opt_cancel);
        popTexts[3] = getString2(StringIds.kline_opt_open_long);
        popTexts[4] = getString2(StringIds.kline_opt_open_short);
        popTexts[5] = getString2(StringIds.kline_opt_close_all);
        popTexts[6] = getString2(StringIds.kline_opt_close_all) + "%";
        chartView.setSelectPopText(popTexts);
        chartView.resetLoadMore();

        // 时间类型选择
        timeSwitcher = new KLineTimeBar(context, spot, rootView, chartView);
        // 指标面板
        indicatorPanel = new IndicatorPanel(context, rootView, chartView);
        // The stored value is used as an ordinal into TimeType.values(), so it must be within
        // range.
        timeType = TimeType.values()[KlineTimeSettings.loadTimeType(spot)];
        timeSwitcher.updateSelection(timeType);
        timeSwitcher.bindListeners();

        // Opens a sheet over the cached candles for the current request label; nothing happens
        // before an event has set klineParam, without a symbol, or with an empty cache.
        findView(ResourceIds.icon_chart_kview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (klineParam == null) return;

                if(symbol == null ||symbol.isEmpty()) return;

                List<KLineEntity> cachedKlines = KlineCacheManager.getInstance().getKlines(klineParam.label, isInverse);

                if (cachedKlines != null && !cachedKlines.isEmpty()) {
                    KLineChartSheet sheet = new KLineChartSheet(context, symbol, cachedKlines);
                    sheet.show();
                }
            }
        });
    }

    // -------------------------------------------------------------------------------------------------------------------
    //  现用方法
    // -------------------------------------------------------------------------------------------------------------------

    @Override
    public void bindListeners() {
        // Callback for history pages requested by requestHistory.
        loadMoreCallback = new RequestCallback<KLineLoadMoreCbEntity>() {

            @Override
            public void onError(DravadexException exception) {
                // A failed page only ends the loading state; paging can be tried again.
                chartView.finishLoadMore();
            }

            @Override
            public void onSuccess(KLineLoadMoreCbEntity response) {
                List<KLineEntity> list = response.data;
                // An empty page means no older history, so paging is ended.
                if (list == null || list.size() <= 0) {
                    chartView.loadMoreEnd();
                    return;
                }

                if(response.param ==null) return;

                // Late responses for another period or symbol are discarded; the symbol test is a
                // substring match.
                if (timeType == response.param.baseTimeType &&  response.param.symbol.contains(symbol)) {
                    prependKLineData(response.data, response.param);
                }
            }
        };

        // The chart's load-more trigger goes through loadMoreIfNeeded, which waits until
        // klineParam is set.
        chartView.setLoadMoreListener(()->{
            loadMoreIfNeeded();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKLineDataChange(KLineGroup kLineGroup) {
        // The symbol is compared without case, and the period must match the current one.
        if (!kLineGroup.period.symbol.equalsIgnoreCase(symbol) || timeType != kLineGroup.period.baseTimeType) {
            //symbol不一致不处理
            return;
        }

        // An empty selected event ends paging; an empty unselected one is ignored.
        if (kLineGroup.entities == null || kLineGroup.entities.isEmpty()) {
            if(kLineGroup.selected){
                chartView.loadMoreEnd();
            }
            return;
        }

        // Repeats the symbol and period checks with null guards before the event's period is
        // adopted.
        boolean equalSymbolAndType = isSameSymbolAndType(kLineGroup);

        if (equalSymbolAndType) {
            // The event's period becomes the request parameters for later history calls.
            klineParam = kLineGroup.period;
            precision = kLineGroup.period.precision;
            if (kLineGroup.selected) {
                replaceLatestKLine(kLineGroup);
            } else {
                appendRealtimeKLine(kLineGroup);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPriceKLineDataChange(KLineBundle entity) {

        // Mark candles only apply to contracts.
        if (isInverse) {
            return;
        }

        if(TextUtils.isEmpty(symbol)) return;

        // Events are filtered by period, then by candles present, then by a substring match on the
        // symbol.
        if(timeType != entity.period.baseTimeType) return;

        List<KLineEntity> list = entity.entities;
        if (list == null || list.isEmpty()) {
            return;
        }

        if (!entity.period.symbol.contains(symbol)) {
            return;
        }

        // Because && binds tighter than ||, this holds for any mark-price event, or for an index
        // symbol in index mode; such candles are the chart's own series.
        if (priceType == OrderPriceType.MarkPrice
                || priceType == OrderPriceType.IndexPrice
                && SymbolUtils.isIndexSymbol(entity.period.symbol)) {
            handleMarkPriceUpdate(entity);
            return;
        }

        // Otherwise only candles of this contract's mark symbol pass, and they only overlay mark
        // prices on the shown candles.
        if (!this.markPriceSymbol.equalsIgnoreCase(entity.period.symbol)) {
            return;
        }

        List<KLineEntity> newList = entity.entities;
        List<KLineEntity> oldList = KlineSocketHandler.getInstance().getKlines(entity.period.label);

        // A selected event merges with the stored mark candles using the gap-aware merge, applies
        // them to the shown candles and stores the result.
        if (entity.selected) {
            List<KLineEntity>  resultList = KlineUtils.mergeHistoryWithGap(newList, oldList, entity.period);
            if (klineEntities != null && klineEntities.size() > 0) {
                KlineUtils.applyMarkPrices(resultList, klineEntities);
                chartAdapter.setEntities(klineEntities);
            }
            KlineSocketHandler.getInstance().putKlines(entity.period.label, resultList);
            return;
        }

        // A partial update without stored mark candles has nothing to merge into.
        if (oldList == null || oldList.isEmpty()) {
            return;
        }

        // Equal timestamps only update Close of the last stored mark candle; later ones are
        // appended to the stored list in place.
        int end = oldList.size() - 1;
        KLineEntity last = oldList.get(end);
        int listSize = newList.size();
        for (int i = 0; i < listSize; i++) {
            KLineEntity compareLine = newList.get(i);
            if (last.originDate == compareLine.originDate) {
                oldList.get(end).Close = compareLine.Close;
            } else if (compareLine.originDate > last.originDate) {
                oldList.add(compareLine);
            }
        }

        //把newList的价格插进去
        if (klineEntities != null && !klineEntities.isEmpty()) {
            // Only the incoming candles are applied to the shown series.
            KlineUtils.applyMarkPrices(newList, klineEntities);
            chartAdapter.setEntities(klineEntities);
        }

        KlineSocketHandler.getInstance().putKlines(entity.period.label, oldList);
    }

    /**
     * True only when both are non-null and the symbol (ignoring case) and the period match.
     */
    public final boolean isSameSymbolAndType(KLineGroup kLineGroup) {
        return kLineGroup != null && symbol != null
                && symbol.equalsIgnoreCase(kLineGroup.period.symbol)
                && timeType == kLineGroup.period.baseTimeType;
    }

    /**
     * The mark key is empty while no mark symbol is set; the index key is derived from the symbol.
     */
    public final String getChartKey() {
        switch (priceType) {
            case LastPrice:
                return symbol;
            case MarkPrice:
                return markPriceSymbol;
            case IndexPrice:
                return SymbolUtils.toIndexSymbol(symbol);
            default:
                return symbol;
        }
    }

    /**
     * Runs under lock; an empty shown series requests history instead of appending.
     */
    public final void appendRealtimeKLine(KLineGroup kLineGroup) {
        if (kLineGroup == null || kLineGroup.entities == null) {
            return;
        }
        synchronized (lock) {
            if (klineEntities == null || klineEntities.isEmpty()) {
                // 集合为空，先获取历史数据
                requestHistory();
                return;
            }

            // 检查是否有新的可追加数据
            List<KLineEntity> newKLineList = kLineGroup.entities;
            KLineEntity lastExistKLEntity = klineEntities.get(klineEntities.size() - 1);
            List<KLineEntity> appendKLEList = new ArrayList<>();
            for (KLineEntity kLineEntity : newKLineList) {
                // >= keeps an update to the current last candle as well as newer ones.
                if (kLineEntity.originDate >= lastExistKLEntity.originDate) {
                    appendKLEList.add(kLineEntity);
                }
            }

            // The rebuilt list is handed to the adapter and cached in a posted task that runs
            // after the lock is released.
            if (!appendKLEList.isEmpty()) {
                /**
                 * 截取klineEntities最后visibleCount数量的数据 + appendKLineEntities重新计算指标
                 */
                int endIdx = klineEntities.size();
                // When the first new candle shares the last timestamp, that last candle leaves the
                // warm-up window so it is replaced. Example: 100 shown, new at T and T+1: the
                // window is indices 72 to 98, 27 candles, and new data starts at 27.
                if (appendKLEList.get(0).originDate == lastExistKLEntity.originDate) {
                    endIdx--;
                }
                int startIdx = Math.max(0, endIdx - visibleCount);
                List<KLineEntity> recalculateRange = new ArrayList<>(klineEntities.subList(startIdx, endIdx));
                int startIndex = recalculateRange.size();
                // The previous last candle's mark price seeds the recalculation.
                float startPrice = lastExistKLEntity.markPrice;
                recalculateRange.addAll(appendKLEList);
                List<KLineEntity> recalculatedList = KLineIndicators.buildVisibleEntities(recalculateRange, startIndex, startPrice);

                // 同步标记价格
                syncMarkPriceData(recalculatedList, kLineGroup.period);
                // 将新计算的数据追加到klineEntities
                for (KLineEntity item : recalculatedList) {
                    // Each item is compared with the current tail, which moves as items are
                    // appended, so repeated timestamps update and later ones extend.
                    if (item.originDate == klineEntities.get(klineEntities.size() - 1).originDate) {
                        // 同一个时间戳的K线，更新现有数据
                        klineEntities.set(klineEntities.size() - 1, item);
                    } else if (item.originDate > klineEntities.get(klineEntities.size() - 1).originDate) {
                        // 新的时间戳，追加到klineEntities
                        klineEntities.add(item);
                    }
                }

                /**
                 * 更新图表视图
                 */
                chartView.post(() -> refreshAfterAppend(kLineGroup));
            }
        }
    }

    /**
     * 替换实时k线列表("选中"周期且是当前展示的数据)
     */
    public final void replaceLatestKLine(KLineGroup kLineGroup) {
        // Empty or missing candles leave the chart unchanged.
        if(kLineGroup ==null || kLineGroup.entities ==null || kLineGroup.entities.isEmpty()) return;
        synchronized (lock) {
            // 缓存重新计算指标结果集
            List<KLineEntity> oldList = KlineCacheManager.getInstance().getKlines(kLineGroup.period.label, isInverse);
            //合并实时数据和缓存数据
            List<KLineEntity> newList = KlineUtils.mergeHistory(kLineGroup.entities, oldList, kLineGroup.period);
            // The guard keeps applyLastPrice off an empty merge result.
            if (!newList.isEmpty()) {
                int layIndex = newList.size() - 1;
                KLineEntity last = newList.get(layIndex);
                newList.set(layIndex, KlineUtils.applyLastPrice( last, kLineGroup.period));
            }

            // Full recalculation, then mark prices are merged, then a copy replaces the shown
            // series.
            KLineIndicators.calculateAll(newList);
            // 同步标记价格
            syncMarkPriceData(newList, kLineGroup.period);
            klineEntities = new ArrayList<>(newList);

            //刷新视图
            chartView.post(this::refreshAndScroll);

            /**
             * 缓存保存计算指标后的数据
             */
            KlineCacheManager.getInstance().putKlines(kLineGroup.period.label, spot, klineEntities);

            /**
             * 更新历史数据
             */
            requestHistory();
        }
    }

    /**
     * The parameter shadows the field, so only the passed list is changed.
     */
    public final void syncMarkPriceData(List<KLineEntity> klineEntities, KlineRequest period) {
        // Mark prices are copied only for non-spot periods whose symbol differs from the mark
        // symbol and once mark candles exist.
        if (!period.isSpot
                && !TextUtils.isEmpty(markPriceSymbol)
                && !markPriceSymbol.equals(period.symbol)) {
            // Mark candles are looked up by mark symbol and the current period.
            List<KLineEntity> markSrc = KlineSocketHandler.getInstance().getKlines(markPriceSymbol, timeType);
            if (markSrc != null && !markSrc.isEmpty()) {
                KlineUtils.applyMarkPrices(markSrc, klineEntities);
            }
        }
    }

    /**
     * Runs on the view's queue after an append; the adapter and the cache receive the same list.
     */
    public final void refreshAfterAppend(KLineGroup kLineGroup) {
        chartAdapter.setEntities(klineEntities);
        KlineCacheManager.getInstance().putKlines(kLineGroup.period.label, isInverse, klineEntities);
    }

    /**
     * Rebuilds indicator rows, shows the series, scrolls to the end unless keepScroll is set, and
     * ends the loading state.
     */
    public final void refreshAndScroll() {
        refreshChart(klineEntities);
        if (!keepScroll) {
            chartView.scrollToEnd();
        }
        chartView.finishLoadMore();
    }
}
