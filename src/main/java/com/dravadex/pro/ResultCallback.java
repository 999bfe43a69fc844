/*
 * Adapts a string request callback to a Kotlin Function1, so that a token fetch can answer the
 * Zendesk authentication delegate. On success the token is handed to the function unchanged.
 */
package com.dravadex.pro;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;

import kotlin.jvm.functions.Function1;

public class ResultCallback implements RequestCallback<String> {
    public final DravadexApplication application;
    public final Function1 callback;

    public ResultCallback(DravadexApplication application, Function1 callback) {
        this.application = application;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String token) {
        this.callback.invoke(token);
    }

    /**
     * Errors invoke the callback with null, so the caller always gets a result.
     */
    @Override
    public void onError(DravadexException error) {
        this.callback.invoke(null);
    }
}
