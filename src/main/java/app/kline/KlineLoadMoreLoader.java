/*
 * Fetches older candles over HTTP for the load-more action, one request at a time. loadMore builds
 * the query from a KlineRequest and a timestamp. The response callback parses the body with
 * parseKlines and hands the result to the caller's RequestCallback, wrapped with the request. The
 * loading flag is shared between loadMore and the callbacks: it is set before the request and
 * cleared on error or success, and calls made while it is set are ignored.
 */
package app.kline;

import com.dravadex.pro.bean.market.KLineLoadMoreCbEntity;
import com.dravadex.pro.manager.ws.kline.tool.KlineCandle;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.view.kline.KLineEntity;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import kline.KlineRequest;
import kline.KlineUtils;
import kline.TimeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineLoadMoreLoader {
    public static volatile KlineLoadMoreLoader instance;
    public long endTime;
    public boolean loading = false;
    public KlineRequest subscription;

    public static KlineLoadMoreLoader getInstance() {
        if (instance == null) {
            synchronized (KlineCacheManager.class) {
                if (instance == null) {
                    instance = new KlineLoadMoreLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Reads keys, then kline, from the body. A non-empty array is parsed in ascending order using
     * requestTime and then converted. An empty array gives an empty list. Any exception, including
     * one from a body that lacks keys or kline, is printed and yields null.
     */
    public final List<KLineEntity> parseKlines(String response, KlineRequest params, long requestTime) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray keysArray = json.optJSONArray("keys");
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < keysArray.length(); i++) {
                keys.add(keysArray.optString(i));
            }
            JSONArray array = json.optJSONArray("kline");
            if (array.length() > 0) {
                List<KlineCandle> parsed = KlineUtils.parseAscending(array, params, requestTime, keys);
                return KlineUtils.toKLineEntities(parsed);
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void loadMore(KlineRequest params, final RequestCallback<KLineLoadMoreCbEntity> callback, long timestamp) {
        // A call made while a request is in flight, or with a null request, returns without ever
        // invoking the callback.
        if (loading || params == null) return;
        loading = true;

        subscription = params;
        endTime = timestamp;
        Map<String, String> paramsMap = new HashMap<>();
        // The to bound is the timestamp passed through alignToHour, and the same aligned value is
        // handed to the parser as the request time.
        long aligned = TimeConfig.getInstance().alignToHour(timestamp);
        paramsMap.put("to", aligned + "");
        // Resolution uses the interval seconds of baseTimeType, which is the period the caller
        // asked for, and 500 candles are requested back from the to bound.
        paramsMap.put("resolution", TimeConfig.getInstance().getIntervalSeconds(params.baseTimeType) + "");
        paramsMap.put("symbol", params.symbol);
        paramsMap.put("countBack", 500 + "");

        String URL = DomainConfig.resolveApiUrl("/service-market-data/public/kline");
        HttpRequests.get(URL, paramsMap, new JsonResponseCallback<List<KLineEntity>>() {
            @Override
            public List<KLineEntity> parseData(String body) {
                return parseKlines(body, params, aligned);
            }

            @Override
            public void onError(DravadexException e) {
                loading = false;
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(List<KLineEntity> data, int httpCode) {
                // A failed parse reaches the caller as onSuccess(null), while an empty page
                // arrives as a wrapped empty list, so callers must tell the two apart.
                if (data == null) {
                    loading = false;
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    loading = false;
                    if (callback != null) {
                        callback.onSuccess(new KLineLoadMoreCbEntity(data, params));
                    }
                }
            }
        });
    }
}
