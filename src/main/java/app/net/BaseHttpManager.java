/*
 * Builds one OkHttp client per manager and hands out request builders that each carry a reference
 * back to that manager. The constructor stores the application context, a MainThreadHandler and a
 * do-nothing completion callback, and only then builds the client. Anything buildClient reads,
 * such as the two static interceptor lists, must therefore be set before a manager is created.
 * Builders reach the client, handler and listener through the getters.
 */
package app.net;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import net.interceptor.ApiInterceptor;
import net.rentarex.DeleteRequest;
import net.rentarex.EmptyBodyRequest;
import net.rentarex.JsonPostRequest;
import net.rentarex.StringBodyRequest;
import net.rentarex.StringBodyPutRequest;
import netstat.ResponseFilter;
import workthread.MainThreadHandler;

public abstract class BaseHttpManager {

    /**
     * Holds the application context rather than the context passed in, so the manager does not
     * keep an Activity alive.
     */
    public Context context;
    public Handler logger;

    /**
     * Starts as the no-op callback, and nothing in this class replaces it.
     */
    public HttpCallback listener;

    /**
     * Built once in the constructor and never rebuilt, so later changes to the interceptor lists
     * do not reach it.
     */
    public OkHttpClient client;

    /**
     * Static and shared by every manager, and read only in applyInterceptors. Each listed class
     * needs a public no-argument constructor, because getConstructor() finds only that one.
     */
    public static List<Class<? extends Interceptor>> interceptorClasses;
    public static List<Class<? extends Interceptor>> networkInterceptorClasses;

    public BaseHttpManager(Context context) {
        this.context = context.getApplicationContext();
        this.logger = new MainThreadHandler("AbstractHttpManager");
        this.listener = new HttpCallback.NoOpCallback();
        // Runs during construction, so a subclass override of buildClient executes before the
        // subclass's own field initialisers.
        this.client = buildClient();
    }

    public Handler getHandler() {
        return logger;
    }

    public ResponseFilter<Request> createRequestFilter() {
        return null;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public HttpCallback getListener() {
        return listener;
    }

    /**
     * Each call returns a fresh builder tied to this manager; the manager keeps no per-request
     * state.
     */
    public StringBodyRequest.StringBodyRequestBuilder newJsonRequest() {
        return new StringBodyRequest.StringBodyRequestBuilder(this);
    }

    public JsonPostRequest.JsonPostRequestBuilder newJsonPostRequest() {
        return new JsonPostRequest.JsonPostRequestBuilder(this);
    }

    public EmptyBodyRequest.EmptyBodyRequestBuilder newGetRequest() {
        return new EmptyBodyRequest.EmptyBodyRequestBuilder(this);
    }

    public StringBodyPutRequest.StringBodyPutRequestBuilder newPutRequest() {
        return new StringBodyPutRequest.StringBodyPutRequestBuilder(this);
    }

    public DeleteRequest.DeleteRequestBuilder newDeleteRequest() {
        return new DeleteRequest.DeleteRequestBuilder(this);
    }

    /**
     * Creates one instance of each listed class and adds the application interceptors first, then
     * the network interceptors. Each list has its own try block. An exception on one class skips
     * the rest of that list but not the other list, and interceptors already added stay on the
     * builder.
     */
    public final void applyInterceptors(OkHttpClient.Builder builder) {
        if (BaseHttpManager.interceptorClasses != null) {
            try {
                for (Class<? extends Interceptor> clazz : BaseHttpManager.interceptorClasses) {
                    Interceptor instance = clazz.getConstructor().newInstance();
                    builder.addInterceptor(instance);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (BaseHttpManager.networkInterceptorClasses != null) {
            try {
                for (Class<? extends Interceptor> clazz : BaseHttpManager.networkInterceptorClasses) {
                    Interceptor instance = clazz.getConstructor().newInstance();
                    builder.addNetworkInterceptor(instance);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sets 30-second connect, read and write timeouts and a pool that keeps up to 10 idle
     * connections for 5 minutes, then adds the interceptors and certificate pins.
     */
    public OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            builder.connectTimeout(30000, TimeUnit.MILLISECONDS)
                    .readTimeout(30000, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000, TimeUnit.MILLISECONDS)
                    .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES));
                    // The listed interceptors are added before ApiInterceptor, so OkHttp runs them
                    // ahead of it on each call.
                    applyInterceptors(builder);

            builder.addInterceptor(new ApiInterceptor());//设置 拦截器

            // Each host has several pins, and OkHttp accepts a connection when any pinned hash
            // matches a certificate in the chain. Every host appears both bare and with a "*."
            // pattern, because that wildcard matches exactly one subdomain label and not the bare
            // host.
            CertificatePinner pinner = new CertificatePinner.Builder()
                    .add("service.example","sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                    .add("*.service.example","sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=")
                    .add("service.example","sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=")
                    .add("*.service.example","sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=")
                    .add("service.example","sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=")
                    .add("*.service.example","sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=")
                    .add("service.example","sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=")
                    .add("*.service.example","sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=")
                    .add("service.example","sha256/jZNVWOajyJYzAUj/32oawKW/uhq0RUUTWjs3bJoaMI0=")
                    .add("*.service.example","sha256/jZNVWOajyJYzAUj/32oawKW/uhq0RUUTWjs3bJoaMI0=")
                    .add("service.example","sha256/lWWQdyVGS+C/9EsSMvhe6GKpoNmduXG6IDRKr0FDHVg=")
                    .add("*.service.example","sha256/lWWQdyVGS+C/9EsSMvhe6GKpoNmduXG6IDRKr0FDHVg=")
                    .add("service.example","sha256/eY/hCVfoxaCHQgHK8J1e9LLiQSxHv5kZSVZstULTrz8=")
                    .add("*.service.example","sha256/eY/hCVfoxaCHQgHK8J1e9LLiQSxHv5kZSVZstULTrz8=")
                    .add("partner.example","sha256/ICGRfpgmOUXIWcQ/HXPLQTkFPEFPoDyjvH7ohhQpjzs=")
                    .add("*.partner.example","sha256/ICGRfpgmOUXIWcQ/HXPLQTkFPEFPoDyjvH7ohhQpjzs=")
                    .build();
            builder.certificatePinner(pinner);
        } catch (Exception e) {

        }
        // If a step in the try block throws, the builder keeps whatever was configured up to that
        // point, and a client is still built from it.
        return builder.build();
    }

    /**
     * Both checks delegate to DeviceUtils with the stored application context.
     */
    public boolean isNetworkAvailable() {
        return DeviceUtils.isNetworkAvailable(context);
    }

    public boolean isWifiAvailable() {
        return DeviceUtils.isWifiAvailable(context);
    }
}
