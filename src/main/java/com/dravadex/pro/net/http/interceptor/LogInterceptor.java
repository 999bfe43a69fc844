package com.dravadex.pro.net.http.interceptor;

import java.io.IOException;

import logging.AppLog;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of a client under the given tag: the request line, and the response status
 * with the time taken. BODY adds the first part of the response body.
 */
public class LogInterceptor implements Interceptor {

    public enum Level {
        BASIC,
        BODY
    }

    public final String tag;
    public final Level level;

    public LogInterceptor(String tag, Level level) {
        this.tag = tag;
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        AppLog.withTag(tag).debug("--> %s %s", request.method(), request.url());
        Response response = chain.proceed(request);
        long took = System.currentTimeMillis() - start;
        if (level == Level.BODY) {
            AppLog.withTag(tag).debug("<-- %s %s (%sms) %s", response.code(), request.url(), took,
                    response.peekBody(4096).string());
        } else {
            AppLog.withTag(tag).debug("<-- %s %s (%sms)", response.code(), request.url(), took);
        }
        return response;
    }
}
