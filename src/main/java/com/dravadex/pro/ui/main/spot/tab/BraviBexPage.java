/*
 * Inflates the spot trading layout and wires its parts together: the order form's height sets how
 * the order book lays out its rows, and a tapped book price is pushed into the form's price field.
 * setSymbol hands the symbol to the header, order book, order tabs and order form. bindData
 * ignores every event until a symbol is set, then scrolls to top, schedules a change-rate refresh
 * or passes the event to the order tabs. Visibility changes are passed on to the form, the book
 * and the tabs.
 */
package com.dravadex.pro.ui.main.spot.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.IndexedCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.trade3.IntListener;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.trade.SingleOrderBookView;
import com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView;
import com.dravadex.pro.ui.main.contract.zz.TradeNestedScrollView;
import com.dravadex.pro.ui.main.spot.order.SpotOrderTabView;
import com.dravadex.pro.ui.main.spot.trade.SpotCreateOrderView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import ui.spot.BraviBexHeaderView;

import event.UiEvent;

import refresh.RefreshUtils;

/**
 * 现货，交易
 */
@SuppressLint("ViewConstructor")
public class BraviBexPage extends BaseTabPage {

    private Context context;

    private boolean isSpot = true;
    private boolean visible = false;

    private BraviBexHeaderView orderPanel;
    private SpotCreateOrderView createOrderView;
    private TradeOrderBookView orderBookView;
    private SpotOrderTabView orderTabView;
    private TradeNestedScrollView scrollView;


    private String symbol;
    private IndexedCallback eventCallback;

    public BraviBexPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BraviBexPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater.from(context).inflate(ResourceIdsB.page_spot_trade, this);
        initView();
    }

    private void initView() {
        // No refresh listener is passed here, unlike the chart page.
        RefreshUtils.setup((SmartRefreshLayout) findViewById(ResourceIds.refresh_layout), true, null);
        orderPanel = new BraviBexHeaderView(context, this, isSpot);
        createOrderView = findViewById(ResourceIds.create_order_view);
        orderBookView = findViewById(ResourceIds.trade_order_book_view);
        orderTabView = findViewById(ResourceIds.order_tab_view);
        scrollView = findViewById(ResourceIds.nested_scroll_view);

        orderTabView.init(1);

        // The form reports its height in pixels, and the book lays out its rows to fit beside it.
        createOrderView.setOnHeightChangeListener(new IntListener() {
            @Override
            public void onValue(int height) {
                orderBookView.layoutBooks(height);
            }
        });

        orderBookView.setOrderBookClickCallback(new SingleOrderBookView.ClickCallback() {
            @Override
            public void onPriceClick(double price) {
                createOrderView.setPriceWithAnimation(price);
            }
        });
        // A header tap reports index 3 to the page callback, with no price; nothing is sent while
        // no callback is set.
        orderPanel.setOnHeaderClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventCallback != null) {
                    eventCallback.onResult(0.0, 3);
                }
            }
        });
    }

    @Override
    public String getTabName() {
        return getResources().getString(ResourceIds2.spot_trade_tab);
    }



    @Override
    public void bindData(UiEvent event) {
        // The base class sees every event, even before a symbol is set.
        super.bindData(event);

        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        if (event.name.equalsIgnoreCase("UI_EVENT_LITE_SHOW_CHANGE")) {
            // For this event the data must be a non-null Integer, or the cast throws; values 0 and
            // 1 fall through to the later checks.
            int showState = (int) event.data;
            if (showState > 1) {
                scrollToTop();
                // Returning here keeps this event from reaching the order tabs.
                return;
            }
        }

        if (event.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
            // The refresh is queued on the view's message queue instead of running inside event
            // dispatch; the event still goes on to the order tabs below.
            post(new Runnable() {
                @Override
                public void run() {
                    orderPanel.refreshChangeRateLater();
                }
            });
        }

        orderTabView.onEvent(event);
    }


    public void scrollToTop() {
        // Queued on the scroll view so the jump to the top runs after work already waiting on the
        // UI queue.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBuySide(boolean buySide) {
        createOrderView.setBuySide(buySide);
    }

    @Override
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        super.setIsVisibleToUser(isVisibleToUser);
        // Each child gets the same flag, so the form, the book and the tabs all become active or
        // idle together.
        createOrderView.onMarketVisibilityChanged(isVisibleToUser);
        orderBookView.setActive(isVisibleToUser);
        orderTabView.updateVisible(isVisibleToUser);
    }

    /**
     * @param callback 点击界面中交易币对的事件回调
     */
    public void setOnEventCallback(IndexedCallback callback) {
        eventCallback = callback;
    }

    /**
     * The symbol is stored first, because bindData drops events while it is null or empty.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
        orderPanel.bindSymbol(symbol, 4);
        // The book gets its spot flag before its symbol.
        orderBookView.setIsSpot(isSpot);
        orderBookView.setSymbol(symbol);
        orderTabView.setSymbol(symbol);
        createOrderView.setSymbol(symbol);
        // 非现货时按结算币刷新资金
        if (!isSpot) {
            String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);
            FundService.getInstance().onSymbolUpdate(symbol, coin);
        }
    }
}
