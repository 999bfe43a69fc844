/*
 * Times an OkHttp call in place: it stamps startTs and proceeds down the chain, then stamps
 * responseTs and finishTs around reading protocol, status, headers and body length, or stamps
 * failTs on an IOException, which it rethrows. The record is found through the request's tag, so a
 * request whose tag is not a BaseRequest, or whose BaseRequest has a null logger, proceeds
 * unchanged.
 */
package net.interceptor;

import java.io.IOException;

import logging.AppLog;
import net.rentarex.BaseRequest;
import netstat.NetworkStatRecord;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fills the NetworkStatRecord of requests built in debug mode (their tag is the BaseRequest that
 * holds the record) with the timing, status and sizes of the call, and logs it. Other requests
 * pass through untouched.
 */
public class ApiInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Object tag = request.tag();
        NetworkStatRecord record = tag instanceof BaseRequest ? ((BaseRequest<?>) tag).logger : null;
        if (record == null) {
            return chain.proceed(request);
        }
        record.startTs = System.currentTimeMillis();
        RequestBody body = request.body();
        if (body != null) {
            // contentLength() returns -1 when the size is unknown, and that value is stored as is;
            // an IOException here is thrown before the try, so failTs stays unset.
            record.requestBodyLength = body.contentLength();
        }
        try {
            Response response = chain.proceed(request);
            record.responseTs = System.currentTimeMillis();
            record.protocol = response.protocol().toString();
            record.statusCode = response.code();
            record.headers = response.headers().toString();
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // Only the declared length is taken and the body is not read, so a streamed
                // response records -1 and its body is left whole for the caller.
                record.responseLength = responseBody.contentLength();
            }
            record.finishTs = System.currentTimeMillis();
            AppLog.withTag("ApiInterceptor").debug("%s", record);
            return response;
        } catch (IOException e) {
            record.failTs = System.currentTimeMillis();
            record.exception = e;
            AppLog.withTag("ApiInterceptor").debug("%s", record);
            throw e;
        }
    }
}
