/*
 * Hosts a three-tab pager under the chart: an order book, recent trades, and an info tab that is
 * spot or contract depending on the mode given to initView. initView must run before setSymbol,
 * which returns at once while the pages do not exist yet. setSymbol works out depth, trade unit
 * and precisions from cached market data, then pushes the symbol into every page. The inner page
 * classes read this view's symbol, depth and isSpot fields and swap the shared OrderBookManager
 * and LastTradeStore feeds as they become active, and their loaders drop results while the page is
 * not visible.
 */
package com.dravadex.pro.ui.main.spot.chart;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.firebase.FirebaseManager;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.module.book.ContractInfoView;
import com.dravadex.pro.ui.main.contract.module.book.OrderBookView;
import com.dravadex.pro.ui.main.contract.module.book.RecentTradesView;
import com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase;
import com.dravadex.pro.ui.main.spot.trade.SpotInfoView;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;
import app.config.cache.MarketInfoCache;
import depth.DepthOptionsProvider;
import event.UiEvent;
import app.orderbook.BaseOrderBookLoader;
import app.orderbook.BaseRecentTradesLoader;
import app.market.MarketListManager;
import app.orderbook2.OrderBookSettings;
import orderbook.OrderBookManager;
import app.page.PageAdapter;
import app.prefs.PrefsRegistry;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import settings.TradePreferences;
import symbol.SymbolUtils;
import app.trades.LastTradeStore;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TitleListener only so the pages can be built with this view as their listener;
 * onTitleChanged does nothing, so title changes reported by a page are not acted on.
 */
public class OrderBookTradeView extends FrameLayout implements PositionModuleBase.TitleListener {

    private Context context;
    private List<PositionModuleBase> pages;
    private OrderBookPage orderBookPage;
    private RecentTradesPage recentTradesPage;
    private InfoPage infoPage;

    /**
     * Filled by setSymbol from DepthOptionsProvider for the symbol and mode; its first entry
     * becomes the default depth.
     */
    private List<String> depthOptions;
    /**
     * -1 means no depth option is in use. setSymbol always sets both to the same value, so the
     * flag currentDepth != defaultDepth handed to switchSymbol stays false until currentDepth
     * alone is changed.
     */
    private double currentDepth = -1, defaultDepth = -1;

    private String symbol;
    private int tradeUnit; //交易单位
    private int pricePrecision = 2; //价格精度
    private int volumePrecision = 8; //数量精度
    private String quoteCurrency; //计价币种

    private boolean isSpot; //合约 or 币币
    /**
     * The page the pager is showing; setCurrentPageVisible and onPageSelected keep it as the only
     * page marked visible.
     */
    private PositionModuleBase currentPage;

    private SlidingScaleTabLayout tabLayout;
    private ViewPager viewPager;


