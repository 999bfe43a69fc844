/*
 * Runs the spot trading tab: it keeps the current trading symbol, saves it to settings, passes it
 * to the embedded spot page and refreshes the top banner from cached trade limits. A symbol can
 * come from the saved setting, from an intent, or from the product selector, which this fragment
 * opens and answers through ProductSelectCallback. initViews registers the fragment with EventBus
 * and onDestroyView unregisters it, while UI events go to the spot page except those named as
 * perpetual events.
 */
package bravibex;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.manager.config.item.TTradeLimitModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.zz.TradeTopBannerView;
import com.dravadex.pro.ui.main.spot.tab.BraviBexPage;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;

import app.callback.IndexedCallback;
import app.config.cache.MarketInfoCache;
import app.config.cache.TradingConfigCache;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import appconfig.ExtraKeys;
import bean.TradeBannerUpdateEvent;
import event.UiEvent;
import settings.TradeSymbolSettings;
import tabs.TabFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 现货交易
 */
public class BraviBexFragment extends TabFragment {

    /**
     * Taken from the "page_inner_index" intent extra, and -1 when the extra is absent.
     */
    public int pageInnerIndex = -1;

    /**
     * Empty means no symbol has been chosen yet; initViews then falls back to the saved spot
     * symbol.
     */
    public String symbol = "";
    public TradeTopBannerView tradeBanner;
    public TextView tickerView, convertButton, buyButton;
    public BraviBexPage spotPage;

    /**
     * Static accessors let ProductSelectCallback read and apply the symbol, since changeSymbol is
     * private.
     */
    public static String getSymbol(BraviBexFragment fragment) {
        return fragment.symbol;
    }

    public static void applySymbol(BraviBexFragment fragment, String symbol) {
        fragment.changeSymbol(symbol);
    }

    private void initViews(View rootView) {
        tradeBanner = findView(ResourceIds.tradeTopBanner);
        tickerView = findView(ResourceIds.tickerView);
        convertButton = findView(ResourceIds.convertButton);
        buyButton = findView(ResourceIds.buyButton);
        spotPage = findView(ResourceIds.braviBexPage);
        spotPage.setVisible(true);

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConvertTab();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toCoin = MarketInfoCache.getInstance().getCoinAlias(symbol);
                BuyCryptoActivity.startWithCurrency(getContext(), toCoin);
                PointReporter.getInstance().trackPageView("trade_tab_2");
            }
        });

        // handleIntent may have set symbol before the views existed; only an empty symbol is
        // replaced with the saved one.
        if (symbol.isEmpty()) symbol = TradeSymbolSettings.getSpotSymbol();
        changeSymbol(symbol);


        // The spot page reports actions as (value, type) pairs, handled by onSpotEvent.
        IndexedCallback<Double> callback = (value, index) -> {
            BraviBexFragment.this.onSpotEvent(value, index);
        };
        spotPage.setOnEventCallback(callback);

        // Registration happens after the views are bound, so onTradeBannerUpdate always has
        // tradeBanner set.
        EventBus.getDefault().register(this);
    }

    /**
     * Type 3 opens the product selector; 1 and 2 switch the order side, with 1 meaning buy. For
     * the selector, marketType is 1 for a symbol ending in "USDT" (e.g. "BTCUSDT"), 2 for any
     * other symbol and 0 when the symbol is empty.
     */
    private void onSpotEvent(Double price, int type) {
        switch(type) {
            case 3:
                int marketType = 0;
                if (!TextUtils.isEmpty(this.symbol)) {
                    if (this.symbol.endsWith("USDT")) {
                        marketType = 1;
                    } else {
                        marketType = 2;
                    }
                }

                ((MainTabActivity)this.getActivity()).showFragment(this.symbol, true, new ProductSelectCallback(this), marketType);
                break;
            case 1:
            case 2:
                spotPage.setBuySide(type == 1);
            default:
                break;
        }
    }

    /**
     * Persists the symbol, reports the switch, updates the spot page if it exists and refreshes
     * the banner right away, not through EventBus.
     */
    private void changeSymbol(String symbol) {
        this.symbol = symbol;
        TradeSymbolSettings.setSpotSymbol(symbol);
        PointReporter.getInstance().trackButtonClickWithMark("spot_trade_switch_symbol", "trade", symbol);
        if (spotPage != null) {
            this.spotPage.setSymbol(this.symbol);
        }
        onTradeBannerUpdate(new TradeBannerUpdateEvent());
    }

    @Override
    public void initView(View view) {
        initViews(view);
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        spotPage.setIsVisibleToUser(isVisibleToUser);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        this.pageInnerIndex = intent.getIntExtra("page_inner_index", -1);

        String newSymbol = intent.getStringExtra(ExtraKeys.symbol);
        // Trims only when the new symbol differs ignoring case, and the check uses the untrimmed
        // value, so " ethusdt " against "ETHUSDT" counts as different and becomes "ethusdt".
        if (!TextUtils.isEmpty(newSymbol) && !this.symbol.equalsIgnoreCase(newSymbol)) {
            this.symbol = newSymbol.replaceAll("^\\s+|\\s+$", "");
        }

        // Before the views exist only the field is updated; initViews applies it later.
        if (spotPage == null) {
            return;
        }

        // Any non-empty extra re-applies the symbol, even when it matched the current one.
        if (!TextUtils.isEmpty(newSymbol)) {
            changeSymbol(this.symbol);
        }
        spotPage.scrollToTop();
    }


    public final void openConvertTab() {
        String convertCurrency = MarketInfoCache.getInstance().getCoinAlias(symbol);
        ConvertTabActivity.startWithCurrency(getContext(), convertCurrency);
        PointReporter.getInstance().trackPageView("trade_tab_1");
    }

    @Override
    public int getLayoutId() {
        return ResourceLayouts.fragmentBraviBex;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread; skipped until views are bound and a symbol is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTradeBannerUpdate(TradeBannerUpdateEvent event) {
        if (this.tradeBanner != null && !TextUtils.isEmpty(this.symbol)) {
            List<TTradeLimitModel.TradeLimitItem> list = TradingConfigCache.getInstance().getTradeLimits(this.symbol);

            this.tradeBanner.setTradeBannerModel(list);
        }
    }

    @Override
    public void receiveMsgAndRefresh(UiEvent event) {
        // No events are handled while the symbol is empty.
        if (this.symbol != null && !this.symbol.isEmpty()) {
            if (event.name.equalsIgnoreCase("UI_EVENT_MAIN_TAB_RECLICK")) {
                int tabIndex = (Integer)event.data;
            } else {
                // Spot order events and any event whose name lacks "_perp_" go to the spot page;
                // names containing "_perp_" are dropped.
                if (event.name.equalsIgnoreCase("_ui_event_spot_order")) {
                    if (spotPage != null) {
                        this.spotPage.bindData(event);
                    }
                } else if (!event.name.contains("_perp_")) {
                    if (spotPage != null) {
                        this.spotPage.bindData(event);
                    }
                }
            }
        }
    }

}
