/*
 * Callback contract for an HTTP request: parseResponse turns the response into T, then onSuccess
 * or onError reports the outcome.
 */
package com.dravadex.pro.net.http.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class HttpCallback<T> {

    public abstract void onSuccess(T result, int status);

    public abstract T parseResponse(Response response, int id) throws IOException;

    public abstract void onError(Exception e);

}
