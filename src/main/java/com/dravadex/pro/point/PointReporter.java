/*
 * Records analytics events and sends each one as a beacon GET request. Every track method builds a
 * PointModel with an event name and extras and hands it to sendEvent. sendEvent queues the work on
 * a pool of five threads, where the common fields are filled in, the model is packed with
 * MessagePack, Base64-encoded and appended to a fixed URL that is requested asynchronously.
 * getInstance gives one shared reporter. sessionStart is shared by all events and stays 0 until
 * markSessionStart is called.
 */
package com.dravadex.pro.point;

import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import app.config.DomainConfig;
import app.net.DefaultHttpManager;
import app.util.AppConfig;

import base.AppContextHolder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dravadex.pro.net.http.callback.HttpCallback;

import java.util.Objects;

import alert.UserManagerProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.msgpack.jackson.dataformat.MessagePackMapper;

public class PointReporter {

    public static PointReporter instance;
    public ExecutorService executor;

    /**
     * Copied into t0 of every event when that event is sent, so calling markSessionStart later
     * changes t0 for events still waiting in the queue.
     */
    public long sessionStart = 0;

    public static synchronized PointReporter getInstance() {
        if (instance == null) {
            instance = new PointReporter();
        }
        return instance;
    }

    /**
     * Each instance owns its own pool of five threads, so creating instances directly, rather than
     * through getInstance, adds pools.
     */
    public PointReporter() {
        executor = Executors.newFixedThreadPool(5);
    }

    public void markSessionStart() {
        sessionStart = System.currentTimeMillis();
    }

    public void trackEvent(String event) {
        sendEvent(new PointModel(event));
    }

    /**
     * The value is stored under the key "data".
     */
    public void trackEventData(String event, String data) {
        trackEventWithKey(event, "data", data);
    }

    public void trackEventWithKey(String event, String key, String value) {
        Map<String, Object> ext = new HashMap<>();
        ext.put(key, value);
        PointModel pointModel = new PointModel(event, ext);
        sendEvent(pointModel);
    }

    /**
     * Copies the string map into an Object map, and a null map throws here. A null value is passed
     * through.
     */
    public void trackEventWithStrings(String event, Map<String, String> params) {
        Map<String, Object> ext = new HashMap<>();
        for (String key : params.keySet()) {
            ext.put(key, params.get(key));
        }
        trackEventWithExtras(event, ext);
    }

    public void trackEventWithExtras(String event, Map<String, Object> params) {
        PointModel pointModel = new PointModel(event, params);
        sendEvent(pointModel);
    }


    public void trackPageView(String pageName) {
        Map<String, String> params = new HashMap<>();
        params.put("page_name", pageName);
        trackEventWithStrings("page_viewed", params);
    }

    public void trackPageViewWithMark(String pageName, String mark) {
        Map<String, String> params = new HashMap<>();
        params.put("page_name", pageName);
        params.put("mark", mark);
        trackEventWithStrings("page_viewed", params);
    }

    public void trackButtonClick(String buttonName, String pageName) {
        Map<String, String> params = new HashMap<>();
        params.put("button_name", buttonName);
        params.put("page_name", pageName);
        trackEventWithStrings("button_clicked", params);
    }

    public void trackButtonClickWithMark(String buttonName, String pageName, String mark) {
        Map<String, String> params = new HashMap<>();
        params.put("button_name", buttonName);
        params.put("page_name", pageName);
        params.put("mark", mark);
        trackEventWithStrings("button_clicked", params);
    }

    public void trackRequest(String url) {
        Map<String, Object> params = new HashMap<>();
        // The extras are empty, so the URL travels only in model.url, while trackRequestWithType
        // also puts it in the extras.
        PointModel model = new PointModel("http/request", params);
        model.url = url;
        sendEvent(model);
    }



