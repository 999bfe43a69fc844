/*
 * Inflates the spot chart layout, with a header, a last-price view, a K-line chart module, a
 * combined order book and trades view, and a bottom buy/sell bar. bindData routes events by name,
 * matched case-insensitively, to the order book, recent trades, header or chart indicators. Last
 * prices arrive separately as EventBus PriceInfo posts on the main thread and are filtered by the
 * current symbol. The page is registered with EventBus from construction, unregistered on detach
 * and registered again on reattach. Taps on the header and the bottom bar report an index to the
 * page callback and record a tracked click.
 */
package com.dravadex.pro.ui.main.spot.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import app.callback.IndexedCallback;
import app.kline3.BottomAlertView;
import app.kline3.OrderPriceView;
import app.market.MarketListManager;
import app.config.cache.MarketInfoCache;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import bean.PriceInfo;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.zz.TradeNestedScrollView;
import com.dravadex.pro.ui.main.spot.chart.OrderBookTradeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ui.spot.BraviBexHeaderView;

import event.UiEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import refresh.RefreshUtils;

/**
 * 现货，图表
 */
@SuppressLint("ViewConstructor")
public class SpotChartPage extends BaseTabPage {

    private Context context;

    private boolean isSpot = true;
    private boolean visible = true;


    private BraviBexHeaderView headerView;

    private OrderPriceView lastPriceView;
    private KLineModule chartController;
    private OrderBookTradeView orderBookView;

    private String symbol;
    private IndexedCallback eventCallback;

    private TradeNestedScrollView scrollView;
    private BottomAlertView bottomBar;

    public SpotChartPage(@NonNull Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(ResourceIdsB.page_spot_chart, this);
        initView();
    }

    private void initView() {
        // The listener is set up before chartController is assigned, so it checks for null.
        // Pull-to-refresh reloads only the chart module.
        RefreshUtils.setup((SmartRefreshLayout) findViewById(ResourceIds.refresh_layout), true, new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout kernel) {
                if(chartController != null){
                    chartController.reloadData();
                }
            }
        });

        headerView = new BraviBexHeaderView(context, this, isSpot);
        lastPriceView = new OrderPriceView(context, this, isSpot);
        chartController = new KLineModule(context, this, isSpot);
        orderBookView = findViewById(ResourceIds.order_book_trade_view);
        orderBookView.initView(true);
        scrollView = findViewById(ResourceIds.nested_scroll_view);

        bottomBar = new BottomAlertView(context, this, isSpot);
        bottomBar.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    // The button tag must be an Integer and is passed through as the index; tag 1,
                    // for example, gives onResult(0.0, 1) and the tracked name
                    // "spot_chart_bottom_sell", while only tag 0 is tracked as "buy".
                    eventCallback.onResult(0.0, (Integer) v.getTag());
                }
                PointReporter.getInstance().trackButtonClick("spot_chart_bottom_" + ((int)v.getTag() == 0 ? "buy" : "sell"), "trade");
            }
        });

        headerView.setOnHeaderClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked before the callback check, so it is recorded even when no
                // callback is set.
                PointReporter.getInstance().trackButtonClick("spot_chart_choose_symbol", "trade");
                if (eventCallback != null) {
                    //0 选择交易币对
                    if ((int) v.getTag() == 0) {
                        eventCallback.onResult(0.0, 0);
                    } else {
                        eventCallback.onResult(0.0, 3);
                    }
                }
            }
        });

        // Registering here lets the page receive prices from construction on, before it is first
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, and EventBus throws on a second registration of
        // the same subscriber, so only a reattach after a detach registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public String getTabName() {
        return getResources().getString(ResourceIds2.spot_chart_tab);
    }


    @Override
    public void bindData(UiEvent event) {
        // Unlike the trade page, this neither calls the base class nor waits for a symbol; names
        // that match no branch are dropped.
        if (event.name.equalsIgnoreCase("_ui_event_orderbook_")) {
            orderBookView.dispatchOrderBookEvent(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_last_trade_")) {
            orderBookView.dispatchRecentTradesEvent(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
            // The data is treated as a raw list of 24h market entries, and the header refreshes
            // only when that batch contains the current symbol.
            List list = (List) event.data;
            if (MarketListManager.getInstance().findSpot(symbol, list) != null) {
                headerView.refreshChangeRateLater();
            }
        } else if (event.name.equalsIgnoreCase("_ui_event_spot_order")) {
            // Each spot order event makes the chart reload its indicators.
            chartController.reloadIndicators(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastPriceChange(PriceInfo priceInfo) {
        // Until setSymbol runs, symbol is null and every price is ignored; posts for other pairs
        // are dropped by label.
        if (priceInfo != null && symbol != null && symbol.equals(priceInfo.label)) {
            lastPriceView.onTradeUpdate(priceInfo);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // This is separate from setIsVisibleToUser; only the chart module is told, through
        // refreshOnVisible.
        chartController.refreshOnVisible(visible);
    }

    @Override
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        super.setIsVisibleToUser(isVisibleToUser);
        chartController.onVisibilityChanged(isVisibleToUser);
        orderBookView.setActive(isVisibleToUser);
    }

    /**
     * @param callback 点击界面中交易币对的事件回调
     */
    public void setOnEventCallback(IndexedCallback callback) {
        eventCallback = callback;
    }

    /**
     * All five child views get the same symbol, so they stay on one trading pair.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        headerView.bindSymbol(symbol, 3);
        lastPriceView.setSymbol(symbol);
        chartController.setSymbol(symbol);
        orderBookView.setSymbol(symbol);
        bottomBar.setSymbol(symbol);

        // Every symbol change resets the chart's price type to last price, whatever type was
        // chosen before.
        chartController.setPriceType(OrderPriceType.LastPrice);

        // 非现货时按结算币刷新资金
        if (!isSpot) {
            String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);
            FundService.getInstance().onSymbolUpdate(symbol, coin);
        }
    }

}
