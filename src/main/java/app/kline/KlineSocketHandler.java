/*
 * Runs a second candle stream whose pushes and connection events arrive through onMessage, which
 * KlineCacheManager forwards to it. subscribe replaces the request and asks SocketManager for the
 * stream. onMessage filters 310 pushes by symbol and by a ConfigManager counter before calling
 * onKlineData, which throttles, parses and posts a KLineBundle on EventBus. Candle lists are
 * cached in a plain HashMap by label through putKlines and getKlines. onMessage reads subscription
 * for every 310 push, so subscribe has to run before one arrives.
 */
package app.kline;

import app.config.cache.MarketInfoCache;
import app.rpc.TypedMessage;
import app.websocket.SocketManager;
import json.JsonMapper;
import chart.KlineParams;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.manager.ws.kline.tool.KlineCandle;
import com.dravadex.view.kline.KLineEntity;
import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;
import bean.KLineBundle;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * K-line subscription for preview symbols; receives pushes forwarded by KlineCacheManager.
 */
public class KlineSocketHandler {
    public static volatile KlineSocketHandler instance;
    public List<String> keys = new ArrayList<>();
    public KlineRequest subscription;

    // K-line cache keyed by label
    public final HashMap<String, List<KLineEntity>> klineMap = new HashMap<>();
    /**
     * Time of the last push that got past the throttle; snapshots and updates share it.
     */
    public long lastPushTime = 0L;
    public long lastSubscribeTime = 0L; // Supports 250ms throttle

    public final TimeConfig timeConfig = TimeConfig.getInstance();

    public static KlineSocketHandler getInstance() {
        if (instance == null) {
            synchronized (KlineSocketHandler.class) {
                if (instance == null) {
                    instance = new KlineSocketHandler();
                }
            }
        }
        return instance;
    }

    // Cached K-line list for a label
    public List<KLineEntity> getKlines(String label) {
        return klineMap.get(label);
    }

    // Cached K-line list for a symbol and period
    public List<KLineEntity> getKlines(String symbol, TimeType timeType) {
        // Builds the label the same way subscribe does, so symbol ABC on a 60-second period looks
        // up ABC60.
        String label = symbol + TimeConfig.getInstance().getIntervalSeconds(timeType);
        return klineMap.get(label);
    }

    public final void onKlineData(String type, JSONObject data) {
        boolean isSnapshot = "snapshot".equalsIgnoreCase(type);
        // Updates are throttled to one per 500ms; snapshots always pass
        if (!isSnapshot && System.currentTimeMillis() - lastPushTime < 500L) return;
        // The time is stamped before the kline array is checked, so even a push without one
        // restarts the 500ms window. Example: if an update passes at t=1000, one at t=1300 is
        // dropped and one at t=1500 gets through, since 500 is not below 500.
        lastPushTime = System.currentTimeMillis();

        JSONArray array = data.optJSONArray("kline");
        if (array == null) return;

        JsonMapper.readKeys(data, keys, "keys");
        // Parses with the shared keys list and the current request. The first candle must match
        // the subscribed symbol exactly and the interval seconds of the base period stored in
        // timeType.
        List<KlineCandle> parsed = KlineUtils.parseDescending(array, keys, subscription);
        if (parsed == null || parsed.isEmpty()) return;
        int interval = parsed.get(0).interval;
        String symbol = parsed.get(0).symbol;
        if (!subscription.symbol.equals(symbol) || interval != TimeConfig.getInstance().getIntervalSeconds(subscription.timeType)) {
            return;
        }

        List<KLineEntity> result = KlineUtils.toKLineEntities(parsed);

        // Unlike KlineCacheManager, no price event is posted here; snapshots and updates differ
        // only by the flag in the bundle.
        EventBus.getDefault().post(new KLineBundle(subscription, isSnapshot, new ArrayList<>(result)));
    }

    public void onMessage(TypedMessage msg) {
        switch (msg.type) {
            case 310: // kline
                // Pushes are handled only when ConfigManager's counter equals 2; otherwise they
                // are dropped here.
                if (ConfigManager.getInstance().counter == 2) {
                    JSONObject data = (JSONObject) msg.value;
                    String symbol = data.optString("symbol", "");
                    String type = data.optString("type", "");
                    // The symbol match ignores case here, but it is exact in onKlineData.
                    if (subscription.symbol.equalsIgnoreCase(symbol)) {
                        onKlineData(type, data);
                    }
                }
                break;
            case 100: // Connection status
                Object value = msg.value;
                if (value instanceof Boolean) {
                    boolean isConnected = (Boolean) value;
                    if (isConnected) { // Network Available
                        // Resubscribe
                        if (subscription != null) {
                            // On reconnect, the stream is rebuilt from the stored requested
                            // period, mapped to its base period.
                            KlineParams params = timeConfig.createParams(TimeConfig.getInstance().getBaseType(subscription.baseTimeType));
                            params.symbol = subscription.symbol;
                            SocketManager.getInstance().subscribeCandle(params);
                        }
                    }
                }
                break;
        }
    }

    // Stores a K-line list under a label
    public void putKlines(String label, List<KLineEntity> list) {
        // Stores the caller's list reference as is, without copying or trimming, so later changes
        // to that list show up in the cache.
        klineMap.put(label, list);
    }

    public void subscribe(String symbolDB, String symbol, TimeType timeType) {
        // Ignore duplicate requests: same symbol + same period + 250ms throttling
        if (System.currentTimeMillis() - lastSubscribeTime < 250L) {
            if (subscription != null && subscription.symbol.equals(symbol) && subscription.baseTimeType == timeType) {
                return;
            }
        }
        lastSubscribeTime = System.currentTimeMillis();

        TimeType baseTimeType = TimeConfig.getInstance().getBaseType(timeType);

        subscription = new KlineRequest();
        subscription.symbol = symbol;
        subscription.baseTimeType = timeType;
        subscription.timeType = baseTimeType;
        // Requests built here are always marked preview and non-spot, whatever the symbol.
        subscription.isPreview = true;
        subscription.isSpot = false;
        subscription.label = subscription.symbol + TimeConfig.getInstance().getIntervalSeconds(timeType);
        // Precision is looked up by symbolDB, which may differ from the symbol used for the stream
        // and the label.
        subscription.precision = MarketInfoCache.getInstance().getPricePrecision(symbolDB);

        KlineParams params = timeConfig.createParams(baseTimeType);
        params.symbol = symbol;
        SocketManager.getInstance().subscribeCandle(params);
    }

    public void unsubscribe() {
        SocketManager.getInstance().unsubscribeCandle();
    }
}
