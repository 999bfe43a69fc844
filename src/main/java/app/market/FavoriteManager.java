/*
 * Keeps the user's favorite trading symbols in an in-memory list and keeps it in step with either
 * the server or local preferences. When logged in, add, remove and load go to one favorite
 * endpoint, and each response passes through cacheAndParse, which stores the raw JSON per user id
 * and rebuilds the list in orderNum order. When logged out, the list lives under the
 * favourites_symbols preference and is edited directly. Successful changes post a
 * UI_EVENT_FAVOR_SYMBOL_CHANGED event, and callers read the list through isFavorite and the copy
 * and filter methods.
 */
package app.market;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.resources.ResourceIds2;
import app.util.JsonUtils;
import app.util.StringUtils;
import alert.UserManagerProvider;
import symbol.SymbolUtils;
import event.UiEvent;
import org.greenrobot.eventbus.EventBus;
import ui2.DravadexSnackbar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile FavoriteManager instance;
    /**
     * Current favorites in display order; replaced wholesale by loadFavorites when logged out, and
     * cleared and refilled by cacheAndParse when logged in.
     */
    public List<String> symbols = new ArrayList<>();

    /**
     * Construction starts a load at once, so the list may still be empty until a network load
     * finishes; it also triggers a category refresh.
     */
    public FavoriteManager() {
        loadFavorites(null);
        MarketCategoryManager.getInstance().refresh();
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    /**
     * The logged-in path calls callback with no null check, so callers must pass one there; the
     * logged-out path accepts null.
     */
    public void addFavorite(String symbol, RequestCallback<FavoriteEntity> callback) {
        HashMap<String, Object> params = new HashMap<>(2);
        String url = DomainConfig.resolveApiUrl("/service-user-manage/favorite");
        params.put("symbols", new JSONArray(Arrays.asList(symbol)));

        if (UserManagerProvider.getInstance().isLoggedIn()) {
            HttpRequests.post(url, params, new JsonResponseCallback<FavoriteEntity>() {
                @Override
                public FavoriteEntity parseData(String result) {
                    return cacheAndParse(result);
                }

                @Override
                public void onError(DravadexException ex) {
                    callback.onError(ex);
                    DravadexSnackbar.showError(ex.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity t, int id) {
                    callback.onSuccess(t);
                    DravadexSnackbar.showInfoResId(ResourceIds2.FAVORITE_ADDED);
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbol));
                }
            });
        } else {
            // No duplicate check is made, so adding a stored symbol lists it twice. Storage gets
            // it at the front but symbols gets it at the end, so in-memory order matches storage
            // only after the next loadFavorites.
            List<String> list = PrefsRegistry.getDefaultPrefs().getStringList("favourites_symbols");
            list.add(0, symbol);
            PrefsRegistry.getDefaultPrefs().putStringList("favourites_symbols", list);
            if (callback != null) {
                callback.onSuccess(null);
            }
            symbols.add(symbol);
            EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbol));
        }
    }

    /**
     * Sends the whole list in one request; on success one change event is posted per symbol.
     */
    public void addFavorites(List<String> list, RequestCallback<FavoriteEntity> callback) {
        HashMap<String, Object> params = new HashMap<>(2);
        String url = DomainConfig.resolveApiUrl("/service-user-manage/favorite");
        params.put("symbols", new JSONArray(list));

        if (UserManagerProvider.getInstance().isLoggedIn()) {
            HttpRequests.post(url, params, new JsonResponseCallback<FavoriteEntity>() {
                @Override
                public FavoriteEntity parseData(String result) {
                    return cacheAndParse(result);
                }

                @Override
                public void onError(DravadexException ex) {
                    callback.onError(ex);
                    DravadexSnackbar.showError(ex.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity t, int id) {
                    callback.onSuccess(t);
                    DravadexSnackbar.showInfoResId(ResourceIds2.FAVORITE_ADDED);
                    for (String symbols : list) {
                        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbols));
                    }
                }
            });
        } else {
            List<String> localList = PrefsRegistry.getDefaultPrefs().getStringList("favourites_symbols");
            // Both the stored list and symbols get the new entries at the front in their given
            // order, e.g. adding [X, Y] to [A] gives [X, Y, A].
            localList.addAll(0, list);
            PrefsRegistry.getDefaultPrefs().putStringList("favourites_symbols", localList);
            if (callback != null) {
                callback.onSuccess(null);
            }
            symbols.addAll(0, list);
            for (String symbols : list) {
                EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbols));
            }
        }
    }

    public void clearSymbols() {
        symbols.clear();
    }

    public void removeFavorite(String symbol, RequestCallback<FavoriteEntity> callback) {
        // The symbol is sent as a query parameter of a DELETE to the same endpoint.
        Map<String, String> params = new HashMap<>(1);
        params.put("symbols", symbol);
        String url = DomainConfig.resolveApiUrl("/service-user-manage/favorite");
        // The request carries no body; the symbol travels only in the URL built here.
        url = HttpRequests.buildUrl(url, params);

        if (UserManagerProvider.getInstance().isLoggedIn()) {
            HttpRequests.delete(url, null, new JsonResponseCallback<FavoriteEntity>() {
                @Override
                public FavoriteEntity parseData(String result) {
                    return cacheAndParse(result);
                }

                @Override
                public void onError(DravadexException ex) {
                    callback.onError(ex);
                    DravadexSnackbar.showError(ex.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity t, int id) {
                    callback.onSuccess(t);
                    DravadexSnackbar.showInfoResId(ResourceIds2.FAVORITE_REMOVED);
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbol));
                }
            });
        } else {
            List<String> list = PrefsRegistry.getDefaultPrefs().getStringList("favourites_symbols");
            // List.remove(Object) drops only the first match, so a symbol stored twice stays
            // listed once.
            list.remove(symbol);
            PrefsRegistry.getDefaultPrefs().putStringList("favourites_symbols", list);
            if (callback != null) {
                callback.onSuccess(null);
            }
            symbols.remove(symbol);
            EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", symbol));
        }
    }

    /**
     * Unlike the other mutators this sends the PUT whether or not the user is logged in.
     */
    public void syncOrder(List<String> list, RequestCallback<FavoriteEntity> callback) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                String symbol = list.get(i);
                JSONObject object = new JSONObject();
                // Positions are 1-based, e.g. [A, B, C] sends orderNum 1, 2, 3, matching the
                // ascending sort in cacheAndParse.
                object.put("orderNum", i + 1);
                object.put("symbol", symbol);
                object.put("status", 0);
                jsonArray.put(object);
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("symbols", jsonArray);

            String url = DomainConfig.resolveApiUrl("/service-user-manage/favorite");
            HttpRequests.put(url, params, new JsonResponseCallback<FavoriteEntity>() {
                @Override
                public FavoriteEntity parseData(String result) {
                    return cacheAndParse(result);
                }

                @Override
                public void onError(DravadexException ex) {
                    callback.onError(ex);
                    DravadexSnackbar.showError(ex.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity t, int id) {
                    callback.onSuccess(t);
                    DravadexSnackbar.showInfoResId(ResourceIds2.FAVORITE_ORDER_SAVED);
                    // One event with an empty symbol covers the whole reorder rather than one per
                    // entry.
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_FAVOR_SYMBOL_CHANGED", ""));
                }
            });
        } catch (Exception ex) {
            callback.onError(DravadexException.create(0));
        }
    }

    /**
     * Keeps symbols whose spot check equals isSpot, so false returns every symbol not classed as
     * spot.
     */
    public List<String> getSymbolsByKind(boolean isSpot) {
        List<String> list = new ArrayList<>();
        for (String symbol : symbols) {
            if (SymbolUtils.isSpot(symbol) == isSpot) {
                list.add(symbol);
            }
        }
        return list;
    }

    /**
     * Only contract symbols ending in the suffix pass; spot symbols are dropped even when they
     * match it.
     */
    public List<String> getSymbolsBySuffix(String suffix) {
        List<String> list = new ArrayList<>();
        for (String symbol : symbols) {
            if (SymbolUtils.isContract(symbol) && symbol.endsWith(suffix)) {
                list.add(symbol);
            }
        }
        return list;
    }

    /**
     * A snapshot, so callers can iterate while the live list is cleared or refilled.
     */
    public List<String> getSymbolsCopy() {
        return new ArrayList<>(symbols);
    }

    /**
     * callback may be null on both paths here, as the constructor passes null.
     */
    public void loadFavorites(RequestCallback<FavoriteEntity> callback) {
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            String url = DomainConfig.resolveApiUrl("/service-user-manage/favorite");
            HttpRequests.get(url, new JsonResponseCallback<FavoriteEntity>() {
                @Override
                public FavoriteEntity parseData(String result) {
                    return cacheAndParse(result);
                }

                @Override
                public void onError(DravadexException ex) {
                    // Fall back to the last cached list of this user
                    String result = PrefsRegistry.getDefaultPrefs().getString("FavoriteCache" + UserManagerProvider.getInstance().getUserStateInfo().userId, "");
                    // A blank cache for this user id leaves nothing to fall back on, so the
                    // original error is passed on.
                    if (StringUtils.isBlank(result)) {
                        if (callback != null) {
                            callback.onError(ex);
                        }
                    } else {
                        FavoriteEntity entity = JsonUtils.fromJson(result, FavoriteEntity.class);
                        if (entity != null) {
                            // The cached JSON is read without the orderNum sort that cacheAndParse
                            // applies, so symbols follow the stored row order.
                            symbols.clear();
                            for (FavoriteEntity.FavorItemModel model : entity.rows) {
                                symbols.add(model.symbol);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(entity);
                        }
                    }
                }

                @Override
                public void onSuccess(FavoriteEntity t, int id) {
                    // The list has already been rebuilt inside parseData before this runs.
                    if (callback != null) {
                        callback.onSuccess(t);
                    }
                }
            });
        } else {
            List<String> list = PrefsRegistry.getDefaultPrefs().getStringList("favourites_symbols");
            // A new copy replaces the field, so later edits of symbols do not touch the list read
            // from preferences.
            symbols = new ArrayList<>(list);
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    /**
     * Checks only the in-memory list, so it is false until a load or add has filled it.
     */
    public boolean isFavorite(String symbol) {
        return symbols.contains(symbol);
    }

    public final FavoriteEntity cacheAndParse(String result) {
        // The raw response is stored before parsing, so the current user's cache key holds it even
        // if parsing then fails.
        PrefsRegistry.getDefaultPrefs().putString("FavoriteCache" + UserManagerProvider.getInstance().getUserStateInfo().userId, result);
        FavoriteEntity entity = JsonUtils.fromJson(result, FavoriteEntity.class);
        if (entity != null) {
            // Sorted ascending by orderNum, e.g. rows with 3, 1, 2 come out 1, 2, 3. A null rows
            // list throws here, which JsonResponseCallback reports as code -2; a null entity makes
            // it report -3.
            Collections.sort(entity.rows, new Comparator<FavoriteEntity.FavorItemModel>() {
                @Override
                public int compare(FavoriteEntity.FavorItemModel o1, FavoriteEntity.FavorItemModel o2) {
                    return o1.orderNum - o2.orderNum;
                }
            });
            symbols.clear();
            for (FavoriteEntity.FavorItemModel model : entity.rows) {
                symbols.add(model.symbol);
            }
        }
        return entity;
    }
}
