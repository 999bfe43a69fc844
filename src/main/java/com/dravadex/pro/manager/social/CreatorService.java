/*
 * Both public lookups build a query map and pass it to queryCreators, which sends a GET to the
 * creator endpoint, parses the "rows" array of the JSON reply into a creator list, and hands the
 * outcome to the caller's callback. One lazily created instance is shared by all callers.
 */
package com.dravadex.pro.manager.social;

import com.dravadex.pro.bean.social.CreatorData;
import com.dravadex.pro.network.exception.DravadexException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;

/**
 * Lists the feed's creators for the global search: all of them, or those whose nickname matches
 * a text.
 */
public class CreatorService {

    public static CreatorService instance;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized CreatorService getInstance() {
        if (instance == null) {
            instance = new CreatorService();
        }
        return instance;
    }

    public void loadCreators(RequestCallback<List<CreatorData>> callback) {
        // An empty map adds no query parameters, so no nickname filter is sent.
        queryCreators(new HashMap<>(), callback);
    }

    public void queryCreatorsByName(String nickName, RequestCallback<List<CreatorData>> callback) {
        Map<String, String> params = new HashMap<>();
        // The nickname is sent as given, with no trimming or empty check.
        params.put("nickName", nickName);
        queryCreators(params, callback);
    }

    public final void queryCreators(Map<String, String> params, RequestCallback<List<CreatorData>> callback) {
        String url = DomainConfig.resolveApiUrl("/service-social-manager/creator");
        HttpRequests.get(url, params, new JsonResponseCallback<List<CreatorData>>() {
            // A reply without "rows" falls back to "[]", which parses to an empty list rather than
            // null.
            @Override
            public List<CreatorData> parseData(String data) throws JSONException {
                // the server lists the creators under "rows", as for SocialManager.loadCreator
                return JsonUtils.fromJsonType(new JSONObject(data).optString("rows", "[]"), new TypeToken<List<CreatorData>>() {}.getType());
            }

            // The response code is dropped; callers receive only the list.
            @Override
            public void onSuccess(List<CreatorData> creators, int code) {
                callback.onSuccess(creators);
            }

            @Override
            public void onError(DravadexException error) {
                // Failures reach the caller unchanged.
                callback.onError(error);
            }
        });
    }
}
