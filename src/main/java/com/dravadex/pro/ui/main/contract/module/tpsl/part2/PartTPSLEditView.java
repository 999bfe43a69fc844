/*
 * Edit panel for a partial take-profit or stop-loss. It inflates a layout holding one take-profit
 * item and a split view, and a TriggerInfoRows presenter shows price, mark price and a third row.
 * Quantities picked in the split view are passed, with their index, to the take-profit item
 * through the callback set in init. bind stores the order config and symbol, hands them to both
 * children and fills the rows; it has to run before updateLabels, which reads config and symbol.
 * getTPSLInputs returns only the take-profit leg.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import java.util.Arrays;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import ui.trigger.TriggerInfoRows;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class PartTPSLEditView extends FrameLayout {

    public PartTPItemView takeProfitItem;
    public TPSplitView splitView;
    public View leftTab;
    public View rightTab;

    public long timestamp = 0;

    // parts
    public TriggerInfoRows presenter;

    // meta
    public OrderParams config;
    public String symbol;
    public Context context;
    public boolean isLong;

    public String formattedPrice;
    public String priceUnit;

    public PartTPSLEditView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public final void init() {
        LayoutInflater.from(context).inflate(ResourceIdsB.partTpslEditView, this);

        // The layout's confirm and cancel buttons serve as the left and right tabs;
        // setTabClickListeners attaches their handlers.
        leftTab = findViewById(ResourceIds.confirmButton);
        rightTab = findViewById(ResourceIds.cancelButton);
        takeProfitItem = findViewById(ResourceIds.partTakeProfitItem);

        splitView = findViewById(ResourceIds.tpSplitView);
        splitView.setQtyCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double qty, int index) {
                takeProfitItem.onQtyFilled(qty, index);
            }
        });

        presenter = new TriggerInfoRows();
        presenter.bind(this);
    }

    public void scheduleRefresh() {
        // Posting defers refresh to a later pass of the UI thread's message queue, after work
        // already queued there, such as layout.
        splitView.post(new Runnable() {
            @Override
            public void run() {
                splitView.refresh();
            }
        });
    }

    public void setRequestPrice(double price) {
        takeProfitItem.setOnRequest(price);
    }

    public void setTabClickListeners(OnClickListener leftTabListener, OnClickListener rightTabListener) {
        leftTab.setOnClickListener(leftTabListener);
        rightTab.setOnClickListener(rightTabListener);
    }

    public void bind(OrderParams config, String symbol) {
        this.config = config;
        this.symbol = symbol;
        // formattedPrice holds the settle coin name and priceUnit the coin alias for this symbol.
        this.formattedPrice = MarketInfoCache.getInstance().getSettleCoin(this.symbol);
        this.priceUnit = MarketInfoCache.getInstance().getCoinAlias(this.symbol);

        takeProfitItem.bind(config, symbol);
        splitView.setContract(config, symbol);
        updateLabels();
    }

    public TakeProfitStopLoss getTPSLInputs() {
        TakeProfitStopLoss ret = new TakeProfitStopLoss();
        ret.takeProfit = takeProfitItem.getItemInputs();
        return ret;
    }

    public void setPriceText(String text) {
        presenter.setSelectedValue(text);
    }

    public final void updateLabels() {
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        ContractListItemModel item = MarketListManager.getInstance().getContractItem(symbol);
        // A symbol missing from the market list shows "--" as its mark price.
        String currentPrice = item == null ? "--" : item.markPriceStr;
        boolean longSide = config.takeProfitStopLoss.isLong;
        // When orderId is 1, the third row shows the amount title with either the price or the
        // amount, depending on the TP/SL side. Otherwise it shows the order type.
        int buttonLabelOrderType = config.orderId == 1 ? ResourceIds2.amountTitle : ResourceIds2.orderTypeTitle;
        // With orderId 1, the long side passes config.price through formatPlainTrimmed and the
        // other side passes config.amount; any other orderId shows config.orderType unformatted.
        String value = config.orderId == 1 ?
                NumberFormatUtils.formatPlainTrimmed(longSide ? config.price : config.amount) : config.orderType;
        presenter.setTitleIds(Arrays.asList(ResourceIds2.priceTitle, ResourceIds2.markPriceTitle, buttonLabelOrderType));
        presenter.setValues(Arrays.asList(
                StringUtils.formatRoundedWithSeparators(config.stopPrice, pricePrecision),
                currentPrice,
                value
        ));
    }

    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        takeProfitItem.setIsLong(isLong);
    }

    public void setIsTP(boolean isTP) {
        takeProfitItem.setIsTP(isTP);
        splitView.setIsTP(isTP);

        // Only the stop-loss case changes the background; passing true leaves the left tab's
        // current background as it is.
        if(!isTP) leftTab.setBackgroundResource(ResourceIdsA.stopLossButtonBackground);
    }
}
