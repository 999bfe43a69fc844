/*
 * A throttled task that reads the recent trades of one symbol from LastTradeStore and trims them
 * to limit.
 */
package app.orderbook;

import com.dravadex.pro.manager.ws.lasttrade.LastTradeModel;

import app.trades.LastTradeStore;

import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecentTradesLoader extends ThrottledTask<BaseRecentTradesLoader.RecentTradesData> {
    public int limit;
    /**
     * Set through setSymbol before the task runs; doWork passes it straight to LastTradeStore.
     */
    public String symbol;

    public BaseRecentTradesLoader(int limit) {
        super("RecentTradesLoader", 400);
        this.limit = limit;
    }

    @Override
    public RecentTradesData doWork() {
        RecentTradesData data = new RecentTradesData();
        data.trades = limitList(LastTradeStore.getInstance().getTrades(symbol), limit);
        return data;
    }

    /**
     * Longer lists become a copy of the first limit entries, and shorter or null lists are
     * returned unchanged. With limit 30, 100 trades give a 30-entry copy.
     */
    private List<LastTradeModel> limitList(List<LastTradeModel> original, int limit) {
        if (original != null && original.size() > limit) {
            return new ArrayList<>(original.subList(0, limit));
        }
        return original;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public static class RecentTradesData {
        public List<LastTradeModel> trades;
    }
}
