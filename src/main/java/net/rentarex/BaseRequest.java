/*
 * Base of the request types. The constructor copies a builder's URL, tag, headers, timeouts and
 * flags, and takes the client, hook and handler from the manager. It then builds the OkHttp
 * Request once through three subclass hooks. RequestCall reads the finished request and its
 * settings later, and each callAsync variant creates a new RequestCall.
 */
package net.rentarex;

import android.os.Handler;

import com.dravadex.pro.net.http.callback.HttpCallback;
import com.dravadex.pro.net.http.interceptor.LogInterceptor;

import app.net.BaseHttpManager;
import app.net.HttpCall;

import netstat.NetworkStatRecord;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest<T extends BaseRequestBuilder> {
    public OkHttpClient client;
    public app.net.HttpCallback requestHook;
    public BaseHttpManager platform;
    public HttpUrl url;
    public Object tag;
    public Headers headers;
    public Object boundTag;
    public int connectTimeout = 0;
    public int readTimeout = 0;
    public int writeTimeout = 0;
    public boolean wifiOnly;
    public boolean retryOnConnectionFailure = true;
    public String logTag;
    public LogInterceptor.Level logLevel;
    public NetworkStatRecord logger = null;
    public Request request;
    public Request.Builder requestBuilder;
    public Handler handler;
    public boolean debug;

    /**
     * Field copies must come before initRequest, which reads url, tag, headers and debug; a
     * missing URL fails with IllegalArgumentException.
     */
    public BaseRequest(T builder) {
        this.platform = builder.platform;
        this.client = platform.getClient();
        this.requestHook = platform.getListener();
        platform.createRequestFilter();
        this.handler = platform.getHandler();
        this.url = builder.url;
        this.tag = builder.tag;
        this.headers = builder.headersBuilder.build();
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.retryOnConnectionFailure = builder.retryOnConnectionFailure;
        this.logTag = builder.logTag;
        this.logLevel = builder.logLevel;
        this.wifiOnly = builder.wifiOnly;
        this.debug = builder.debug;

        if (url == null) {
            throw new IllegalArgumentException(" url not set, please check");
        }
        if (debug) {
            // In debug mode a NetworkStatRecord keeps the URL, and its presence also makes
            // RequestCall build a derived client.
            logger = new NetworkStatRecord();
            logger.url = url.toString();
        }
        // initRequest calls applyOptions and createBody from inside this constructor, so a
        // subclass's field initializers and constructor body have not yet run when they execute.
        initRequest(builder);
    }

    public Request getRequest() {
        return request;
    }

    public final void initRequest(T builder) {
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        boundTag = tag;
        if (tag != null) {
            requestBuilder.tag(tag);
        }
        // OkHttp keeps one untyped tag, so in debug mode this object replaces the caller's tag on
        // the request; boundTag still holds the caller's value.
        if (debug) {
            requestBuilder.tag(this);
        }
        if (headers != null && headers.size() > 0) {
            requestBuilder.headers(headers);
        }
        // applyOptions runs first because subclasses' createBody reads the state it sets, such as
        // bodyParams.
        applyOptions(builder);
        request = createRequest(createBody());
    }

    public abstract Request createRequest(RequestBody body);
    public abstract RequestBody createBody();
    public abstract void applyOptions(T builder);

    /**
     * Each send creates a fresh RequestCall and OkHttp Call, so one request object can be sent
     * more than once.
     */
    public <T>HttpCall callAsync(HttpCallback<T> callback) {
        RequestCall call = new RequestCall(this);
        return call.enqueue(callback);
    }

    public <T>HttpCall callAsyncWithHandler(HttpCallback<T> callback) {
        RequestCall call = new RequestCall(this);
        return call.enqueueWithHandler(callback);
    }
}
