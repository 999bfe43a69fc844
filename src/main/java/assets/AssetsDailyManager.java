package assets;

import com.dravadex.pro.bean.wallet.AssetsDailyModel;
import com.dravadex.pro.manager.wallet.WalletDataManager;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;

/**
 * Keeps the daily asset snapshots per chart period ("1W", "1M", "3M", "6M", "1Y", "All"), fetched
 * from the server's daily snapshot list, so the home and wallet charts share one copy.
 */
public class AssetsDailyManager {

    /**
     * A period fetched less than this long ago is served from memory unless the caller checks for
     * expiry.
     */
    public static final long EXPIRE_MILLIS = 60 * 1000;

    public static volatile AssetsDailyManager instance;

    public final Map<String, List<AssetsDailyModel.AssetsDailyItem>> lists = new HashMap<>();
    public final Map<String, Long> fetchTimes = new HashMap<>();

    public static AssetsDailyManager getInstance() {
        if (instance == null) {
            synchronized (AssetsDailyManager.class) {
                if (instance == null) {
                    instance = new AssetsDailyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops every held period, so the next fetch of each goes to the server.
     */
    public synchronized void init() {
        lists.clear();
        fetchTimes.clear();
    }

    /**
     * Days of history the server is asked for; "All" asks for 0, which the server reads as every
     * day it holds.
     */
    public static int displayDays(String period) {
        switch (period) {
            case "1W":
                return 7;
            case "1M":
                return 30;
            case "3M":
                return 90;
            case "6M":
                return 180;
            case "1Y":
                return 365;
            default:
                return 0;
        }
    }

    /**
     * Reports true once the period's list is held. With checkExpired, a list younger than
     * EXPIRE_MILLIS is reported at once; otherwise the list is fetched again. A failed fetch
     * reports false and keeps any older list.
     */
    public void fetch(final String period, boolean checkExpired, final IndexedCallback<Boolean> callback) {
        synchronized (this) {
            Long fetchedAt = fetchTimes.get(period);
            if (checkExpired && lists.containsKey(period) && fetchedAt != null
                    && System.currentTimeMillis() - fetchedAt < EXPIRE_MILLIS) {
                callback.onResult(true, 0);
                return;
            }
        }
        WalletDataManager.getInstance().getAssetsDaily(displayDays(period), new RequestCallback<List<AssetsDailyModel.AssetsDailyItem>>() {
            @Override
            public void onSuccess(List<AssetsDailyModel.AssetsDailyItem> data) {
                synchronized (AssetsDailyManager.this) {
                    lists.put(period, data == null ? new ArrayList<>() : data);
                    fetchTimes.put(period, System.currentTimeMillis());
                }
                callback.onResult(true, 0);
            }

            @Override
            public void onError(DravadexException ex) {
                callback.onResult(false, 0);
            }
        });
    }

    /**
     * A copy of the held list, oldest day first, that the caller may edit; null when the period was
     * never fetched.
     */
    public synchronized List<AssetsDailyModel.AssetsDailyItem> getList(String period) {
        List<AssetsDailyModel.AssetsDailyItem> list = lists.get(period);
        return list == null ? null : new ArrayList<>(list);
    }
}
