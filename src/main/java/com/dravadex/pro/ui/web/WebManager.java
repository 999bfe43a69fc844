/*
 * Keeps a per-user web token in memory and in an MMKV store named dravadex_web_token, and fetches
 * fresh tokens from the token-exchange endpoint. loadCachedToken is the single read path: it
 * checks the in-memory token for the current user id, then the stored JSON. refreshToken requests
 * a new token when forced or when the stored one fails the daily check. saveToken updates memory
 * at once and writes to storage on a background thread, and setToken lets a page-supplied token
 * replace the stored string. A process-wide singleton holds this shared state.
 */
package com.dravadex.pro.ui.web;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.DateUtils;
import app.util.JsonUtils;

import app.net.HttpRequests;

import app.prefs.PrefsRegistry;

import app.callback.JsonResponseCallback;

import alert.UserManagerProvider;

import app.config.DomainConfig;

import logging.AppLog;
import logging.Logger;

public class WebManager {

    public static final boolean DEBUG = AppLog.isEnabled();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile WebManager instance;

    public static WebManager getInstance() {
        if (instance == null) {
            synchronized (WebManager.class) {
                if (instance == null) {
                    instance = new WebManager();
                }
            }
        }

        return instance;
    }

    public WebToken cachedToken;
    /**
     * Stops overlapping token requests; both the success and the error callbacks clear it.
     */
    public boolean requesting;

    public String getToken() {
        WebToken token = loadCachedToken();
        return token != null ? token.token : "";
    }

    public final Logger getLogger() { return AppLog.withTag("WebManager"); }

    /**
     * A memory hit needs a matching user id, so after an account switch the store is read instead;
     * for user 42 the key is web_token_42. Returns null when nothing is stored under that key.
     */
    public final WebToken loadCachedToken() {
        int wUserId = UserManagerProvider.getInstance().getUserStateInfo().userId;
        WebToken token = cachedToken;

        if (token != null && token.userId == wUserId) {
            return token;
        }

        String key = "web_token_" + wUserId;
        String out = PrefsRegistry.getMmkv("dravadex_web_token").getString(key, "");

        if (!TextUtils.isEmpty(out)) {
            token = cachedToken = JsonUtils.fromJson(out, WebToken.class);
            return token;
        }

        return null;
    }

    public void refreshToken(boolean force) {
        if (DEBUG) {
            getLogger().debug("refreshToken, force=%s", force);
        }

        if (!force) {
            WebToken token = loadCachedToken();

            // Without force, a token whose createTime passes DateUtils.isSameDay ends the call
            // before any request is made.
            if (token != null && DateUtils.isSameDay(token.createTime)) {
                if (DEBUG) {
                    getLogger().debug("local valid");
                }

                return;
            }
        }

        if (!UserManagerProvider.getInstance().isLoggedIn()) {
            return;
        }

        if (requesting) {
            return;
        }

        if (DEBUG) {
            getLogger().debug("requestToken");
        }

        requesting = true;

        String url = DomainConfig.resolveApiUrl("/token-exchange");

        HttpRequests.post(url, new HashMap<>(), new JsonResponseCallback<WebToken>() {
            @Override
            public WebToken parseData(String data) {
                if (isDebug()) {
                    WebManager.this.getLogger().debug("refreshToken, data=%s", data);
                }

                WebToken token = JsonUtils.fromJson(data, WebToken.class);
                // Stamped with the local time of receipt, which is the value the daily check in
                // refreshToken compares.
                token.createTime = System.currentTimeMillis();

                return token;
            }

            @Override
            public void onSuccess(WebToken data, int code) {
                requesting = false;

                WebManager.this.saveToken(data);
            }

            @Override
            public void onError(DravadexException exception) {
                requesting = false;
            }
        });
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * Empty tokens are ignored. An existing token keeps its user id, createTime and other fields
     * and only swaps the token string, so a page-supplied token does not restart the daily refresh
     * window.
     */
    public void setToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            WebToken data = loadCachedToken();

            if (data == null) {
                data = new WebToken();
                data.userId = UserManagerProvider.getInstance().getUserStateInfo().userId;
                data.createTime = System.currentTimeMillis();
            }

            data.token = token;

            saveToken(data);
        }
    }

    /**
     * Memory is updated even for a null or empty token, but only a non-empty one is written to
     * storage. shutdown lets the queued write finish and then ends the executor's thread.
     */
    public final void saveToken(WebToken token) {
        cachedToken = token;

        if (token == null || TextUtils.isEmpty(token.token)) {
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String key = "web_token_" + token.userId;
                PrefsRegistry.getMmkv("dravadex_web_token").putString(key, JsonUtils.toJson(token));
            }
        });
        executor.shutdown();
    }

    @Keep
    public static class WebToken {
        int userId;
        String token;
        String tokenType;
        long tokenExpireAt;

        long createTime;
    }
}