    public void trackRequestWithType(String url, String requestType) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("request_type", requestType);
        PointModel model = new PointModel("http/request", params);
        model.url = url;
        sendEvent(model);
    }

    public void trackRequestWithParams(String url, Map<String, String> params, String requestType) {
        Map<String, Object> requestParams = new HashMap<>();
        for (String key : params.keySet()) {
            requestParams.put(key, params.get(key));
        }

        // This is written after the copy, so it overrides a caller key with the same name.
        requestParams.put("request_type", requestType);
        PointModel model = new PointModel("http/request", requestParams);
        model.url = url;
        sendEvent(model);
    }

    public void trackPostRequest(String url, Map<String, Object> params) {
        Map<String, Object> postParams = new HashMap<>();
        for (String key : params.keySet()) {
            postParams.put(key, params.get(key));
        }
        postParams.put("request_type", "post");
        PointModel model = new PointModel("http/request", postParams);
        model.url = url;
        sendEvent(model);
    }

    public void trackRequestWithData(String url, Map<String, Object> params, String requestType) {
        Map<String, Object> requestParams = new HashMap<>();
        for (String key : params.keySet()) {
            requestParams.put(key, params.get(key));
        }
        // url and request_type are written after the copy, so they override caller keys with the
        // same names.
        requestParams.put("url", url);
        requestParams.put("request_type", requestType);
        PointModel model = new PointModel("http/request", requestParams);
        model.url = url;
        sendEvent(model);
    }


    public void trackAppForeground() {
        Map<String, String> params = new HashMap<>();
        trackEventWithStrings("app_foregrounded", params);
    }

    public void trackModalOpened(String modalName) {
        Map<String, String> params = new HashMap<>();
        params.put("modal_name", modalName);
        trackEventWithStrings("modal_opened", params);
    }

    public void trackModalClosed(String modalName) {
        Map<String, String> params = new HashMap<>();
        params.put("modal_name", modalName);
        trackEventWithStrings("modal_closed", params);
    }

    public void trackError(String source, String type, String message) {
        Map<String, Object> params = new HashMap<>();
        // The source argument is stored under "position".
        params.put("position", source);
        params.put("type", type);
        params.put("message", message);
        PointModel model = new PointModel("error/normal", params);
        sendEvent(model);
    }

    /**
     * Runs on a pool thread, so t2 is the time the task ran, not the time of the track call, and
     * t2 minus t0 is the time since the session started. The lang, os, platform, client and ua
     * fields are overwritten on every send, while url is left as the caller set it.
     */
    private PointModel fillCommonFields(PointModel model) {
        model.t0 = sessionStart;
        model.t2 = System.currentTimeMillis();
        model.lang = "en-US";
        model.os = "Android";
        model.platform = "Android";
        model.client = "App";
        model.env = DomainConfig.getDomainName();
        model.uid = "" + UserManagerProvider.getInstance().getUserStateInfo().userId;
        // uuid keeps its default "-" when no context is available.
        if (AppContextHolder.getContext() != null) {
            model.uuid = Settings.System.getString(AppContextHolder.getContext().getContentResolver(), Settings.System.ANDROID_ID);
        }
        model.ua = "4.0.4";
        // Joins the device model and the SDK level, for example "Pixel 7:34".
        model.osV = android.os.Build.MODEL + ":" + Build.VERSION.SDK_INT;
        return model;
    }

    /**
     * Returns an empty string when packing fails, and sendEvent treats that as nothing to send.
     * The URL_SAFE flag alone still leaves line breaks and '=' padding in the output.
     */
    private String encodeToBase64(PointModel model) {
        ObjectMapper mapper = new MessagePackMapper();
        try {
            byte[] packed = mapper.writeValueAsBytes(model);
            return Base64.encodeToString(packed, Base64.URL_SAFE);
        } catch (Exception e) {
        }
        return "";
    }

    private String makeUrlSafe(String base64) {
        // Removes line breaks and deletes the last '=' together with anything after it. For
        // example, "QUI=" becomes "QUI" and "QQ==" becomes "QQ=".
        return base64.replace("+", "-").replace("/", "_").replace("\n", "").replaceAll("=[^=]*$", "");
    }

    public final void sendEvent(final PointModel model) {
        // Everything below runs later on a pool thread, so the caller should not change the model
        // after passing it in.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fillCommonFields(model);
                Objects.toString(model);
                String base64 = encodeToBase64(model);
                if (base64 == null || base64.isEmpty()) {
                    // An event whose encoding failed is dropped with no report.
                    return;
                }
                String urlSafeBase64 = makeUrlSafe(base64);
                String url = "https://et.telemetry.example/web.gif?d=" + urlSafeBase64;
                // The response and any error are not acted on and nothing is retried, so a failed
                // beacon is lost.
                DefaultHttpManager.getInstance(AppContextHolder.getContext()).newGetRequest().withUrl(url).build().callAsync(new HttpCallback<Object>() {
                    @Override
                    public Object parseResponse(Response response, int id) {
                        return response;
                    }

                    @Override
                    public void onError(Exception e) {
                        if(!AppConfig.isDebug()) {
                            e.getMessage();
                        }
                    }

                    @Override
                    public void onSuccess(Object response, int id) {
                        AppConfig.isDebug();
                    }
                });
            }
        });
    }
}
