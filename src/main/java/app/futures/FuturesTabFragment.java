/*
 * Hosts the futures tab: three FutureTradePage instances (USDT-M, USDC-M and COIN-M at tab indices
 * 0, 1 and 2) inside a TabPageView, plus a top banner that shows trade limits. The current symbol
 * lives in the symbol field and is also persisted through TradeSymbolSettings. setSymbol stores
 * the symbol, selects the tab that matches its margin type, refreshes the banner and requests the
 * position over the socket. Most symbol changes end in setSymbol: intents, tab swipes, page
 * callbacks, position-switch events and main-tab reclicks. receiveMsgAndRefresh sends UI events to
 * the visible page, except position replies, which go to all three pages; initViews must run
 * before anything touches the pages or tabView.
 */
package app.futures;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dravadex.pro.manager.config.item.TTradeLimitModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.tab.FutureTradePage;
import com.dravadex.pro.ui.main.contract.zz.TradeTopBannerView;
import com.dravadex.pro.view.container.TabPageView;

import appconfig.ExtraKeys;
import app.callback.IndexedCallback;
import app.callback.ProductItemCallback;
import app.config.cache.MarketInfoCache;
import app.config.cache.TradingConfigCache;
import app.navigation.UrlRouter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.websocket.SocketManager;

import bean.TextPair;
import bean.TradeBannerUpdateEvent;

import symbol.SymbolUtils;

import settings.TradeSymbolSettings;

import tabs.TabFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Arrays;
import java.util.List;

import event.UiEvent;

/**
 * 合约界面, 主tab, 包含U本位合约, USDC合约, 币本位合约以及顶部横幅
 */
public class FuturesTabFragment extends TabFragment {
    public FutureTradePage coinPage;
    public FutureTradePage usdcPage;
    public FutureTradePage usdtPage;
    public Handler handler;

    /**
     * -1 means no inner page was requested. positionReceived becomes true once a position reply for
     * the current symbol arrives, and every symbol change resets it.
     */
    public int page_index;
    public boolean positionReceived;
    /**
     * The symbol on the active page; setSymbol keeps it in step with TradeSymbolSettings, and
     * while it is empty initViews falls back to the saved contract symbol.
     */
    public String symbol;

    public TabPageView tabView;
    public TradeTopBannerView topBanner;


    public FuturesTabFragment() {
        symbol = "";
        page_index = -1;
        positionReceived = false;
        handler = new Handler();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.fragment_futures_tab;
    }

