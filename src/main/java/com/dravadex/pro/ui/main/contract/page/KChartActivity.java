/*
 * Shows a full-screen price chart for one symbol, using a spot or a contract chart page depending
 * on MarketInfoCache.isSpotProduct. A DrawerLayout holds a MarketFragment panel for choosing
 * another symbol. A pick goes through SymbolChangeListener, which either rebuilds the chart when
 * the market type changes or re-points the current page. It then stores the symbol in
 * TradeSymbolSettings and closes the panel. Chart pages report user actions through eventCallback
 * into onChartCallback. UiEvents from EventBus reach only the active page and are filtered by
 * markers in the event name. Back closes an open panel before it closes the screen.
 */
package com.dravadex.pro.ui.main.contract.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.ui.main.contract.tab.ContractChartPage;
import com.dravadex.pro.ui.main.spot.tab.SpotChartPage;

import resources.LayoutIds;
import app.resources.ResourceIdsB;

import app.market3.MarketFragment;
import app.config.cache.MarketInfoCache;
import app.util.KeyboardUtils;
import app.kline.KlineCacheManager;
import app.navigation.UrlRouter;
import app.callback.IndexedCallback;
import app.callback.ProductItemCallback;

import appconfig.ExtraKeys;

import settings.TradeSymbolSettings;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class KChartActivity extends BaseActivity {

    /**
     * The symbol currently on the chart. It changes when a different symbol is picked from the
     * panel.
     */
    public String symbol;
    /**
     * initialSymbol is set once in onCreate and never changes. Cases 1 and 2 compare the current
     * symbol against the symbol the screen opened with.
     */
    public String initialSymbol;
    public MarketFragment tradeFragment;
    /**
     * Decides which chart page initChart builds. After initChart, only the matching page field is
     * non-null.
     */
    public boolean spotMode = false;
    public DrawerLayout drawerLayout;
    /**
     * Set by openPanel and cleared by closePanel. The back handler reads it to decide whether to
     * close the panel or the screen.
     */
    public boolean panelOpen = false;
    public View chartContainer;

    public SpotChartPage spotChartPage;
    public ContractChartPage contractChartPage;

    private void updateContainerWidth(int width){
        // A width below 1 means the panel takes the full screen width. showTradeFragment passes 0,
        // so it always gets the full width.
        if (width < 1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            chartContainer.getLayoutParams().width = metrics.widthPixels;
        } else {
            chartContainer.getLayoutParams().width = width;
        }
    }

    /**
     * launch this activity
     */
    public static void launch(Context context, String symbol) {
        Intent intent = new Intent(context, KChartActivity.class);
        intent.putExtra(ExtraKeys.symbol, symbol);
        context.startActivity(intent);
    }

    public void closePanel(boolean animate) {
        drawerLayout.closeDrawer(chartContainer, animate);
        KeyboardUtils.hideKeyboard(this);
        panelOpen = false;
    }

    // 0 closes, 1 and 2 open the symbol's main tab, 3 opens the symbol panel
    public final void onChartCallback(Double value, int actionId) {
        switch (actionId) {
            case 1:
            case 2:
                if (!symbol.equals(initialSymbol)){
                    UrlRouter.openMainTabSymbol(this, symbol, spotMode);
                }
                // Spot mode checks the counter against 3 and contract mode checks it against 2. A
                // match finishes without any further routing.
                if ((spotMode && ConfigManager.getInstance().counter == 3) ||(!spotMode && ConfigManager.getInstance().counter == 2)) {
                    finish();
                } else {
                    if (symbol.equals(initialSymbol)) {
                        UrlRouter.openMainTabSymbol(this, symbol, spotMode);
                    }
                    finish();
                }
                break;
            case 3:
                // A new listener is passed each time, but showTradeFragment attaches it only when
                // the fragment is first created.
                showTradeFragment(symbol, spotMode, new SymbolChangeListener(), 0);
                break;
            case 0:
                finish();
                break;
        }
    }

    public class SymbolChangeListener implements ProductItemCallback {

        @Override
        public void onProduct(ProductItemModel item) {
            if (item != null) {
                // The comparison ignores case, so picking the same symbol with different letter
                // case only closes the panel.
                if (!symbol.equalsIgnoreCase(item.symbol)) {
                    symbol = item.symbol;
                    boolean spot = MarketInfoCache.getInstance().isSpotProduct(symbol);
                    // A change between spot and contract needs the other page type, so the whole
                    // page is rebuilt. Within the same type, the existing page just switches
                    // symbol.
                    if (spotMode != spot) {
                        spotMode = spot;
                        initChart();
                    } else {
                        if (isSpotMode()) {
                            getSpotChartPage().setSymbol(symbol);
                        } else {
                            getContractChartPage().setSymbol(symbol);
                        }
                    }
                    // The symbol is saved to the spot or the contract slot of TradeSymbolSettings,
                    // depending on the mode after the switch.
                    if (isSpotMode()) {
                        TradeSymbolSettings.setSpotSymbol(symbol);
                    } else {
                        TradeSymbolSettings.setSymbol(symbol);
                    }
                }
            }
            // Runs for any item, including null, so the panel always closes after a pick.
            closePanel(true);
        }
    }

    public void openPanel(){
        drawerLayout.openDrawer(chartContainer);
        panelOpen = true;
    }

    /**
     * A method reference, so both chart page types send their actions into onChartCallback.
     */
    public IndexedCallback<Double> eventCallback = this::onChartCallback;

    public final void initChart(){
        FrameLayout frameLayout = findViewById(ResourceIdsB.activity_chart_content_view);
        // Removes the old page before adding the new one, so the content view holds only one chart
        // page at a time.
        frameLayout.removeAllViews();
        if (spotMode) {
            spotChartPage = new SpotChartPage(KChartActivity.this);
            frameLayout.addView(spotChartPage);
            spotChartPage.setSymbol(symbol);
            spotChartPage.setOnEventCallback(eventCallback);
            spotChartPage.setIsVisibleToUser(true);
            spotChartPage.setVisible(true);
            // Clearing the other page keeps onUIEvent and the getters pointed only at the active
            // page.
            contractChartPage = null;
        } else {
            contractChartPage = new ContractChartPage(KChartActivity.this);
            frameLayout.addView(contractChartPage);
            contractChartPage.setSymbol(symbol);
            contractChartPage.setOnEventCallback(eventCallback);
            contractChartPage.setIsVisibleToUser(true);
            spotChartPage = null;
        }
    }

    boolean isSpotMode() {
        return spotMode;
    }

    SpotChartPage getSpotChartPage() {
        return spotChartPage;
    }

    ContractChartPage getContractChartPage() {
        return contractChartPage;
    }

    public void showTradeFragment(String symbol, boolean isSpot, ProductItemCallback chooseCallback, int inTab) {
        FragmentManager fm = getSupportFragmentManager();
        // Once state is saved, committing a fragment transaction would throw, so the panel is
        // simply not shown.
        if (fm.isStateSaved()) return;
        if (tradeFragment == null) {
            tradeFragment = new MarketFragment();
            Bundle data = new Bundle();
            data.putString(ExtraKeys.symbol, symbol);
            data.putBoolean(ExtraKeys.isSpot, isSpot);
            data.putInt(ExtraKeys.categoryIndex, 0);
            tradeFragment.setArguments(data);
            tradeFragment.setSymbolChooseListener(chooseCallback);
            // The full-width panel is set only when the fragment is first created. Later calls
            // reuse the fragment and switch its tab.
            updateContainerWidth(0);
        } else {
            tradeFragment.setRetainInstance(true);
            tradeFragment.selectSymbolTab(isSpot, 0);
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Puts the fragment into the drawer panel container, which openPanel then slides open.
        ft.replace(ResourceIdsB.activity_chart_panel, tradeFragment);
        ft.commit();
        openPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_chart);
        drawerLayout = findViewById(ResourceIdsB.activity_chart_root);
        chartContainer = findViewById(ResourceIdsB.activity_chart_panel);
        String symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        // A missing or empty symbol extra falls back to "BTCUSDT".
        if (TextUtils.isEmpty(symbol)) {
            symbol = "BTCUSDT";
        }
        this.symbol = symbol;
        // Remembered for onChartCallback, which compares it with the current symbol.
        initialSymbol = symbol;
        spotMode = MarketInfoCache.getInstance().isSpotProduct(symbol);
        initChart();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Locked open while open and unlocked once closed, so closing goes through
                // closePanel or the back handler, which keep panelOpen in step.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Registered after initChart, so a chart page already exists when events arrive.
        EventBus.getDefault().register(this);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (tradeFragment != null && panelOpen) {
                    closePanel(true);
                } else {
                    finish();
                }
            }
        });
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (symbol == null || symbol.isEmpty() || event == null) {
            return;
        }
        if (spotMode) {
            // In spot mode, events whose name contains "_perp_" are dropped. In contract mode,
            // names containing "_spot_" are dropped.
            if (event.name.contains("_perp_")) {
                return;
            }
            if (spotChartPage != null) {
                spotChartPage.bindData(event);
            }
        } else {
            if (event.name.contains("_spot_")) {
                return;
            }
            if (contractChartPage != null) {
                contractChartPage.bindData(event);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unsubscribes the current symbol, which may differ from the one the screen opened with.
        KlineCacheManager.getInstance().unsubscribe(symbol);
        super.onDestroy();
    }
}
