/*
 * Hosts one contract's chart tab. The constructor inflates the layout and builds the header,
 * price, chart, order book and bottom bar views. setSymbol then pushes one symbol into each of
 * them. UI events arrive through bindData and are routed by name to the order book or the chart.
 * Last-price and K-line bundles come from EventBus on the main thread and feed the price view.
 * Clicks on the header and bottom bar become integer codes for the callback given to
 * setOnEventCallback.
 */
package com.dravadex.pro.ui.main.contract.tab;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import bean.KLineBundle;
import bean.PriceInfo;
import app.callback.IndexedCallback;
import app.config.cache.MarketInfoCache;
import event.UiEvent;
import app.kline3.BottomAlertView;
import app.kline3.FavorHeaderView;
import app.kline3.OrderPriceView;
import app.market.MarketListManager;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import symbol.SymbolUtils;
import refresh.RefreshUtils;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.chart.KLineModule;
import com.dravadex.pro.ui.main.contract.zz.TradeNestedScrollView;
import com.dravadex.pro.ui.main.spot.chart.OrderBookTradeView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tab page that shows the chart, order book and price views for one contract symbol, and listens
 * on the default EventBus from construction until detached, and again whenever re-attached.
 */
public class ContractChartPage extends BaseTabPage {
    /**
     * Created in initViews; it then receives the symbol, price type, visibility and
     * pull-to-refresh requests from this page.
     */
    public KLineModule chartController;
    /**
     * Starts empty, so bindData and the price-type callback ignore all input until setSymbol is
     * called.
     */
    public String symbol = "";
    public Context context;
    public OrderBookTradeView orderBookView;
    public TradeNestedScrollView nestedScrollView;
    public BottomAlertView bottomBar;
    public IndexedCallback eventCallback;
    public OrderPriceView priceView;
    public FavorHeaderView headerView;
    /**
     * Field initializers run before the constructor body, so initViews always builds its child
     * views with false here. Assigning this field later only changes the fund update in setSymbol.
     */
    public boolean isSpot = false;
    public boolean firstLoad = true;

    public ContractChartPage(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.page_contract_chart, this);
        initViews();
        // Registered last so EventBus handlers never run before priceView exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void bindData(UiEvent event) {
        // Events that arrive before a symbol is set, or while the tab is hidden, are dropped
        // rather than queued.
        if (symbol.isEmpty() || !visibleToUser) {
            return;
        }

        // Names are compared ignoring case; an unknown name falls through every branch and does
        // nothing.
        if (event.name.equalsIgnoreCase("_ui_event_orderbook_")) {
            orderBookView.dispatchOrderBookEvent(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_last_trade_")) {
            orderBookView.dispatchRecentTradesEvent(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            // The 24h payload is cast to a List. The header, order book and price view are
            // refreshed only when findContract returns a non-null entry for this symbol.
            List data = (List) event.data;
            Object selected = MarketListManager.getInstance().findContract(symbol, data);
            if (selected != null) {
                headerView.refreshRateLater();
                orderBookView.dispatchInfoEvent(event);
                // Refresh the price view on the next pass of the UI loop
                getRootView().post(new Runnable() {
                    @Override
                    public void run() {
                        priceView.onTradeUpdate(null);
                    }
                });
            }
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_position_")) {
            // Position events call reloadIndicatorsOnly, while order events below call
            // reloadIndicators; both pass true.
            chartController.reloadIndicatorsOnly(true);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_order_")) {
            chartController.reloadIndicators(true);
        }
    }

    public final void initViews() {
        // The refresh listener null-checks chartController because this layout is wired up before
        // the chart module is created a few lines below.
        RefreshUtils.setup((SmartRefreshLayout) findViewById(ResourceIds.refresh_layout), false, new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (chartController != null) {
                    chartController.reloadData();
                }
            }
        });
        // orderBookView is assigned after chartController, so setIsVisibleToUser can treat a
        // non-null orderBookView as proof that chartController also exists.
        headerView = new FavorHeaderView(context, this, isSpot);
        priceView = new OrderPriceView(context, this, isSpot);
        chartController = new KLineModule(context, this, isSpot);
        orderBookView = findViewById(ResourceIds.order_book_trade_view);
        orderBookView.initView(false);
        nestedScrollView = findViewById(ResourceIds.nested_scroll_view);
        bottomBar = new BottomAlertView(context, this, isSpot);

