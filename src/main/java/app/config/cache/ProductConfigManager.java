/*
 * Keeps the product configuration in memory and in preferences, and builds symbol lookups from it.
 * loadCachedConfig fills it from the cached body or a bundled asset. checkUpdate asks the server
 * for a short md5 version and calls fetchConfig only when that version differs from the stored
 * one. fetchConfig downloads the full body and runs it through parseConfig, then saves the body
 * and checksum and posts a ProductConfigUpdateEvent. The shared fetching flag keeps one request in
 * flight across checkUpdate, fetchConfig and ensureLoaded, and cache keys carry the current domain
 * name, so each domain has its own cache.
 */
package app.config.cache;

import bean.ProductConfigUpdateEvent;
import org.greenrobot.eventbus.EventBus;
import android.text.TextUtils;

import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.SpotProduct;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.util.AssetUtils;
import app.util.StringUtils;

import com.dravadex.pro.point.PointReporter;

import logging.AppLog;
import logging.Logger;


import org.json.JSONException;
import org.json.JSONObject;

public class ProductConfigManager {
    public static final String TAG = "e";
    public static final boolean isDebug = AppLog.isEnabled();

    /**
     * Replaced as a whole by parseConfig after a successful parse; nothing here changes it in
     * place.
     */
    public ConfigData configData = ConfigData.create();

    /**
     * Lookups keyed by product symbol, rebuilt from configData in parseConfig; the quote, base and
     * display maps hold entries for both spot and perpetual symbols.
     */
    public final ConcurrentHashMap<String, PerpetualProduct> perpPairs = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, SpotProduct> spotPairs = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> quoteCurrencies = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> baseCurrencies = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, String> displayNames = new ConcurrentHashMap<>();

    /**
     * Set while a version check or full fetch is outstanding, and cleared in every callback, on
     * success and on error.
     */
    public boolean fetching = false;

    public static volatile ProductConfigManager instance;

    public static ProductConfigManager getInstance() {
        if (instance == null) {
            synchronized (ProductConfigManager.class) {
                if (instance == null) {
                    instance = new ProductConfigManager();
                }
            }
        }
        return instance;
    }

    public void checkUpdate() {
        // With no stored version there is nothing to compare against, so the full config is
        // fetched at once.
        String oldVersion = PrefsRegistry.getDefaultPrefs().getString(versionKey(), "");
        if (TextUtils.isEmpty(oldVersion)) {
            fetchConfig();
            return;
        }

        if (fetching) {
            return;
        }
        fetching = true;

        PointReporter.getInstance().trackRequest(ApiPaths.pairsMd5VersionPath);
        // Only the md5 version is fetched here; the full config is reloaded when it changed
        HttpRequests.get(DomainConfig.resolveApiUrl(ApiPaths.pairsMd5VersionPath), new JsonResponseCallback<String>() {

            @Override
            public String parseData(String jsonData) {
                return jsonData;
            }

            @Override
            public void onError(DravadexException e) {
                fetching = false;
                getLogger().errorMessage("onError = %s", e.errorMsg);
            }

            @Override
            public void onSuccess(String body, int httpCode) {
                // Cleared before any fetchConfig call below; otherwise fetchConfig would see the
                // flag and return without making a request.
                fetching = false;
                if (StringUtils.isNotBlank(body)) {
                    try {
                        JSONObject object = new JSONObject(body);
                        String newVersion = object.optString("md5Version", "");
                        getLogger().errorMessage("checkUpdate == new=%s, old=%s", newVersion, oldVersion);
                        // Example: a stored "a1" against a server "b2" triggers a full fetch,
                        // while equal values do nothing. A body that is not JSON is ignored
                        // without a fetch, but a blank body forces one.
                        if (!newVersion.equals(oldVersion)) {
                            fetchConfig();
                        }
                    } catch (JSONException ignored) {

                    }
                } else {
                    fetchConfig();
                }
            }
        });
    }

    /**
     * Requests content entries from the content service, passing contentKeys as a query parameter,
     * and forwards the raw body or error to the caller's callback.
     */
    public void fetchContentByKeys(String contentKeys, JsonResponseCallback<String> callback) {
        Map<String, String> keys = new HashMap<>();
        keys.put("contentKeys", contentKeys);
        HttpRequests.get(DomainConfig.resolveApiUrl("service-content/public/content/by-keys"), keys, new JsonResponseCallback<String>() {

            @Override
            public String parseData(String jsonData) {
                return jsonData;
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
                getLogger().errorMessage("onError = %s", e.errorMsg);
            }

            @Override
            public void onSuccess(String body, int httpCode) {
                callback.onSuccess(body, httpCode);
                getLogger().errorMessage("onSuccess = %s", body);

            }
        });
    }

    /**
     * Unlike checkUpdate, this skips the version comparison and always tries a full fetch, subject
     * to the fetching guard.
     */
    public void reload() {
        fetchConfig();
    }

