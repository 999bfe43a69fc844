/*
 * Fluent builder for request settings. Each setter changes this object and returns it cast to the
 * concrete builder type T, so chained calls keep subclass methods available. BaseRequest copies
 * the fields when the request is built.
 */
package net.rentarex;

import java.util.Map;

import app.net.BaseHttpManager;

import com.dravadex.pro.net.http.interceptor.LogInterceptor;

import okhttp3.Headers;
import okhttp3.HttpUrl;

public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    public HttpUrl url;
    public Object tag;
    public Headers.Builder headersBuilder;
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    public boolean retryOnConnectionFailure = true;
    public boolean wifiOnly;
    public String logTag = null;
    public LogInterceptor.Level logLevel = null;
    public boolean debug;
    public BaseHttpManager platform;

    public BaseRequestBuilder(BaseHttpManager platform) {
        this.platform = platform;
        headersBuilder = new Headers.Builder();
    }

    @SuppressWarnings("unchecked")
    public T withUrl(String url) {
        // HttpUrl.get throws IllegalArgumentException for a string that is not a valid http or
        // https URL, and calling this again drops any query parameters added before.
        this.url = HttpUrl.get(url);
        return (T)this;
    }



    /**
     * Appends values, so a name already present gains a second value, whereas setHeaders replaces
     * all earlier values for each name.
     */
    @SuppressWarnings("unchecked")
    public T addHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(),entry.getValue());
            }
        }
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T setHeaders(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.set(entry.getKey(),entry.getValue());
            }
        }
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        headersBuilder.add(key,value);
        return (T)this;
    }

    /**
     * Timeouts are in milliseconds; RequestCall keeps the client's default for 0 or a negative
     * value.
     */
    @SuppressWarnings("unchecked")
    public T withConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T withReadTimeout(int timeout) {
        this.readTimeout = timeout;
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T withWriteTimeout(int timeout) {
        this.writeTimeout = timeout;
        return (T)this;
    }

    /**
     * Requires withUrl first, since url is null until then; each call rebuilds the URL, e.g. key a
     * and value 1 on /x gives /x?a=1.
     */
    @SuppressWarnings("unchecked")
    public T addQueryParam(String key, String value) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        urlBuilder.addQueryParameter(key, value);
        url = urlBuilder.build();
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T addQueryParams(Map<String, ?> params) {
        if (params != null && params.size() > 0) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // A null value adds the name with no value, e.g. ?flag, and any other value is
                // turned into text by String.valueOf.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
            url = urlBuilder.build();
        }
        return (T)this;
    }
}
