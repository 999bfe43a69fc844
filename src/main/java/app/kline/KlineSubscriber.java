/*
 * Runs another candle stream driven by messages that KlineCacheManager forwards to onMessage.
 * subscribe drops the current stream and requests a new one. onMessage passes 310 pushes for the
 * subscribed symbol to onKlineData when ConfigManager's counter is 2, and resubscribes on
 * reconnect. onKlineData throttles, parses and posts a KLineBundle on EventBus. All three share
 * subscription, and onMessage reads it for every 310 push, so subscribe has to come first.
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
 * K-line subscription for contract symbols; receives pushes forwarded by KlineCacheManager.
 */
public class KlineSubscriber {
    public static volatile KlineSubscriber instance;
    public KlineRequest subscription;
    public List<String> keys = new ArrayList<>();

    public final HashMap<String, List<KLineEntity>> klineMap = new HashMap<>();
    /**
     * Set whenever a push gets past the 500ms throttle; snapshots pass the throttle regardless but
     * still reset it.
     */
    public long lastPushTime = 0L;

    public final TimeConfig timeConfig = TimeConfig.getInstance();

    public static KlineSubscriber getInstance() {
        if (instance == null) {
            synchronized (KlineSubscriber.class) {
                if (instance == null) {
                    instance = new KlineSubscriber();
                }
            }
        }
        return instance;
    }

    public final void onKlineData(String type, JSONObject data) {
        boolean isSnapshot = "snapshot".equalsIgnoreCase(type);
        // Updates are throttled to one per 500ms; snapshots always pass
        if (!isSnapshot && System.currentTimeMillis() - lastPushTime < 500L) return;
        // Stamped before the array check. Example: after a push at t=2000, an update at t=2400 is
        // dropped and a snapshot at t=2400 passes. An update at t=2900 then passes, because the
        // snapshot restarted the window.
        lastPushTime = System.currentTimeMillis();

        JSONArray array = data.optJSONArray("kline");
        if (array == null) return;

        JsonMapper.readKeys(data, keys, "keys");
        List<KlineCandle> parsed = KlineUtils.parseDescending(array, keys, subscription);
        if (parsed == null || parsed.isEmpty()) return;
        int interval = parsed.get(0).interval;
        String symbol = parsed.get(0).symbol;
        // The first candle must match the symbol exactly and match the interval seconds of the
        // base period; the case-insensitive match in onMessage alone is not enough.
        if (!subscription.symbol.equals(symbol) || interval != TimeConfig.getInstance().getIntervalSeconds(subscription.timeType)) {
            return;
        }

        List<KLineEntity> result = KlineUtils.toKLineEntities(parsed);

        EventBus.getDefault().post(new KLineBundle(subscription, isSnapshot, new ArrayList<>(result)));
    }

    public void onMessage(TypedMessage msg) {
        switch (msg.type) {
            case 310: // kline
                // Pushes are handled only when ConfigManager's counter equals 2.
                if (ConfigManager.getInstance().counter == 2) {
                    JSONObject data = (JSONObject) msg.value;
                    String symbol = data.optString("symbol", "");
                    String type = data.optString("type", "");
                    if (subscription.symbol.equalsIgnoreCase(symbol)) {
                        onKlineData(type, data);
                    }
                }
                break;
            case 100: // Connection status
                Object value = msg.value;
                if (value instanceof Boolean) {
                    boolean isConnected = (Boolean) value;
                    if (isConnected) { // Connection restored
                        // Resubscribe
                        if (subscription != null) {
                            // On reconnect, the base period is derived from the requested one
                            // stored in baseTimeType, and the stream is subscribed again.
                            TimeType baseTimeType = TimeConfig.getInstance().getBaseType(subscription.baseTimeType);
                            KlineParams params = timeConfig.createParams(baseTimeType);
                            params.symbol = subscription.symbol;
                            SocketManager.getInstance().subscribeCandle(params);
                        }
                    }
                }
                break;
        }

    }

    public void subscribe(String symbolDB, String symbol, TimeType timeType) {
        // No throttle here: every call drops the current stream and subscribes again, even for the
        // same symbol and period.
        unsubscribe();
        TimeType baseTimeType = TimeConfig.getInstance().getBaseType(timeType);

        subscription = new KlineRequest();
        subscription.symbol = symbol;
        subscription.baseTimeType = timeType;
        subscription.timeType = baseTimeType;
        // Always preview and non-spot. Precision comes from symbolDB, while the label and the
        // stream use symbol.
        subscription.isPreview = true;
        subscription.isSpot = false;
        subscription.label = subscription.symbol + TimeConfig.getInstance().getIntervalSeconds(timeType);
        subscription.precision = MarketInfoCache.getInstance().getPricePrecision(symbolDB);

        KlineParams params = timeConfig.createParams(baseTimeType);
        params.symbol = symbol;
        SocketManager.getInstance().subscribeCandle(params);
    }

    public void unsubscribe() {
        SocketManager.getInstance().unsubscribeCandle();
    }
}