    public String getBaseCurrency(String instrumentSymbol) {
        return baseCurrencies.get(instrumentSymbol);
    }

    /**
     * Synchronized with parseConfig; returns at once if a request is already outstanding.
     */
    public final synchronized void fetchConfig() {
        if (fetching) {
            return;
        }
        fetching = true;

        PointReporter.getInstance().trackRequest(ApiPaths.pairsPath);
        HttpRequests.get(DomainConfig.resolveApiUrl(ApiPaths.pairsPath), new JsonResponseCallback<String>() {
            @Override
            public String parseData(String jsonData) {
                return jsonData;
            }

            @Override
            public void onError(DravadexException e) {
                getLogger().errorMessage("getConfig error code: %s,  msg: %s", e.errorCode, e.errorMsg);
                fetching = false;
            }

            @Override
            public void onSuccess(String body, int httpCode) {
                fetching = false;
                // The body and version are saved and listeners notified only when parsing
                // succeeds, so a bad response leaves both the cache and memory unchanged.
                if (parseConfig(body)) {
                    PrefsRegistry.getDefaultPrefs().putString(productConfigKey(), body);
                    // The version saved is the checksum inside the body itself, which checkUpdate
                    // later compares against the server's md5Version.
                    PrefsRegistry.getDefaultPrefs().putString(versionKey(), configData.md5Checksum);
                    EventBus.getDefault().post(new ProductConfigUpdateEvent());
                }
            }
        });
    }

    /**
     * Returns "" both for unknown codes and for currencies dropped during parsing because they
     * were not flagged for display.
     */
    public String getCurrencyName(String currencyItem) {
        Currencies currencies = configData.currencies.get(currencyItem);
        if (currencies == null) {
            return "";
        }
        return currencies.name;
    }

    /**
     * Example: with domain name "x" the key is "product_configx"; no separator is added.
     */
    public final String productConfigKey() {
        return "product_config" + DomainConfig.getDomainName();
    }

    public final String versionKey() {
        return "product_version_md5" + DomainConfig.getDomainName();
    }

    /**
     * Prefers the cached server body and falls back to the bundled product_config.json asset. It
     * neither writes preferences nor posts an update event.
     */
    public void loadCachedConfig() {
        String loaded = PrefsRegistry.getDefaultPrefs().getString(productConfigKey(), "");
        if (TextUtils.isEmpty(loaded)) {
            loaded = AssetUtils.readAssetText("product_config.json");
        }
        if (!TextUtils.isEmpty(loaded)) {
            parseConfig(loaded);
        }
    }

    /**
     * An empty spot map is taken to mean that no configuration has been loaded yet.
     */
    public void ensureLoaded() {
        if (spotPairs.isEmpty() && !fetching) {
            fetchConfig();
        }
    }

    public final Logger getLogger() {
        return AppLog.withTag(TAG);
    }

    /**
     * Returns false for empty text or a failed parse and leaves the current maps and configData
     * untouched, because the new data is fully parsed before anything is cleared.
     */
    public final synchronized boolean parseConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        ConfigData parsed = ConfigData.parse(json);
        if (parsed == null) {
            return false;
        }
        this.perpPairs.clear();
        this.spotPairs.clear();
        this.quoteCurrencies.clear();
        this.baseCurrencies.clear();
        this.displayNames.clear();

        // Perpetuals are filled first, so a spot product with the same symbol then overwrites that
        // symbol's quote, base and display entries.
        for (PerpetualProduct perpItem : parsed.perpPairList) {
            this.perpPairs.put(perpItem.symbol, perpItem);
            this.quoteCurrencies.put(perpItem.symbol, perpItem.quoteCurrency);
            this.baseCurrencies.put(perpItem.symbol, perpItem.baseCurrency);
            // Example: an inverse product with base BTC and quote USD is shown as "BTCUSD CM"; a
            // linear one is shown by its symbol unchanged.
            if (perpItem.inverse) {
                this.displayNames.put(perpItem.symbol, String.format("%s%s CM", perpItem.baseCurrency, perpItem.quoteCurrency));
            } else {
                this.displayNames.put(perpItem.symbol, perpItem.symbol);
            }
        }
        for (SpotProduct spotItem : parsed.spotPairList) {
            this.spotPairs.put(spotItem.symbol, spotItem);
            this.quoteCurrencies.put(spotItem.symbol, spotItem.quoteCurrency);
            this.baseCurrencies.put(spotItem.symbol, spotItem.baseCurrency);
            // Spot names join base and quote with a slash, for example "ETH/USDT".
            this.displayNames.put(spotItem.symbol, String.format("%s/%s", spotItem.baseCurrency, spotItem.quoteCurrency));
        }
        // Swapped in last, after the lookup maps are rebuilt.
        this.configData = parsed;
        return true;
    }

}
