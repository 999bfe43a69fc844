/*
 * Snapshots the order book as a ThrottledTask named "OrderBookLoader", with an interval of 400
 * unless another is given. doWork reads bids and asks from OrderBookManager and trims each to
 * depth.
 */
package app.orderbook;

import com.dravadex.pro.manager.ws.orderbook.item.BookModel;

import orderbook.OrderBookManager;

import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrderBookLoader extends ThrottledTask<BaseOrderBookLoader.OrderBookData> {
    public int depth;

    public BaseOrderBookLoader(int depth) {
        super("OrderBookLoader", 400);
        this.depth = depth;
    }

    public BaseOrderBookLoader(int depth, long defaultInterval) {
        super("OrderBookLoader", defaultInterval);
        this.depth = depth;
    }

    @Override
    public OrderBookData doWork() {
        OrderBookData data = new OrderBookData();
        data.bids = limitList(OrderBookManager.getInstance().getBids(), depth);
        data.asks = limitList(OrderBookManager.getInstance().getAsks(), depth);
        return data;
    }

    /**
     * Lists longer than limit come back as a new copy of the first limit entries; shorter or null
     * lists are returned as the same object. With depth 20, 50 bids give a 20-entry copy and 10
     * bids give the original list.
     */
    public final List<BookModel> limitList(List<BookModel> original, int limit) {
        if (original != null && original.size() > limit) {
            return new ArrayList<>(original.subList(0, limit));
        }
        return original;
    }

    public static class OrderBookData {
        public List<BookModel> bids;
        public List<BookModel> asks;
    }
}
