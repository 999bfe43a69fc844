/*
 * Process-wide repository for shortcut settings. Each method resolves an API path against the
 * configured domain and sends it through HttpRequests. It parses the returned JSON into
 * ShortcutConfig and forwards success or error to the caller's callback. The three calls share
 * this parsing and forwarding, and differ only in path, HTTP method and body.
 */
package shortcut;

import com.dravadex.pro.manager.home.model.ShortcutConfig;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;

public class ShortcutRepository {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully constructed
     * object to other threads.
     */
    public static volatile ShortcutRepository instance;

    public static ShortcutRepository getInstance() {
        if (instance == null) {
            synchronized (ShortcutRepository.class) {
                if (instance == null) {
                    instance = new ShortcutRepository();
                }
            }
        }
        return instance;
    }

    /**
     * GET with no body; the callback must not be null, because both outcomes call it directly, and
     * the HTTP status code is dropped before forwarding.
     */
    public void fetchShortcuts(final RequestCallback<ShortcutConfig> callback) {
        String url = DomainConfig.resolveApiUrl("/service-user-manage/shortcut");
        HttpRequests.get(url, new JsonResponseCallback<ShortcutConfig>() {
            @Override
            public ShortcutConfig parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, ShortcutConfig.class);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ShortcutConfig data, int code) {
                callback.onSuccess(data);
            }
        });
    }

    public void fetchShortcutsByCodes(String[] shortcutCodes, final RequestCallback<ShortcutConfig> callback) {
        String url = DomainConfig.resolveApiUrl("/service-user-manage/shortcut/batch");
        HashMap<String, Object> body = new HashMap<>();
        // The array of codes goes into the body map as it is, and HttpRequests.post decides how it
        // is serialized.
        body.put("shortcutCodes", shortcutCodes);
        HttpRequests.post(url, body, new JsonResponseCallback<ShortcutConfig>() {
            @Override
            public ShortcutConfig parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, ShortcutConfig.class);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ShortcutConfig data, int code) {
                callback.onSuccess(data);
            }
        });
    }

    public void updateDashboardShortcut(boolean showDashboardShortcuts, final RequestCallback<ShortcutConfig> callback) {
        String url = DomainConfig.resolveApiUrl("/service-user-manage/preference");
        HashMap<String, Object> body = new HashMap<>();
        // Sends a preference update named dashboardShortcuts with the boolean as operation, and
        // the reply is parsed as ShortcutConfig like the other calls.
        body.put("name", "dashboardShortcuts");
        body.put("operation", showDashboardShortcuts);
        HttpRequests.post(url, body, new JsonResponseCallback<ShortcutConfig>() {
            @Override
            public ShortcutConfig parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, ShortcutConfig.class);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ShortcutConfig data, int code) {
                callback.onSuccess(data);
            }
        });
    }
}