    public OrderBookTradeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderBookTradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Does nothing before initView has built the pages. Otherwise it picks the depth, fills trade
     * unit and precisions for contract or spot mode, hands the symbol to all three pages, and
     * switches the order-book feed.
     */
    public void setSymbol(String symbol) {
        if (orderBookPage == null) {
            return;
        }

        //获取可用的深度行情选项
        depthOptions = DepthOptionsProvider.getOptions(symbol, isSpot);
        // With options such as "0.01" and "0.1", both depths become 0.01; an entry that fails to
        // parse yields 0.0; an empty list or depth turned off leaves both at -1.
        if (TradePreferences.depthEnabled && depthOptions.size() > 0) {
            currentDepth = defaultDepth = NumberFormatUtils.parseDoubleOrDefault(depthOptions.get(0), 0.0);
        } else {
            // Without depth options both the default and the current depth are -1.
            currentDepth = defaultDepth = -1;
        }

        this.symbol = symbol;

        // Contract mode: price precision is the scale of the coin's display name. Volume precision
        // is the base coin's scale for inverse perpetuals; otherwise it is the perpetual product's
        // quotePrecision, or 4 when no product is cached.
        if (!isSpot) {
            tradeUnit = TradePreferences.getTradeUnit();
            String coinName = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
            pricePrecision = MarketInfoCache.getInstance().getCurrencyValueScale(coinName);
            String baseCoin = SymbolUtils.getBaseCoin(this.symbol);
            if (MarketInfoCache.getInstance().isInversePerpetual(this.symbol)) {
                volumePrecision = MarketInfoCache.getInstance().getCurrencyValueScale(baseCoin);
            } else {
                BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(this.symbol);
                if (product == null) {
                    volumePrecision = 4;
                } else {
                    volumePrecision = product.quotePrecision;
                }
            }
        } else {
            // Spot mode reads the trade unit from preferences, falling back to 5. Without a cached
            // spot product the method returns here, after this.symbol is already set, so the pages
            // and the feed are not switched.
            tradeUnit = PrefsRegistry.getDefaultPrefs().getInt("spot_trade_unit", 5);
            BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(this.symbol);
            if (product == null) {
                return;
            }
            pricePrecision = product.quotePrecision;
            quoteCurrency = product.quoteCurrency;
        }

        // OrderBookPage.setSymbol already calls switchSymbol, so the call below repeats it with
        // the same arguments.
        this.orderBookPage.setSymbol(symbol, 0);
        this.recentTradesPage.setSymbol(symbol, 0);
        this.infoPage.setSymbol(symbol, 0);

        OrderBookManager.getInstance().switchSymbol(this.symbol, currentDepth != defaultDepth, currentDepth);

        // Null-checked because these views belong to the pages; it resets the clear-view flag on
        // both views once the new symbol is in place.
        if (orderBookPage != null && orderBookPage.orderBookView != null) {
            orderBookPage.orderBookView.setIsClearView(false);
        }
        if (recentTradesPage != null && recentTradesPage.recentTradesView != null) {
            recentTradesPage.recentTradesView.setIsClearView(false);
        }
    }

