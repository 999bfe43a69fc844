/*
 * Trade tab page that hands one symbol to its header, lite K-line, order book, position tab and
 * order-entry views, and forwards tab visibility to each of them. setSymbol also clears the held
 * position and starts fresh order parameters.
 */
package com.dravadex.pro.ui.main.contract.tab;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.chart.TradeLiteKLineView;
import com.dravadex.pro.ui.main.contract.module.position.PositionOrderTabView;
import com.dravadex.pro.ui.main.contract.module.trade.ContractCreateOrderView;
import com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView;

import app.resources.ResourceIds2;

import app.callback.IndexedCallback;

import app.kline3.FavorHeaderView;

import app.trade3.OrderParams;

public class ContractTradePage2 extends BaseTabPage {
    public String symbol;
    public FavorHeaderView orderPanel;
    public TradeLiteKLineView liteKLineView;
    public TradeOrderBookView orderBookView;
    public PositionOrderTabView positionTab;
    public ContractCreateOrderView createOrderView;
    public TPositionModel position;
    /**
     * Replaced with a new OrderParams on every setSymbol, so state from the previous symbol does
     * not carry over.
     */
    public OrderParams tradeState;
    public IndexedCallback eventCallback;
    public boolean isSpot;

    @Override
    public String getTabName() {
        // The label comes from string resources, unlike the chart tab's fixed text.
        return getResources().getString(ResourceIds2.tab_trade);
    }

    @Override
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        // After the base class records the flag, four child views receive it, so all four must
        // already exist when visibility changes.
        super.setIsVisibleToUser(isVisibleToUser);
        createOrderView.setActive(isVisibleToUser);
        orderBookView.setActive(isVisibleToUser);
        liteKLineView.updateVisibilityState(isVisibleToUser);
        positionTab.updateSelection(isVisibleToUser);
    }

    public void setOnEventCallback(IndexedCallback callback) {
        eventCallback = callback;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        position = null;
        tradeState = new OrderParams();

        // Bound with 2, unlike the chart page's 1.
        orderPanel.bind(symbol, 2);

        liteKLineView.setSymbol(symbol);
        orderBookView.setSymbol(symbol);
        // The spot flag is pushed again on every symbol change, after the symbol itself.
        orderBookView.setIsSpot(isSpot);

        positionTab.setSymbol(symbol, 0);
        createOrderView.setSymbol(symbol);
    }

    protected ContractTradePage2() {
        super(null);
    }
}
