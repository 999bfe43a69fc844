/*
 * Static helpers that send GET, POST, PUT and DELETE calls through the request builders of the
 * DefaultHttpManager singleton. Every call gets freshly built default headers from the current
 * session and per-request timeouts of 20 seconds, and is started asynchronously with the caller's
 * callback. Several variants also log the URL and parameters through ApiLogger. buildUrl only
 * assembles a query string and sends nothing.
 */
package app.net;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import base.AppContextHolder;
import core.UserSession;
import com.dravadex.pro.net.http.callback.HttpCallback;
import logging2.ApiLogger;
import net.rentarex.DeleteRequest;
import net.rentarex.EmptyBodyRequest;
import net.rentarex.JsonPostRequest;

public class HttpRequests {

    /**
     * Appends "key=value&" for each entry in map iteration order, then drops the final "&". For
     * example, "a" with {x=1, y=2} gives "a?x=1&y=2". A null or empty map returns the URL
     * unchanged.
     */
    public static String buildUrl(String url, Map<String, String> params){
        if(params == null || params.isEmpty()){
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        for (String key : params.keySet()) {
            sb.append(key).append("=").append(params.get(key)).append("&");
        }
        return sb.substring(0, sb.length()-1);
    }

    public static void postForm( String url,  Map<String, Object> params, HttpCallback callback) {
        // The "_t" parameter carries the current time in milliseconds, so each call's URL differs.
        // The 20-second timeouts apply to this request only, while the client default is 30
        // seconds.
        JsonPostRequest.JsonPostRequestBuilder builder = DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newJsonPostRequest()
                .withUrl(url)
                .addQueryParam("_t", String.valueOf(System.currentTimeMillis()))
                .setHeaders(defaultHeaders())
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000);

        if(params != null && !params.isEmpty())
            builder.addParams(params);

        builder.build()
                .callAsyncWithHandler(callback);
                // Logging happens after the call is queued. A null map is logged as "header--",
                // and an empty map as "{}".
                if (params == null) {
                    ApiLogger.logAsync(url,"header--");
                } else {
                    ApiLogger.logAsync(url,params.toString());
                }

    }

    public static void get( String url,  HttpCallback callback) {
        get(url, null, callback);
    }


    /**
     * @param params query string
     */
    public static void get( String url,  Map<String, ?> params, HttpCallback callback) {

        if(TextUtils.isEmpty(url)){
            // This is the imported HttpCallback, which has onError, not the app.net interface of
            // the same name that has only onComplete. An empty URL is reported to it and nothing
            // is sent.
            callback.onError(new RuntimeException("url cannot be null"));
            return;
        }

        EmptyBodyRequest.EmptyBodyRequestBuilder builder = DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newGetRequest()
                .setHeaders(defaultHeaders())
                .withUrl(url)
                   .withConnectTimeout(20 * 1000)
                   .withReadTimeout(20 * 1000)
                   .withWriteTimeout(20 * 1000);

        // Unlike the POST variants, an empty map is still passed to addQueryParams. This branch
        // logs before the request is started.
        if(params != null){
            ApiLogger.logAsync(url,params.toString());
            builder.addQueryParams(params);
        } else {
            ApiLogger.logAsync(url,"header--");
        }

        builder.build().callAsyncWithHandler(callback);
    }

    public static Map<String, String> defaultHeaders(){
        // Builds a new map on each call, so a token or language change in the session takes effect
        // on the next request, and callers may modify the map they receive. Without a session, the
        // token, language and device-info headers are empty strings.
        Map<String, String> header = new HashMap<>();
        UserSession mUserSession = AppContextHolder.getUserSession();

        header.put("x-lx-uuid",  Settings.System.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        header.put("x-lx-device","Android");
        header.put("x-authorization", mUserSession!=null ? mUserSession.getToken() : "");
        header.put("accept-language",mUserSession!=null ? mUserSession.getLanguage() : "");
        header.put("x-device-info",mUserSession!=null ? mUserSession.getDeviceId() : "");

        return header;
    }

    public static void post( String url,  Map<String, ?> params, HttpCallback callback) {
        // Copies the wildcard-typed map into a HashMap<String, Object> only to match postJson's
        // parameter type; a null map stays null.
        postJson(url, params == null ? null : new HashMap<String, Object>(params), callback);
    }

    /**
     * Sends params as a JSON body; null or an empty map sends an empty body.
     */
    public static void delete(String url, Map<String, ?> params, HttpCallback callback) {
        DeleteRequest.DeleteRequestBuilder builder = DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newDeleteRequest()
                .withUrl(url)
                .setHeaders(defaultHeaders())
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000);
        if (params != null && !params.isEmpty())
            builder.addParams(new HashMap<String, Object>(params));

        builder.build()
                .callAsyncWithHandler(callback);
                if (params == null) {
                    ApiLogger.logAsync(url,"header--");
                } else {
                    ApiLogger.logAsync(url,params.toString());
                }
    }

    public static void postJson( String url,  Map<String, Object> params, HttpCallback callback) {

        // Passes params straight to addParams, including a null map.
        DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newJsonRequest()
                .withUrl(url)
                .setHeaders(defaultHeaders())
                .addParams(params)
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000)
                .build()
                .callAsyncWithHandler(callback);
                if (params == null) {
                    ApiLogger.logAsync(url,"header--");
                } else {
                    ApiLogger.logAsync(url,params.toString());
                }
    }

    public static void postJsonWithHeaders(String url, Map<String, Object> params, Map<String,String> headers, HttpCallback callback) {

        // Headers are applied in this order: defaults, then the JSON content type, then the
        // caller's map. No logging follows this call.
        DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newJsonRequest()
                .withUrl(url)
                .setHeaders(defaultHeaders())
                .addHeader("Content-Type","application/json")
                .addHeaders(headers)
                .addParams(params)
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000)
                .build()
                .callAsyncWithHandler(callback);
    }


    public static void put(String url, HttpCallback callback) {
        // Sends a PUT without parameters and without logging.
        DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newPutRequest()
                .withUrl(url)
                .setHeaders(defaultHeaders())
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000)
                .build()
                .callAsyncWithHandler(callback);
    }


    public static void put(String url, Map<String, ?> params, HttpCallback callback) {
        // Copies a non-null map into a HashMap<String, Object> for addParams, as post does.
        DefaultHttpManager.getInstance(AppContextHolder.getContext())
                .newPutRequest()
                .withUrl(url)
                .setHeaders(defaultHeaders())
                .addParams(params == null ? null : new HashMap<String, Object>(params))
                .withConnectTimeout(20 * 1000)
                .withReadTimeout(20 * 1000)
                .withWriteTimeout(20 * 1000)
                .build()
                .callAsyncWithHandler(callback);
                if (params == null) {
                    ApiLogger.logAsync(url,"header--");
                } else {
                    ApiLogger.logAsync(url,params.toString());
                }
    }

}
