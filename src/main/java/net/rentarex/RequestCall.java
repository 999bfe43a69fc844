/*
 * Sends one built request through OkHttp and reports the outcome to a callback. The constructor
 * builds the OkHttp Call at once. It derives a client from the shared one when the request has its
 * own timeouts, retry setting, log tag or debug recorder. Enqueueing first checks network and
 * Wi-Fi, then hands the call to the Firebase Performance wrapper, and results arrive on the OkHttp
 * thread or are posted to a Handler.
 */
package net.rentarex;

import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dravadex.pro.net.http.callback.HttpCallback;
import com.dravadex.pro.net.http.interceptor.LogInterceptor;

import app.net.HttpCall;

import net.interceptor.ApiInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall implements HttpCall {

    public OkHttpClient client;
    public app.net.HttpCallback requestHook;
    public BaseRequest request;
    public Call call;
    public Handler handler;

    public RequestCall(BaseRequest request) {
        this.request = request;
        this.client = request.client;
        this.handler = request.handler;
        this.requestHook = request.requestHook;
        buildCall();
    }

    /**
     * newBuilder shares the base client's connection pool and dispatcher but lets this call change
     * timeouts, retry and interceptors without touching the shared client.
     */
    public final void buildCall() {
        Request okHttpRequest = request.getRequest();
        if (needsCustomClient()) {
            OkHttpClient.Builder builder = client.newBuilder();
            // Only positive values override the base client, in milliseconds, e.g. 5000 gives a 5
            // second connect timeout.
            if (request.connectTimeout > 0) {
                builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.readTimeout > 0) {
                builder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.writeTimeout > 0) {
                builder.writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS);
            }
            // Retry can only be switched off here; true keeps the base client's setting.
            if (!request.retryOnConnectionFailure) {
                builder.retryOnConnectionFailure(request.retryOnConnectionFailure);
            }
            if (!TextUtils.isEmpty(request.logTag)) {
                builder.addNetworkInterceptor(new LogInterceptor(request.logTag,request.logLevel));
            }
            builder.addInterceptor(new ApiInterceptor());
            call = builder.build().newCall(okHttpRequest);
        } else {
            call = client.newCall(okHttpRequest);
        }
    }

    /**
     * A debug recorder on its own forces the derived client, even though buildCall reads no
     * recorder setting.
     */
    public final boolean needsCustomClient() {
        if (request.logger != null)
            return true;
        if (request.connectTimeout > 0 || request.writeTimeout > 0 || request.readTimeout > 0)
            return true;
        if (!request.retryOnConnectionFailure || !TextUtils.isEmpty(request.logTag))
            return true;
        return false;
    }

    /**
     * @return Async, the callback will be called in background thread
     */
    public <T> HttpCall enqueue(final HttpCallback<T> callback) {
        return enqueueInternal(null, callback);
    }

    /**
     * @return Async, the callback will be posted to the platform handler
     */
    public <T> HttpCall enqueueWithHandler(final HttpCallback<T> callback) {
        return enqueueInternal(handler, callback);
    }

    /**
     * @param handler  handler the callback is posted to, or null
     * @param callback callback could be null
     */

    public <T> HttpCall enqueueInternal(final android.os.Handler handler, final HttpCallback<T> callback) {
        // If a precondition fails, the error goes to the callback and the call is never enqueued;
        // this RequestCall is returned either way.
        try {
            checkPreconditions();
        } catch (IOException e) {
            deliverFailure(handler, callback, e);
            return this;
        }
        // An OkHttp Call can be enqueued only once, so BaseRequest creates a new RequestCall for
        // each send.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
			public void onFailure(Call call, IOException e) {
                deliverFailure(handler,callback,e);
            }

            @Override
			public void onResponse(final Call call, final Response response) {
                deliverSuccess(handler,callback,response);
            }
        });
        return this;
    }

    /**
     * Network is checked before Wi-Fi, and the request hook runs only after both checks pass, just
     * before enqueueing.
     */
    public final void checkPreconditions() throws IOException {
        checkNetwork();
        checkWifi();
        if (requestHook != null) {
            requestHook.onComplete();
        }
    }

    public final void checkWifi() throws IOException {
        if (request.wifiOnly && !request.platform.isWifiAvailable()) {
            throw new IOException(" only allow wifi connected");
        }
    }

    public final void checkNetwork() throws IOException {
        if (!request.platform.isNetworkAvailable()) {
            throw new IOException(" no network connected");
        }
    }

    /**
     * A null callback drops the error; with a handler, onError runs later on the handler's thread,
     * otherwise on the calling thread.
     */
    public final void deliverFailure(final android.os.Handler handler,final HttpCallback callback, final Exception error) {
        if (callback  != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            } else {
                callback.onError(error);
            }

        }
    }

    /**
     * parseResponse runs on the calling thread before anything is posted. A null result becomes an
     * IOException passed to onError. An exception from parsing, or from a callback run directly,
     * goes to deliverFailure.
     */
    public final <T> void deliverSuccess(final android.os.Handler handler, final HttpCallback<T> callback, final Response response) {
        if (callback  != null) {
            try {
                final T result = callback.parseResponse(response, response.code());
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onSuccess(result, response.code());
                            } else {
                                callback.onError(new IOException("parse response return null"));
                            }
                        }
                    });
                } else {
                    if (result != null) {
                        callback.onSuccess(result,response.code());
                    } else {
                        callback.onError(new IOException("parse response return null"));
                    }
                }
            } catch (Exception e) {
                deliverFailure(handler,callback,e);
            } finally {
                // The response is closed even when delivery is posted; the posted code reads only
                // response.code(), which is still available after close.
                response.close();
            }
        } else {
            response.close();
        }
    }
}
