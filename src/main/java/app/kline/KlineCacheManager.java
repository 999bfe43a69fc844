/*
 * Keeps the live candle stream for one symbol and period, and caches candle lists for spot and
 * contract markets. register attaches onMessage to the socket dispatcher for message types 310 and
 * 100 on its own HandlerThread. onMessage sends mark and index symbols to the two other handlers
 * and passes the rest to handleKlinePush. handleKlinePush filters pushes against the current
 * subscription and posts KLineGroup and PriceInfo events on EventBus. subscribe must run before
 * pushes are accepted, because routing and filtering both read the shared volatile subscription
 * that it replaces. putKlines and getKlines manage the per-label caches apart from the socket
 * path.
 */
package app.kline;

import bean.PriceInfo;
import bean.KLineGroup;
import org.greenrobot.eventbus.EventBus;
import android.os.HandlerThread;

import app.config.cache.MarketInfoCache;
import app.rpc.TypedMessage;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.websocket.MessageListener;
import app.websocket.SocketManager;
import json.JsonMapper;
import chart.KlineParams;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.manager.ws.kline.tool.KlineCandle;
import com.dravadex.view.kline.KLineEntity;
import symbol.SymbolUtils;
import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineCacheManager implements MessageListener {
    /**
     * Created lazily by getInstance with double-checked locking; it is volatile so another thread
     * does not see a half-built instance.
     */
    public static volatile KlineCacheManager instance;

    /**
     * Concurrent maps let UI threads read a cached list while another thread stores a new one
     * under the same label.
     */
    public final ConcurrentHashMap<String, List<KLineEntity>> spotKlineMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, List<KLineEntity>> contractKlineMap = new ConcurrentHashMap<>();
    /**
     * Written in subscribe and read on the handler thread in onMessage and handleKlinePush. It is
     * null until the first subscribe, and until then every 310 push for a plain symbol is ignored.
     */
    public volatile KlineRequest subscription;

    /**
     * Column names for the kline arrays, refilled from each push's keys entry before parsing and
     * reused across pushes.
     */
    public List<String> keys = new ArrayList<>();
    public final String tag = KlineCacheManager.class.getSimpleName();

    /**
     * Time of the last accepted subscribe, used for the 250ms duplicate check; it is only touched
     * inside the synchronized subscribe.
     */
    public long lastSubscribeTime = 0L;

    public final TimeConfig timeConfig = TimeConfig.getInstance();

    public static KlineCacheManager getInstance() {
        if (instance == null) {
            synchronized (KlineCacheManager.class) {
                if (instance == null) {
                    instance = new KlineCacheManager();
                }
            }
        }
        return instance;
    }

    // Read latest K-line list (lock-free read)
    public List<KLineEntity> getKlines(String label, boolean isSpot) {
        // A null or empty label returns null, the same result as a label that was never stored.
        if (label == null || label.isEmpty()) return null;
        if (isSpot) {
            return spotKlineMap.get(label);
        } else {
            return contractKlineMap.get(label);
        }
    }

    public final void handleKlinePush(String type, JSONObject data) {
        // Takes one reference to the request, so that parsing and the posted event use the same
        // request even if subscribe swaps the field in the meantime.
        KlineRequest subscription = this.subscription;
        JSONArray array = data.optJSONArray("kline");
        if (array == null) return;

        JsonMapper.readKeys(data, keys, "keys");
        List<KlineCandle> parsed = KlineUtils.parseDescending(array, keys, subscription);
        if (parsed == null || parsed.isEmpty()) return;
        // Only the first candle is checked. Its symbol must equal the current one exactly, case
        // included, and its interval must equal the interval seconds of the subscribed base
        // period. A symbol that differs only in case passes onMessage but stops here.
        int interval = parsed.get(0).interval;
        String symbol = parsed.get(0).symbol;
        if (!this.subscription.symbol.equals(symbol) || interval != TimeConfig.getInstance().getIntervalSeconds(this.subscription.timeType)) {
            return;
        }

        // A type of snapshot, in any letter case, marks a full replacement; any other type is
        // treated as an incremental update.
        boolean isSnapshot = "snapshot".equalsIgnoreCase(type);
        if (isSnapshot && parsed.isEmpty()) {
            EventBus.getDefault().post(new KLineGroup(subscription, true, new ArrayList<>()));
            return;
        }

        // limit holds the interval seconds of the base period, computed in subscribe.
        if (!parsed.isEmpty() && parsed.get(0).interval != this.subscription.limit) {
            return;
        }

        List<KLineEntity> result = KlineUtils.toKLineEntities(parsed);
        // Drop the push if the subscription changed while it was being parsed
        if (!subscription.symbol.equalsIgnoreCase(this.subscription.symbol)
                || subscription.baseTimeType != this.subscription.baseTimeType) {
            return;
        }

        // Only updates move the ticker: the last entity's Close is rounded with the symbol's price
        // precision and posted together with its formatted text. Snapshots post only the candle
        // group.
        if (!result.isEmpty() && !isSnapshot) {
            double latestPrice = result.get(result.size() - 1).Close;
            int precision = MarketInfoCache.getInstance().getPricePrecision(subscription.symbol);
            double safePrice = NumberFormatUtils.roundHalfUp(latestPrice, precision);
            String shortFormat = StringUtils.formatRoundedWithSeparators(safePrice, precision);
            EventBus.getDefault().post(new PriceInfo(safePrice, shortFormat, subscription.symbol));
        }

        // Subscribers get their own copy of the list, along with the request it belongs to and the
        // snapshot flag.
        EventBus.getDefault().post(new KLineGroup(subscription, isSnapshot, new ArrayList<>(result)));
    }

    public void register() {
        // Each call starts a new thread, and onMessage then runs on that thread's looper for
        // message types 310 and 100.
        HandlerThread handlerThread = new HandlerThread(tag);
        handlerThread.start();
        SocketManager.getInstance().getDispatcher().registerListenerOn(KlineCacheManager.this, tag, new int[]{310, 100}, handlerThread.getLooper());
    }

    public void putKlines(String label, boolean isSpot, List<KLineEntity> list) {
        // A null or empty list leaves any list already cached for the label untouched.
        if (list == null || list.isEmpty()) return;
        final int fromIndex = list.size();

        // Only the newest 3000 entries are kept
        if (isSpot) {
            // Example: 3500 entries give subList(500, 3500), the last 3000 by position. Copying
            // into a new ArrayList detaches the cache from the caller's list and from the subList
            // view.
            if (fromIndex > 3000) {
                spotKlineMap.put(label, new ArrayList<>(list.subList(fromIndex - 3000, fromIndex)));
            } else {
                spotKlineMap.put(label, new ArrayList<>(list));
            }
        } else {
            if (fromIndex > 3000) {
                contractKlineMap.put(label, new ArrayList<>(list.subList(fromIndex - 3000, fromIndex)));
            } else {
                contractKlineMap.put(label, new ArrayList<>(list));
            }
        }
    }

    /**
     * Synchronized so the throttle check, the timestamp and the swap of subscription happen as one
     * step when several threads call it.
     */
    public synchronized void subscribe(String symbol, TimeType timeType) {
        // Ignore a duplicate request: same symbol + same period within 250ms
        if (System.currentTimeMillis() - lastSubscribeTime < 250L) {
            if (subscription != null && subscription.symbol.equals(symbol) && subscription.baseTimeType == timeType) {
                return;
            }
        }
        lastSubscribeTime = System.currentTimeMillis();
        String currentSymbol = (subscription == null) ? "" : subscription.symbol;
        // The previous candle stream is dropped before the new one is requested, even when no
        // subscription exists yet.
        unsubscribe(currentSymbol);

        // The requested period is mapped to a base period, and both the socket stream and limit
        // use that base period's interval seconds.
        TimeType baseTimeType = TimeConfig.getInstance().getBaseType(timeType);
        final int realtimeInt = TimeConfig.getInstance().getIntervalSeconds(baseTimeType);

        KlineRequest subscription = new KlineRequest();
        subscription.symbol = symbol;
        // baseTimeType keeps the period the caller asked for, while timeType keeps the base
        // period. The push filter checks timeType, and a reconnect recomputes the base from
        // baseTimeType.
        subscription.baseTimeType = timeType;
        subscription.timeType = baseTimeType;
        subscription.limit = realtimeInt;
        subscription.isPreview = SymbolUtils.isPreviewSymbol(symbol);
        subscription.isSpot = MarketInfoCache.getInstance().isSpotProduct(symbol);
        // The label joins the symbol with the requested period's interval seconds. For example,
        // symbol ABC on a 60-second period gives ABC60.
        subscription.label = subscription.symbol + TimeConfig.getInstance().getIntervalSeconds(timeType);
        subscription.precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // The field is published only after every member is set, so readers on the handler thread
        // see a complete request.
        this.subscription = subscription;

        KlineParams params = timeConfig.createParams(baseTimeType);
        params.symbol = symbol;
        SocketManager.getInstance().subscribeCandle(params);
    }

    public void unsubscribe(String symbol) {
        SocketManager.getInstance().unsubscribeCandle();
    }

    @Override
    public void onMessage(TypedMessage msg) {
        switch (msg.type) {
            case 310: // k线
                // The payload is cast to JSONObject without a check, so every 310 message must
                // carry one.
                JSONObject data = (JSONObject) msg.value;
                String symbol = data.optString("symbol", "");
                String typeStr = data.optString("type", "");
                // Mark-price candles go to KlineSocketHandler, index-price candles to
                // KlineSubscriber. Only the remaining symbols reach handleKlinePush, and only when
                // they equal the current symbol, ignoring case.
                if (SymbolUtils.isMarkSymbol(symbol)) {
                    KlineSocketHandler.getInstance().onMessage(msg);
                } else if (SymbolUtils.isIndexSymbol(symbol)) {
                    KlineSubscriber.getInstance().onMessage(msg);
                } else if (subscription != null && subscription.symbol.equalsIgnoreCase(symbol)) {
                    handleKlinePush(typeStr, data);
                }
                break;
            case 100: // Connection status
                Object value = msg.value;
                if (value instanceof Boolean) {
                    boolean isConnected = (Boolean) value;
                    if (isConnected) { // Connection restored
                        // Resubscribe
                        if (subscription != null) {
                            // The stream is rebuilt from the stored request, using the base period
                            // derived from the requested one, the same way subscribe did.
                            KlineParams params = timeConfig.createParams(TimeConfig.getInstance().getBaseType(subscription.baseTimeType));
                            params.symbol = subscription.symbol;
                            SocketManager.getInstance().subscribeCandle(params);

                            // Let the preview handler resubscribe as well
                            if (!subscription.isSpot) {
                                KlineSocketHandler.getInstance().onMessage(msg);
                            }
                        }
                    }
                }
                break;
        }
    }
}