    @Override
    public void initView(View view) {
        initViews(view);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {
        // All three pages get the fragment's visibility, not only the selected one, so this relies
        // on initViews having created them.
        super.onUserVisibleChanged(isVisible);
        usdtPage.setIsVisibleToUser(isVisible);
        usdcPage.setIsVisibleToUser(isVisible);
        coinPage.setIsVisibleToUser(isVisible);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Before the views exist only the symbol is taken from the intent; initViews picks it up
        // later because symbol is then non-empty.
        if (intent == null || tabView == null || usdtPage == null) {
            readSymbolFromIntent(intent);
            return;
        }
        // The requested inner page is applied first, but setSymbol below may move to another tab
        // when the symbol's margin type belongs there.
        page_index = intent.getIntExtra("page_inner_index", -1);
        if (page_index >= 0)
            tabView.setCurrentIndex(page_index);

        readSymbolFromIntent(intent);
        setSymbol(symbol);
        if (tabView != null) {
            // Re-read after setSymbol so the scroll-to-top hits the page actually shown; any index
            // other than 0 or 1 scrolls the coin page.
            page_index = tabView.getCurrentItem();
            if (page_index == 0)
                usdtPage.scrollToTop();
            else if (page_index == 1)
                usdcPage.scrollToTop();
            else {
                coinPage.scrollToTop();
            }
        }
    }

    public final void initViews(View view) {
        topBanner = findView(ResourceIds.trade_top_banner);
        usdtPage = new FutureTradePage(getActivity(), "USDT-M");
        usdcPage = new FutureTradePage(getActivity(), "USDC-M");
        coinPage = new FutureTradePage(getActivity(), "COIN-M");
        tabView = findView(ResourceIds.tab_page_view);

        // List order fixes the tab indices (0 USDT-M, 1 USDC-M, 2 COIN-M) that setSymbol,
        // setSymbolForTab and the event routing all depend on.
        List<BaseTabPage> list = Arrays.asList(usdtPage, usdcPage, coinPage);
        tabView.setTabPages(list);
        tabView.setPageSelectCallback(new TabPageView.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one page is marked active, then the symbol saved for that tab is loaded
                // and the switch is reported.
                usdtPage.setPageActive(position == 0);
                usdcPage.setPageActive(position == 1);
                coinPage.setPageActive(position == 2);
                setSymbolForTab(position);
                PointReporter.getInstance().trackButtonClick("futures_tab_" + position, "futures");

            }
        });
        if (tabView != null) {
            if (page_index >= 0) {
                tabView.setCurrentIndex(page_index);
            }
        }
        // The USDT page starts active whatever page_index says; setSymbol then moves to the tab
        // that the symbol belongs to.
        usdtPage.setPageActive(true);
        usdcPage.setPageActive(false);
        coinPage.setPageActive(false);
        if (symbol.isEmpty()) {
            symbol = TradeSymbolSettings.getContractSymbol();
        }
        setSymbol(symbol);
        // One callback is shared by all pages, so onPageEvent cannot tell which page raised an
        // event.
        IndexedCallback<Double> eventCallback = (value, kind) -> onPageEvent(value, kind);
        usdtPage.setOnEventCallback(eventCallback);
        usdcPage.setOnEventCallback(eventCallback);
        coinPage.setOnEventCallback(eventCallback);
        // Registered only after the views exist, because onTradeBannerUpdate reads topBanner and
        // symbol.
        EventBus.getDefault().register(this);
    }

    /**
     * Kinds 1 and 2 both select tab 1. Kind 3 opens the host's product picker for the current
     * symbol and passes the tab as a 1-based number, so tab 0 becomes 1. Other kinds are ignored,
     * and the host activity must be a MainTabActivity.
     */
    public final void onPageEvent(Double value, int kind) {
        if (kind != 1 && kind != 2) {
            if (kind == 3) {
                int currentItem = tabView.getCurrentItem();
                ((MainTabActivity) getActivity()).showFragment(symbol, false, new ProductItemCallback() {
                    @Override
                    public void onProduct(ProductItemModel productItemModel) {
                        ((MainTabActivity) getActivity()).closeTabFragment();
                        if (productItemModel != null && productItemModel.isSpot) {
                            UrlRouter.openMainTabSymbol(getContext(), productItemModel.symbol, true);
                        } else if (productItemModel != null && !symbol.equalsIgnoreCase(productItemModel.symbol)) {
                            setSymbol(productItemModel.symbol);
                        }
                    }
                }, currentItem + 1);
            }
        } else if (kind == 1) {
            tabView.setCurrentIndex(1);
        } else {
            tabView.setCurrentIndex(1);
        }
    }

    /**
     * Takes the symbol extra only when it is non-empty and not already current (ignoring case),
     * trims surrounding whitespace and persists it. The pages are not touched; handleIntent calls
     * setSymbol afterwards.
     */
    public final void readSymbolFromIntent(Intent intent) {
        if (intent != null) {
            String extraSymbol = intent.getStringExtra(ExtraKeys.symbol);
            if (extraSymbol != null && !extraSymbol.isEmpty() && !extraSymbol.equalsIgnoreCase(symbol)) {
                symbol = extraSymbol.replaceAll("^\\s+|\\s+$", "");
                TradeSymbolSettings.setSymbol(symbol);
            }
        }
    }

    /**
     * positionReceived is reset before the request so that a reply for an earlier symbol cannot
     * count; receiveMsgAndRefresh sets it again on a reply whose symbol matches.
     */
    public final void notifySymbolChanged() {
        positionReceived = false;
        SocketManager.getInstance().queryPosition(symbol);
    }

    /**
     * Null pairs and spot titles are ignored. setSymbol runs first, so the tab switches to the
     * symbol's margin type, and the index read after it picks the page that gets the event.
     */
    public final void onPositionSwitch(final TextPair textPair) {
        if (textPair != null && !MarketInfoCache.getInstance().isSpotProduct(textPair.title)) {
            setSymbol(textPair.title);
            int tabIndex = tabView.getCurrentItem();
            if (tabIndex == 2) {
                coinPage.onPositionTitleEvent(textPair);
            } else if (tabIndex == 1) {
                usdcPage.onPositionTitleEvent(textPair);
            } else {
                usdtPage.onPositionTitleEvent(textPair);
            }
        }
    }

    /**
     * Needs tabView from initViews. Coin-margined symbols go to tab 2, USDC-margined ones to tab
     * 1, and any other symbol lands on tab 0. The tab changes only when it differs; then the
     * banner subscriber is called directly for a synchronous refresh, and the position is queried.
     */
    public final void setSymbol(String newSymbol) {
        symbol = newSymbol;
        TradeSymbolSettings.setSymbol(newSymbol);
        PointReporter.getInstance().trackEventData("symbol_switch", "symbol = " + newSymbol);
        boolean isCoin = SymbolUtils.isCoinMargin(newSymbol);
        boolean isUsdc = SymbolUtils.isUsdcMargin(newSymbol);
        int currentItem = tabView.getCurrentItem();
        int tabIndex = 2;

        if (isCoin) {
            if (coinPage != null) {
                coinPage.setSymbol(symbol);
            }
            tabIndex = 2;
        } else if (isUsdc) {
            if (usdcPage != null) {
                usdcPage.setSymbol(symbol);
            }
            tabIndex = 1;
        } else {
            if (usdtPage != null) {
                usdtPage.setSymbol(symbol);
            }
            tabIndex = 0;
        }
        if (currentItem != tabIndex) {
            tabView.setCurrentIndex(tabIndex);
        }
        onTradeBannerUpdate(new TradeBannerUpdateEvent());
        notifySymbolChanged();
    }

    /**
     * Loads the symbol last saved for a tab: the coin-margin one for 2, the USDC one for 1, and
     * the general contract symbol for 0 or any other index.
     */
    public final void setSymbolForTab(int tabIndex) {
        String tabSymbol = TradeSymbolSettings.getContractSymbol();
        if (tabIndex == 2) {
            tabSymbol = TradeSymbolSettings.getCoinMarginSymbol();
        } else if (tabIndex == 1) {
            tabSymbol = TradeSymbolSettings.getUsdcMarginSymbol();
        }
        setSymbol(tabSymbol);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // initView registers once per fragment instance (the root view is kept), so the
        // registration ends with the fragment, not with its view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTradeBannerUpdate(TradeBannerUpdateEvent event) {
        // Skipped until the banner exists and a symbol is set; the limits for the current symbol
        // come from the trading config cache.
        if (topBanner != null && !TextUtils.isEmpty(symbol)) {
            List<TTradeLimitModel.TradeLimitItem> tradeLimits = TradingConfigCache.getInstance().getTradeLimits(symbol);
            topBanner.setTradeBannerModel(tradeLimits);
        }
    }

    @Override
    public void receiveMsgAndRefresh(UiEvent uiEvent) {
        // Every event is dropped while no symbol is set.
        if (symbol != null && !symbol.isEmpty()) {
            String eventName = uiEvent.name;
            if ("UI_EVENT_MAIN_TAB_RECLICK".equalsIgnoreCase(eventName)) {
                // data must be an Integer. Only the value 2 advances the tab, cycling 0 to 1, 1 to
                // 2 and 2 back to 0, and it loads that tab's saved symbol.
                if (((Integer) uiEvent.data).intValue() == 2) {
                    setSymbolForTab((tabView.getCurrentItem() + 1) % 3);
                    return;
                }
                return;
            } else if ("UI_EVENT_POSITION_SWITCH".equalsIgnoreCase(eventName)) {
                onPositionSwitch((TextPair) uiEvent.data);
                return;
            } else if ("_ui_event_perp_position_".equalsIgnoreCase(eventName)) {
                // A position reply for the current symbol sets positionReceived and clears every
                // pending handler callback. The event still reaches all three pages whatever its
                // symbol.
                String positionSymbol = (String) uiEvent.data;
                if (positionSymbol != null && positionSymbol.equals(symbol)) {
                    positionReceived = true;
                    handler.removeCallbacksAndMessages(null);
                }
                usdtPage.bindData(uiEvent);
                usdcPage.bindData(uiEvent);
                coinPage.bindData(uiEvent);
                return;
            } else if (!uiEvent.name.contains("_spot_") && tabView != null) {
                int currentItem = tabView.getCurrentItem();
                if (currentItem == 0) {
                    usdtPage.bindData(uiEvent);
                } else if (currentItem == 1) {
                    usdcPage.bindData(uiEvent);
                } else {
                    coinPage.bindData(uiEvent);
                }
            }
        }
    }
}
