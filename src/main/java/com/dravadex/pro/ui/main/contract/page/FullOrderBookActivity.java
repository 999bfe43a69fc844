/*
 * Shows a full-screen order book for one symbol, with its last and mark prices. A
 * BaseOrderBookLoader, constructed with 25 and 250L, delivers OrderBookData. Each result has
 * display amounts filled into its asks and bids, is passed to the OrderBookView, and then triggers
 * a price refresh from MarketListManager. onResume subscribes the symbol with OrderBookManager,
 * schedules a message and starts the loader, and onDestroy stops the loader and cancels what it
 * has scheduled.
 */
package com.dravadex.pro.ui.main.contract.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;
import com.dravadex.pro.ui.main.contract.module.book.OrderBookView;

import resources.LayoutIds;
import app.resources.ResourceIdsB;

import app.market.MarketListManager;
import app.util.NumberFormatUtils;
import app.config.cache.MarketInfoCache;
import app.orderbook.BaseOrderBookLoader;
import orderbook.OrderBookManager;

import appconfig.ExtraKeys;

import java.util.List;

public class FullOrderBookActivity extends BaseActivity {

    /**
     * The symbol's price precision from MarketInfoCache. It is used only to format the zero
     * placeholders when no market item exists.
     */
    public int precision;
    public TextView markPriceView;
    public TextView lastPriceView;
    public OrderBookView orderBookView;
    public String symbol;

    /**
     * Built as a field initializer, so it exists before onCreate. The null check on orderBookView
     * covers any result arriving before the view is bound.
     */
    public BaseOrderBookLoader orderBookTask = new BaseOrderBookLoader(25, 250L) {
        @Override
        public void onResult(OrderBookData orderBookData) {
            if (orderBookView != null) {
                formatBookAmounts(orderBookData.asks);
                formatBookAmounts(orderBookData.bids);
                orderBookView.updateBooks(orderBookData.bids, orderBookData.asks);
                updatePrices();
            }
        }
    };

    public final void formatBookAmounts(List<BookModel> list){
        // With an empty symbol, nothing is formatted and the rows keep whatever display strings
        // they already had.
        if (!TextUtils.isEmpty(symbol)) {
            for (BookModel item : list) {
                // The loop stops at the first null entry, leaving any entries after it unchanged.
                if (item == null) return;
                // A row with size 0 or less shows "--". A row with a positive size shows its
                // preformatted size string.
                if (item.size > 0) {
                    item.displayAmountStr = item.formatSizeStr;
                } else {
                    item.displayAmountStr = "--";
                }
            }
        }
    }

    public final void updatePrices() {
        ContractListItemModel itemModel = MarketListManager.getInstance().getContractItem(symbol);
        if (itemModel != null) {
            // The last price gets a leading "$", while the mark price string is shown as it is.
            lastPriceView.setText(String.format("$%s", itemModel.priceStr));
            markPriceView.setText(itemModel.markPriceStr);
        } else {
            // With no market item, both fields show zero formatted to the symbol's price
            // precision, and the last price still gets its "$" prefix.
            lastPriceView.setText(String.format("$%s", NumberFormatUtils.formatFixed(0.0, precision)));
            markPriceView.setText(NumberFormatUtils.formatFixed(0.0, precision));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_full_order_book);

        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        if (symbol == null) {
            symbol = "BTCUSDT";
        }
        precision = MarketInfoCache.getInstance().getPricePrecision(symbol);

        lastPriceView = findViewById(ResourceIdsB.last_price);
        markPriceView = findViewById(ResourceIdsB.mark_price);
        orderBookView =  findViewById(ResourceIdsB.order_book);
        orderBookView.setDenseMode();
        // Fills the price fields at once, before the loader delivers its first result.
        updatePrices();
        findViewById(ResourceIdsB.close).setOnClickListener(v -> finish());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderBookTask != null) {
            orderBookTask.stop();
            // stop() comes before cancelScheduled(), which undoes what scheduleMessage set up in
            // onResume.
            orderBookTask.cancelScheduled();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes on every resume, so the book feed for the symbol is requested each time the
        // screen returns to the foreground.
        OrderBookManager.getInstance().subscribe(symbol);
        if (orderBookTask != null) {
            // A message is scheduled before the loader starts, so the first refresh is queued as
            // soon as the loader runs.
            orderBookTask.scheduleMessage(true);
            orderBookTask.start();
        }
    }
}
