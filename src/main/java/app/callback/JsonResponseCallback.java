/*
 * Base callback that turns an HTTP response in a common JSON envelope into a typed result or an
 * app exception. parseResponse reads the body, applies any rotated token from the x-authorization
 * header, then either throws the envelope's error or passes the re-serialized result field to the
 * subclass's parseData. onError funnels every failure into the single abstract onError overload.
 */
package app.callback;

import android.text.TextUtils;

import com.dravadex.pro.base.BaseEntity;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.Objects;

import java.io.IOException;

import app.util.JsonUtils;

import logging2.ApiLogger;
import alert.UserManagerProvider;
import app.config.DomainConfig;
import app.util.AppConfig;
import events.EventLogger;

import okhttp3.Response;

import org.json.JSONException;

import com.dravadex.pro.net.http.callback.HttpCallback;

public abstract class JsonResponseCallback<T> extends HttpCallback<T> {
    public static final boolean DEBUG = AppConfig.isDebug();
    /**
     * When false, a null or empty result field short-circuits to an empty string instead of
     * reaching parseData; setting it true sends those results to parseData too.
     */
    public boolean allowEmptyResult = false;

    @Override
    public void onError(Exception exception) {
        ApiLogger.logAsync("response. onFail", exception.toString());
        // Any exception not already of the app's type is replaced by create(-1), so subclasses
        // handle only one error type.
        if (exception instanceof DravadexException) {
            onError((DravadexException) exception);
        } else {
            onError(DravadexException.create(-1));
        }
    }

    public abstract void onError(DravadexException ex);

    @Override
    public T parseResponse(Response response, int httpCode) throws IOException {
        // The body can be read only once, so the string is kept for both logging and parsing.
        String result = Objects.requireNonNull(response.body()).string();
        ApiLogger.logAsync(response.request().url().toString(), "result:" + result);
        String xAuth = response.header("x-authorization");
        // A non-empty x-authorization header replaces the stored token before the body is
        // inspected, so a rotated token is kept even when the envelope carries an error.
        if (!TextUtils.isEmpty(xAuth)) {
            ApiLogger.saveRecord(DomainConfig.getDomainName(), xAuth);
            UserManagerProvider.getInstance().setToken(xAuth);
        }

        BaseEntity baseEntity = JsonUtils.fromJson(result, BaseEntity.class);
        BaseEntity.Error error = baseEntity.error;
        if (error != null) {
            int errorCode = error.code;
            // Log the user out on 401 or on these server error codes
            if (httpCode == 401 || errorCode == 39991 || errorCode == 39992 || errorCode == 39993) {
                UserManagerProvider.getInstance().logout();
                EventLogger.setLoginState(Boolean.FALSE);
            }

            // The logout above runs only when the envelope has an error object, so a 401 without
            // one is not handled here. When params is null the raw result travels with the
            // exception instead.
            throw DravadexException.create(errorCode, error.message, error.params == null ? baseEntity.result : error.params);
        }

        if (!allowEmptyResult && (baseEntity.result == null || TextUtils.isEmpty(baseEntity.result.toString()))) {
            return (T) "";
        }

        T data;
        try {
            // The result field is turned back into JSON text for parseData; a parse exception is
            // reported and becomes code -2, and a null result from parseData becomes -3.
            data = parseData(JsonUtils.toJson(baseEntity.result));
        } catch (Exception exception) {
            PointReporter.getInstance().trackError("parseResponse", "parse error", exception.getMessage());
            throw DravadexException.create(-2);
        }
        if (data == null) {
            throw DravadexException.create(-3);
        }
        return data;
    }

    public abstract T parseData(String result) throws JSONException;
}