        bottomBar.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    // The clicked view's tag must be an Integer and is forwarded as the callback
                    // code, with 0.0 as the value. For example, tag 1 sends code 1.
                    eventCallback.onResult(0.0, (Integer) v.getTag());
                }
                // Tracking runs even when no callback is set. Tag 0 is recorded as
                // futures_bottom_long and any other tag as futures_bottom_short.
                PointReporter.getInstance().trackButtonClick("futures_bottom_"+((Integer) v.getTag()==0?"long":"short"),"futures");

            }
        });
        headerView.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    int tag = (Integer) v.getTag();
                    // Header clicks collapse to two codes: tag 0 sends code 0 and any other tag
                    // sends code 3, so tag 2 also sends 3.
                    if (tag == 0) {
                        eventCallback.onResult(0.0, 0);
                    } else {
                        eventCallback.onResult(0.0, 3);
                    }
                }
            }
        });

        priceView.setPriceTypeCallback(new IndexedCallback<OrderPriceType>() {
            @Override
            public void onResult(OrderPriceType priceType, int code) {
                // TextUtils.isEmpty covers both null and empty, so price-type changes made before
                // setSymbol never reach the chart. setSymbol copies the current type over
                // afterwards.
                if (TextUtils.isEmpty(symbol)) {
                    return;
                }
                chartController.setPriceType(priceType);
            }
        });
    }

    @Override
    public String getTabName() {
        return "Charts";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (chartController != null) {
            chartController.onConfigurationChanged(newConfig);
        }
        if (orderBookView != null) {
            orderBookView.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered, so this check stops a second registration on the
        // first attach, which EventBus rejects. After a detach, it registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guarded so that a detach without a matching registration never calls unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastPriceChange(PriceInfo info) {
        // Runs on the main thread; only prices whose label equals the current symbol reach the
        // price view.
        if (null != info && symbol != null && symbol.equals(info.label)) {
            priceView.onTradeUpdate(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPriceKLineDataChange(KLineBundle kLineBundle) {
        if (null == kLineBundle || symbol == null) {
            return;
        }
        // A bundle for this symbol's mark form goes to onKLineMarkUpdate. A bundle for any other
        // mark symbol goes to onKLineUpdate. Bundles for non-mark symbols are ignored.
        if (SymbolUtils.toMarkSymbol(symbol).equals(kLineBundle.period.symbol)) {
            priceView.onKLineMarkUpdate(kLineBundle);
        } else if (SymbolUtils.isMarkSymbol(kLineBundle.period.symbol)) {
            priceView.onKLineUpdate(kLineBundle);
        }
    }

    @Override
    public void setIsVisibleToUser(boolean visibleToUser) {
        super.setIsVisibleToUser(visibleToUser);
        // The base class records visibility first; if the views are not built yet, the call stops
        // there.
        if (orderBookView == null) {
            return;
        }
        // The chart and order book receive each visibility change, while bindData separately
        // checks the recorded visibleToUser flag.
        chartController.onVisibilityChanged(visibleToUser);
        orderBookView.setActive(visibleToUser);
    }

    public void setOnEventCallback(IndexedCallback callback) {
        eventCallback = callback;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // The header is bound with 1 here, while the trade page binds it with 2.
        headerView.bind(symbol, 1);
        priceView.setSymbol(this.symbol);
        chartController.setSymbol(this.symbol);
        orderBookView.setSymbol(this.symbol);
        bottomBar.setSymbol(this.symbol);
        // Runs after chartController.setSymbol, so the chart takes whatever price type the price
        // view already holds, including changes the callback ignored before a symbol existed.
        chartController.setPriceType(priceView.getPriceType());
        // Fund updates are sent only for non-spot pages, using the settle coin from
        // MarketInfoCache.
        if (!isSpot) {
            String settlementCurrency = MarketInfoCache.getInstance().getSettleCoin(this.symbol);
            FundService.getInstance().onSymbolUpdate(this.symbol, settlementCurrency);
        }
    }
}
