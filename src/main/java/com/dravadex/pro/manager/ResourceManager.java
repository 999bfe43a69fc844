/*
 * Keeps locally cached copies of server-managed resources (message, bonus, error-code and
 * WebSocket-message templates, plus bonus config) in step with the server, and requests a token
 * for the caller. syncResources asks the static-resource endpoint for the current version of each
 * key. For every key whose version differs from the one in the default preferences, it downloads
 * the body through downloadUrl, stores the body and then the version, and passes the body to the
 * manager that parses it. Creating the instance first creates the WebSocket template manager, so
 * its cached templates start loading early. Both requests report their result through the
 * RequestCallback they are given.
 */
package com.dravadex.pro.manager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dravadex.pro.manager.rewards.RewardsManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.util.StringUtils;

import errors.ErrorCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {
    /**
     * Lazily created singleton, held in a volatile field so the double-checked locking in
     * getInstance publishes a fully constructed object.
     */
    public static volatile ResourceManager instance;

    public ResourceManager() {
        // Called only for its side effect: building the WebSocket template singleton starts its
        // background load of stored or bundled templates.
        WSMessageTemplateManager.getInstance();
    }

    /**
     * Static bridge used by the anonymous callback in syncResources, which passes
     * ResourceManager.this explicitly.
     */
    public static String fetchContent(ResourceManager manager, String urlString) throws IOException {
        return manager.downloadUrl(urlString);
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    // Reads the whole response body of the given URL as text; I/O failures propagate to the caller.
    public final String downloadUrl(String urlString) throws IOException {
        // A blank URL yields an empty string. syncResources treats that as a failed download and
        // leaves the stored version unchanged.
        if (StringUtils.isBlank(urlString)) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        URL url = new URL(urlString);
        // The connection is wrapped for Firebase Performance network monitoring and is still used
        // as a plain HttpURLConnection.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        // For an HTTP error status getInputStream throws IOException, so only successful bodies
        // are returned.
        try (InputStream in = urlConnection.getInputStream()) {
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // Disconnect runs even when reading fails, so the connection is released on every
            // path.
            urlConnection.disconnect();
        }
        // Bytes are decoded with the platform default charset.
        return new String(out.toByteArray());
    }

    public void syncResources(final RequestCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        // Comma-separated resource keys. Each key needs a matching branch below, or its item is
        // returned but ignored.
        params.put("searchKeys", "SiteMessageTemplateV1,ErrorCode,BonusPromotionalTemplate,BonusReminderPopup,WebSocketMessageTemplateV1,BonusConfig");
        params.put("lang", "en");
        HttpRequests.get(DomainConfig.resolveApiUrl(ApiPaths.staticResourceQueryPath),params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String body) {
                try {
                    JSONObject response = new JSONObject(body);
                    JSONArray resourceList = response.optJSONArray("items");
                    if (resourceList != null && resourceList.length() > 0) {
                        for (int i = 0; i < resourceList.length(); i++) {
                            JSONObject itemData = resourceList.getJSONObject(i);
                            String key = itemData.optString("key");
                            String version = itemData.optString("version");
                            String url = itemData.optString("url");
                            if (key.equals("SiteMessageTemplateV1")) {
                                // A missing version field reads as empty, so an item without a
                                // version is skipped while nothing is stored yet. Example: stored
                                // "3" and server "4" trigger a download; once "4" is saved, the
                                // next sync skips the download.
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("message_template_version", "");
                                if (!currentVersion.equals(version)) {
                                    // The body is fetched synchronously inside parseData. An
                                    // IOException here ends the loop for all later items and lands
                                    // in the catch below.
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        PrefsRegistry.getDefaultPrefs().putString("message_template_body", data);
                                        // The version is saved only after a non-blank body, so a
                                        // failed download is retried on the next sync.
                                        PrefsRegistry.getDefaultPrefs().putString("message_template_version", version);
                                        MessageManager.getInstance().parseTemplates(data);
                                    }
                                }
                            } else if (key.equals("BonusReminderPopup")) {
                                // Stored only, not parsed here, like BonusConfig below.
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("bonus_reminder_popup_version", "");
                                if (!currentVersion.equals(version)) {
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_reminder_popup_body", data);
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_reminder_popup_version", version);
                                    }
                                }
                            } else if (key.equals("BonusPromotionalTemplate")) {
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("bonus_promotional_template_version", "");
                                if (!currentVersion.equals(version)) {
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_promotional_template_body", data);
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_promotional_template_version", version);
                                        RewardsManager.getInstance().parseTemplates(data);
                                    }
                                }
                            } else if (key.equals("ErrorCode")) {
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("error_code_version", "");
                                if (!currentVersion.equals(version)) {
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        PrefsRegistry.getDefaultPrefs().putString("error_code_body", data);
                                        PrefsRegistry.getDefaultPrefs().putString("error_code_version", version);
                                        ErrorCodes.getInstance().loadErrorCodes(data);
                                    }
                                }
                            } else if (key.equals("WebSocketMessageTemplateV1")) {
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("ws_message_template_version", "");
                                if (!currentVersion.equals(version)) {
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        PrefsRegistry.getDefaultPrefs().putString("ws_message_template_body", data);
                                        PrefsRegistry.getDefaultPrefs().putString("ws_message_template_version", version);
                                        WSMessageTemplateManager.getInstance().parseTemplates(data);
                                    }
                                }
                            } else if (key.equals("BonusConfig")) {
                                String currentVersion = PrefsRegistry.getDefaultPrefs().getString("bonus_config_version", "");
                                if (!currentVersion.equals(version)) {
                                    String data = fetchContent(ResourceManager.this, url);
                                    if (!StringUtils.isBlank(data)) {
                                        // Only cached: the bonus views read the stored body each
                                        // time they need it.
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_config_body", data);
                                        PrefsRegistry.getDefaultPrefs().putString("bonus_config_version", version);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse and download failures are only reported. The body is still returned,
                    // so onSuccess still reports true even when some resources were not updated.
                    PointReporter.getInstance().trackError("ResourceManger.getResourceData",
                            "parse error", e.getMessage());

                }
                return body;
            }

            @Override
            public void onError(DravadexException error) {
                // On request failure the error is passed to the callback when one is given.
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onSuccess(String response, int status) {
                if (callback != null) {
                    // The value is always true. It signals that the query request succeeded, not
                    // that every resource was refreshed.
                    callback.onSuccess(true);
                }
            }
        });
    }

    public void fetchZendeskToken(final RequestCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        // Posts an empty parameter map. parseData returns the token field, or an empty string when
        // that field is absent.
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/zendesk/jwt-token"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String body) {
                JSONObject response = null;
                try {
                    response = new JSONObject(body);
                    return response.optString("token","");
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as an unchecked exception instead of being passed
                    // to onError here.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(DravadexException error) {
                // Unlike syncResources, this method does not check callback for null, so a
                // callback must be supplied.
                callback.onError(error);
            }

            @Override
            public void onSuccess(String response, int status) {
                callback.onSuccess(response);
            }
        });
    }
}
