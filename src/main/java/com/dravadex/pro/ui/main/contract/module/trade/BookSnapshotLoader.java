/*
 * Builds a throttled snapshot of the shared OrderBookManager book. Each doWork call takes the ask
 * and bid lists, cuts each to the current depth (15 rows unless setDepth changes it), and reverses
 * the asks. The product field of the returned Snapshot is left null here.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import orderbook.OrderBookManager;

import workthread.ThrottledTask;

public abstract class BookSnapshotLoader extends ThrottledTask<BookSnapshotLoader.Snapshot> {
    private int depth = 15;

    public BookSnapshotLoader() {
        super("OrderBookLoader", 500);
    }

    public static class Snapshot {
        public List<BookModel> bids;
        public List<BookModel> asks;
        public ProductItemModel product;
    }

    /**
     * Copies only when the list is longer than size; null lists and lists that already fit are
     * returned as the same object.
     */
    private List<BookModel> truncate(List<BookModel> list, int size) {
        if (list != null && list.size() > size) {
            return new ArrayList<>(list.subList(0, size));
        }
        return list;
    }

    @Override
    public Snapshot doWork() {
        Snapshot snapshot = new Snapshot();

        // The ask book stands above the price, so its best (lowest) ask comes last, next to it.
        snapshot.asks = truncate(OrderBookManager.getInstance().getAsks(), depth);
        Collections.reverse(snapshot.asks);
        snapshot.bids = truncate(OrderBookManager.getInstance().getBids(), depth);
        return snapshot;
    }

    /**
     * The new depth applies from the next doWork call; nothing is reloaded here.
     */
    public void setDepth(int depths) {
        this.depth = depths;
    }
}
