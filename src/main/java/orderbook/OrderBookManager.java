/*
 * Keeps the order book of one subscribed symbol, fed by socket messages on a dedicated handler
 * thread. start registers for message type 300 (book data) and 100 (connection state); subscribe
 * and switchSymbol build or reuse OrderBookSettings and ask the socket to stream that symbol. Each
 * type 300 message runs through applyUpdate, which optionally computes per-level size changes and
 * aggregates, applies snapshot or incremental data, rebuilds 30-row display lists and caches
 * copies keyed by symbol plus tickSize, after which a UI event is posted. getAsks and getBids hand
 * out copies of those cached rows.
 */
package orderbook;

import event.UiEvent;
import org.greenrobot.eventbus.EventBus;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dravadex.pro.manager.ws.orderbook.item.BookModel;
import com.dravadex.pro.manager.ws.orderbook.item.OrderBookModel;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.config.cache.MarketInfoCache;
import app.orderbook2.OrderBookSettings;
import app.orderbook2.OrderBookUtils;
import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import app.websocket.SocketManager;


/**
 * OrderBook 管理
 */
public class OrderBookManager implements MessageListener {
    /**
     * volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    public static volatile OrderBookManager instance;
    /**
     * Raw levels: replaced by each snapshot, merged into by incremental updates, and trimmed to 30
     * entries per side.
     */
    public List<BookModel> asks;
    public List<BookModel> bids;
    // 聚合后的 bids/asks
    public List<BookModel> displayAsks = new ArrayList<>(30);
    /**
     * After every applyUpdate both display lists hold exactly 30 rows, padded with "--" rows or
     * trimmed, and may be swapped for new list objects when trimmed.
     */
    public List<BookModel> displayBids = new ArrayList<>(30);
    // 缓存的bids/asks，key 是 symbol + tickSize
    public final Map<String, List<BookModel>> asksBySymbol = new ConcurrentHashMap<>();
    /**
     * Key is symbol concatenated with the double tickSize, e.g. "ABC" and -1 give "ABC-1.0", "ABC"
     * and 0.5 give "ABC0.5", so each tick size keeps its own cache entry.
     */
    public final Map<String, List<BookModel>> bidsBySymbol = new ConcurrentHashMap<>();
    // 当前订阅
    public OrderBookSettings subscription;
    /**
     * Price to size from the previous message's raw levels, used only when mergeSizes is on and
     * cleared on every snapshot; prices are Double keys, so only exactly equal prices match.
     */
    public Map<Double,Double> askPrevSizes = new ConcurrentHashMap<>();
    public Map<Double,Double> bidPrevSizes = new ConcurrentHashMap<>();

    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from creating two instances.
     */
    public static OrderBookManager getInstance() {
        if (instance == null) {
            synchronized (OrderBookManager.class) {
                if (instance == null) {
                    instance = new OrderBookManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        // onMessage runs on this thread's looper, off the main thread, so UI updates have to go
        // through the posted event.
        HandlerThread handlerThread = new HandlerThread("fg.OrderBookManager");
        handlerThread.start();
        // 300：订单簿数据；100：重新订阅
        SocketManager.getInstance().getDispatcher().registerListenerOn(this,
                "fg.OrderBookManager", new int[]{
                        300,
                        100
                }, handlerThread.getLooper());
    }

    /**
     * TextUtils.isEmpty also covers null, so a null or empty symbol changes nothing.
     */
    synchronized public void subscribe(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        // tickSize -1 builds fresh settings when none exist yet or they are another symbol's;
        // otherwise the current settings are reused with merging off.
        switchSymbol(symbol, false, -1);
    }

    /**
     * Synchronized with applyUpdate, so the subscription is never replaced while an update is
     * being applied. Example: switchSymbol("ABC", true, 0.5) builds settings with tickSize 0.5 and
     * merging on; a later subscribe("ABC") reuses them but turns merging off.
     */
    synchronized public void switchSymbol(String symbol, boolean isMerged, double tickSize) {
        // 取消上次订阅
        unsubscribe(symbol);

        // Settings are rebuilt for a positive tickSize, on the first call or for another symbol.
        // In the reuse branch (same symbol), tickSize, active, precision and volumeDecimals keep
        // the values already computed for it.
        if (tickSize > 0 || subscription == null || !TextUtils.equals(symbol, subscription.symbol)) {
            // 建立新订阅
            subscription = new OrderBookSettings();

            subscription.symbol = symbol;
            subscription.active = MarketInfoCache.getInstance().isSpotProduct(symbol);
            subscription.tickSize = tickSize;
            subscription.mergeSizes = isMerged;

            subscription.precision = MarketInfoCache.getInstance().getPricePrecision(symbol);

            //永续=>0；其他=>数量精度
            boolean isFutures = MarketInfoCache.getInstance().isInversePerpetual(symbol);
            // volumeDecimals is 0 when isInversePerpetual returns true (inverse perps, sized in whole
            // contracts); otherwise it is the base precision.
            subscription.volumeDecimals = isFutures ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
        } else {
            // 沿用当前订阅，只更新 symbol 并关闭合并
                subscription.mergeSizes = false;
            subscription.symbol = symbol;
        }
        // The reuse branch always subscribes unmerged, since it forced mergeSizes to false above.
        SocketManager.getInstance().subscribeOrderBook(symbol,subscription.mergeSizes);
    }

    /**
     * Called first in every switchSymbol, so the previous order-book stream is dropped before a
     * new one is requested.
     */
    public void unsubscribe(String symbol) {
        SocketManager.getInstance().unsubscribeOrderBook();
    }

    @Override
    public void onMessage(TypedMessage message) {
        // The event is posted even when parsing fails inside applyUpdate, and it carries the live
        // subscription object, not a copy.
        if (message.type == 300) {
            JSONObject jsonObject = (JSONObject) message.value;
            applyUpdate(jsonObject);
            EventBus.getDefault().post(new UiEvent<>("_ui_event_orderbook_", subscription));
        } else if (message.type == 100) {
            boolean isConnected = message.getBoolean();
            // On reconnect the last settings are replayed: a positive tickSize rebuilds them
            // unchanged, while tickSize -1 for the same symbol takes the reuse branch and turns
            // merging off.
            if (isConnected && subscription != null) {
                // 重置为之前的settings
                switchSymbol(subscription.symbol, subscription.mergeSizes, subscription.tickSize);
            }
        }
    }

    /**
     * Reads the cache for the current subscription's key, so right after a switch it returns the
     * new key's rows or 30 placeholder rows.
     */
    public List<BookModel> getAsks() {
        if (subscription == null) {
            return emptyBook();
        }
        String cacheKey = subscription.symbol + subscription.tickSize;
        List<BookModel> asks = asksBySymbol.get(cacheKey);
        List<BookModel> askCopies;
        if (asks == null || asks.size() == 0) {
            askCopies = emptyBook();
        } else {
            askCopies = new ArrayList<>();
            for (BookModel book: asks) {
                // Each row is copied, so callers can change the returned models without touching
                // the cached ones shared with the display lists.
                askCopies.add(new BookModel(book));
            }
        }

        return askCopies;
    }

    public List<BookModel> getBids() {
        if (subscription == null) {
            return emptyBook();
        }

        String cacheKey = subscription.symbol + subscription.tickSize;
        List<BookModel> bids = bidsBySymbol.get(cacheKey);
        List<BookModel> bidCopies;
        // Same rule as getAsks: a missing or empty cache entry yields 30 placeholder rows.
        if (bids == null || bids.size() <= 0) {
            bidCopies = emptyBook();
        } else {
            bidCopies = new ArrayList<>();
            for (BookModel book: bids) {
                bidCopies.add(new BookModel(book));
            }
        }

        return bidCopies;
    }

    // 填充订单簿为空时的默认数据，防止列表空白，30个档位
    public final List<BookModel> emptyBook() {
        // A fresh list on each call, so callers may modify it freely.
        List<BookModel> rows = new ArrayList<>(30);
        for (int i=0;i<30;i++) {
            rows.add(new BookModel(0,0,"--","--","--"));
        }
        return rows;
    }


    /**
     * Called only from onMessage on the handler thread; when parse fails, no field is changed and
     * the method returns early.
     */
    public final synchronized void applyUpdate(JSONObject jsonObject) {
        OrderBookModel orderBookModel = new OrderBookModel();

        if (!orderBookModel.parse(jsonObject,subscription)){
            return;
        }

        // 合并时计算每个档位相对上次的挂单增量
        if (subscription.mergeSizes){
            // 先取合并前的订单
            List<BookModel> oldAsks = new ArrayList<>(orderBookModel.asks);
            // Shallow copies of the raw lists, taken before aggregateOrderBook runs, supply the
            // entries whose sizes are saved below.
            List<BookModel> oldBids = new ArrayList<>(orderBookModel.bids);

            // 清空之前保存的订单数据
            if (orderBookModel.type.equals("snapshot")){
                // After clearing, every level in a snapshot gets increaseSize equal to its full
                // size.
                askPrevSizes.clear();
                bidPrevSizes.clear();
            }

            // 在合并前先计算两次刷新的数据订单差量
            for (BookModel book: orderBookModel.asks){
                // Example: 2.0 stored at price 100.5 and 3.5 arriving now gives increaseSize 1.5;
                // a price not stored yet counts from 0.
                double lastSize = askPrevSizes.get(book.price)!=null?askPrevSizes.get(book.price):0;
                book.increaseSize = book.size - lastSize;
            }

            for (BookModel book: orderBookModel.bids){
                double lastSize = bidPrevSizes.get(book.price)!=null?bidPrevSizes.get(book.price):0;
                book.increaseSize = book.size - lastSize;
            }

            // 合并订单数据
            OrderBookUtils.aggregateOrderBook(orderBookModel,subscription);

            // 保存这一次的数据
            for (BookModel book: oldAsks){
                // Stored prices are only overwritten or cleared by the next snapshot, so a level
                // missing from later messages keeps its old size as baseline.
                askPrevSizes.put(book.price,book.size);
            }

            for (BookModel book : oldBids){
                bidPrevSizes.put(book.price,book.size);
            }

        }

        // 更新 Orderbook 数据
        if (orderBookModel.type.equals("snapshot")) {
            // A snapshot replaces the raw lists outright with the parsed ones.
            asks = orderBookModel.asks;
            bids = orderBookModel.bids;
        } else if (orderBookModel.type.equals("incremental")) {
            // Incremental 增量更新
            OrderBookUtils.mergeUpdates(orderBookModel.asks,asks,true,subscription);
            OrderBookUtils.mergeUpdates(orderBookModel.bids,bids,false,subscription);

            //确保没有交叉
            OrderBookUtils.removeAtOrAboveBest(orderBookModel.asks,bids);
            // Each side is then trimmed against the update's levels for the opposite side, as the
            // preceding note says, to avoid crossing prices.
            OrderBookUtils.removeAtOrBelowBest(orderBookModel.bids,asks);
        }
        // Display rows are rebuilt from the full raw lists before any trimming, using the
        // subscription's settings.
        OrderBookUtils.rebuildLevels(displayAsks, asks, subscription);
        OrderBookUtils.rebuildLevels(displayBids,bids,subscription);

        //填充默认值
        int missingAsks = 30 - displayAsks.size();
        // Example: 22 rebuilt rows get 8 placeholders; with more than 30 the count is negative and
        // no row is added.
        for (int i=0;i<missingAsks;i++){
            displayAsks.add(new BookModel(0, 0, "--", "--", "--"));
        }

        int missingBids = 30 - displayBids.size();
        for (int i=0;i<missingBids;i++){
            displayBids.add(new BookModel(0, 0, "--", "--", "--"));
        }

        // 只保留前30档
        if (asks.size() > 30)
            asks = new ArrayList<>(asks.subList(0,30));
        // The raw lists are cut to 30 as well, so later incremental merges start from at most 30
        // levels per side.
        if (bids.size() > 30)
            bids = new ArrayList<>(bids.subList(0,30));
        if (displayAsks.size() > 30)
            displayAsks = new ArrayList<>(displayAsks.subList(0,30));
        if (displayBids.size() > 30)
            displayBids = new ArrayList<>(displayBids.subList(0,30));

        // 保存 bids/asks
        asksBySymbol.put(subscription.symbol + subscription.tickSize, new ArrayList<>(displayAsks));
        // New list copies are cached, so later rebuilds of the display lists don't change the
        // cached lists; the BookModel rows stay shared, which is why getAsks and getBids copy
        // them.
        bidsBySymbol.put(subscription.symbol + subscription.tickSize, new ArrayList<>(displayBids));
    }
}