    /**
     * Must be called once, before setSymbol. It stores the mode, sets the default trade unit (5
     * for spot, 1 for contracts), inflates the layout and builds the pages.
     */
    public void initView(boolean isSpot) {
        this.isSpot = isSpot;
        this.tradeUnit = isSpot ? 5 : 1;

        inflate(context, ResourceIdsB.orderBookTradeView, this);
        findViewById(ResourceIds.hiddenSection).setVisibility(GONE);

        tabLayout = findViewById(ResourceIds.tabLayout);
        viewPager = findViewById(ResourceIds.viewPager);

        // The add order fixes the tab positions: 0 is the order book, 1 is recent trades and 2 is
        // info. onPageSelected relies on the info tab being at position 2.
        pages = new ArrayList<>();
        pages.add(orderBookPage = new OrderBookPage(context, this));
        pages.add(recentTradesPage = new RecentTradesPage(context, this));
        pages.add(infoPage = new InfoPage(context, this));

        PageAdapter adapter = new PageAdapter<>(pages);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the page being left before showing the newly selected one, so only one
                // page receives loader results.
                currentPage.setVisible(false);
                currentPage = pages.get(position);
                currentPage.setVisible(true);

                // The event name carries the tab index; for example, selecting recent trades
                // reports "chart_bottom_tab_1".
                PointReporter.getInstance().trackPageView("chart_bottom_tab_" + position);

                // The info tab logs a coin-detail event carrying the symbol, plus the latest price
                // string in contract mode when the market list has an item for the symbol.
                if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("coin_name", symbol);
                    if (!isSpot) {
                        ProductItemModel item = MarketListManager.getInstance().getContractItem(symbol);
                        if (item != null) {
                            bundle.putString("price", item.priceStr);
                        }
                    }
                    FirebaseManager.getInstance().logEventWithUser("coin_detail_viewed", bundle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.notifyDataSetChanged();

        // Set after the adapter is attached and before any page change, because onPageSelected
        // reads currentPage.
        currentPage = pages.get(0);

        // Posted so the fixed 600dp height, converted to pixels, is applied to the pager's layout
        // params on a later main-thread pass, after inflation.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = DisplayUtils.dpToPx(600);
                viewPager.setLayoutParams(layoutParams);
            }
        });
    }

    public void dispatchRecentTradesEvent(UiEvent event) {
        if (recentTradesPage != null) {
            recentTradesPage.handleUiEvent(event);
        }
    }

    /**
     * Deactivating unsubscribes the order book for the current symbol, stops the last-trade store
     * and hides every page. Activating shows only the current page.
     */
    public void setActive(boolean active) {
        if (active) {
            setCurrentPageVisible(true);
        } else {
            OrderBookManager.getInstance().unsubscribe(symbol);
            LastTradeStore.getInstance().stop();
            setCurrentPageVisible(false);
        }
    }

    public void dispatchInfoEvent(UiEvent event) {
        if (infoPage != null) {
            infoPage.onUiEvent(event);
        }
    }

    public void dispatchOrderBookEvent(UiEvent event) {
        if (orderBookPage != null) {
            orderBookPage.handleUiEvent(event);
        }
    }

    /**
     * Each page becomes visible only when visible is true and it is the current page, so at most
     * one page is visible at a time.
     */
    private void setCurrentPageVisible(boolean visible) {
        if (pages != null) {
            for (PositionModuleBase page : pages) {
                page.setVisible(visible && page == currentPage);
            }
        }
    }

    /**
     * Only redraws the pager when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        viewPager.invalidate();
    }

    @Override
    public void onTitleChanged() {

    }

    /**
     * Its loader delivers bids and asks to the view while the page is visible. The constructor
     * marks this page visible because it is tab 0, the first one shown.
     */
    protected class OrderBookPage extends PositionModuleBase {
        private BaseOrderBookLoader orderBookLoader = new BaseOrderBookLoader(15) {
            @Override
            public void onResult(OrderBookData data) {
                if (orderBookView != null && visible) {
                    orderBookView.updateBooks(data.bids, data.asks);
                }
            }
        };
        private OrderBookView orderBookView;


        public OrderBookPage(Context context, TitleListener titleListener) {
            super(context, 0, titleListener);
            orderBookView = new OrderBookView(context);
            setVisible(true);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return orderBookView;
        }

        @Override
        public CharSequence getTitle() {
            return context.getResources().getString(ResourceIds2.orderBookTitle);
        }

        @Override
        public void onActiveChanged(boolean active) {
            super.onActiveChanged(active);
            // On activation with a known symbol, this page switches the order-book feed using the
            // current depth and stops the last-trade store; RecentTradesPage does the reverse, so
            // whichever tab is active decides which feed runs.
            if (active && !TextUtils.isEmpty(symbol)) {
                OrderBookManager.getInstance().switchSymbol(symbol, currentDepth != defaultDepth, currentDepth);
                LastTradeStore.getInstance().stop();
                orderBookLoader.scheduleMessage(true);
            }
        }

        @Override
        public void setSymbol(String symbol, int marketId) {
            super.setSymbol(symbol, marketId);
            OrderBookManager.getInstance().switchSymbol(this.symbol, currentDepth != defaultDepth, currentDepth);
            orderBookLoader.scheduleMessage(true);
        }

        /**
         * The event data is expected to be OrderBookSettings, and a null value is ignored. When
         * the settings name a different symbol, this page's own symbol is subscribed again;
         * otherwise a non-immediate load is scheduled.
         */
        public void handleUiEvent(UiEvent event) {
            OrderBookSettings settings = (OrderBookSettings) event.data;
            if (settings == null) {
                return;
            }

            if (!settings.symbol.equals(this.symbol)) {
                OrderBookManager.getInstance().subscribe(this.symbol);
            } else {
                orderBookLoader.scheduleMessage(false);
            }
        }
    }


    /**
     * Shows recent trades from its loader, and drops updates while the page is not visible.
     */
    private class RecentTradesPage extends PositionModuleBase {
        private RecentTradesView recentTradesView;
        private BaseRecentTradesLoader recentTradesLoader = new BaseRecentTradesLoader(15) {
            @Override
            public void onResult(RecentTradesData data) {
                if (recentTradesView != null && visible) {
                    recentTradesView.setTrades(data.trades);
                }
            }
        };

        public RecentTradesPage(Context context, TitleListener titleListener) {
            super(context, 0, titleListener);
            recentTradesView = new RecentTradesView(context);
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            return recentTradesView;
        }

        @Override
        public CharSequence getTitle() {
            return context.getResources().getString(ResourceIds2.recentTradesTitle);
        }

        @Override
        public void onActiveChanged(boolean active) {
            super.onActiveChanged(active);
            // Activation stops the order-book subscription and points the last-trade store at the
            // symbol, then schedules an immediate load.
            if (active && !TextUtils.isEmpty(symbol)) {
                OrderBookManager.getInstance().unsubscribe(symbol);
                LastTradeStore.getInstance().switchSymbol(symbol);
                recentTradesLoader.scheduleMessage(true);

            }
        }

        @Override
        public void setSymbol(String symbol, int marketId) {
            // Gives the loader the new symbol and updates the buy/sell side labels for the mode.
            // The live trade store is switched only when this page is visible, but a load is
            // scheduled either way.
            super.setSymbol(symbol, marketId);
            recentTradesLoader.setSymbol(symbol);
            recentTradesView.updateSideLabels(symbol, isSpot);
            if (visible) {
                LastTradeStore.getInstance().switchSymbol(symbol);
            }
            recentTradesLoader.scheduleMessage(true);
        }

        /**
         * The event data is a symbol string. A load is scheduled only when it matches this page's
         * symbol and the page is visible.
         */
        public void handleUiEvent(UiEvent event) {
            if (!TextUtils.isEmpty(symbol) && TextUtils.equals((CharSequence) event.data, symbol)
                    && visible) {
                recentTradesLoader.scheduleMessage(false);
            }
        }
    }

    /**
     * Builds only one of its two views, chosen by isSpot at construction time, which is why
     * initView sets isSpot before creating the pages. Every later branch on isSpot uses the view
     * that was built.
     */
    private class InfoPage extends PositionModuleBase {
        private SpotInfoView spotInfoView;
        private ContractInfoView contractInfoView;

        public InfoPage(Context context, TitleListener titleListener) {
            super(context, 0, titleListener);
            if (isSpot) {
                spotInfoView = new SpotInfoView(context);
            } else {
                contractInfoView = new ContractInfoView(context);
            }
        }

        @Override
        public View onCreateView(ViewGroup parent) {
            if (isSpot) {
                return spotInfoView;
            } else {
                return contractInfoView;
            }
        }

        @Override
        public CharSequence getTitle() {
            if (isSpot) {
                return context.getResources().getString(ResourceIds2.spotInfoTitle);
            } else {
                return context.getResources().getString(ResourceIds2.contractInfoTitle);
            }
        }

        /**
         * Only the contract info view refreshes, both on activation and on a UI event; the spot
         * view changes only through setSymbol.
         */
        @Override
        public void onActiveChanged(boolean active) {
            super.onActiveChanged(active);
            if (active) {
                if (!isSpot) {
                    contractInfoView.requestRefresh();
                }
            }
        }

        @Override
        public void onUiEvent(UiEvent event) {
            if (!isSpot) {
                contractInfoView.requestRefresh();
            }
        }

        @Override
        public void setSymbol(String symbol, int marketId) {
            super.setSymbol(symbol, marketId);
            if (isSpot) {
                spotInfoView.setSymbol(symbol);
            } else {
                contractInfoView.setSymbol(symbol);
            }
        }
    }
}
