/*
 * Reads and submits the account's fish code through the user-manage service. getFishCode sends a
 * GET and parses the body into a String. submitFishCode reports the request to PointReporter, then
 * POSTs the new code with an OTP code and encryptVersion 0, and hands back the raw body. Both
 * adapt a JsonResponseCallback to the caller's RequestCallback, and one shared instance comes from
 * getInstance.
 */
package com.dravadex.pro.manager;

import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class FishCodeManager {

    public static volatile FishCodeManager instance;

    /**
     * Same double-checked locking as AccountManager; the volatile field makes the unlocked check
     * see a fully built object.
     */
    public static FishCodeManager getInstance() {
        if (instance == null) {
            synchronized (FishCodeManager.class) {
                if (instance == null) {
                    instance = new FishCodeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The result is the code itself (a JSON string), returned as plain text; this request is not
     * reported to PointReporter.
     */
    public void getFishCode(RequestCallback<String> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/fish-code"), new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(String result, int status) {
                callback.onSuccess(result);
            }

            @Override
            public String parseData(String raw) {
                return JsonUtils.fromJson(raw, String.class);
            }
        });
    }

    /**
     * code is sent as otpCode and fishCode under its own name; the map starts sized for one entry
     * and grows to hold all three.
     */
    public void submitFishCode(String code, String fishCode, RequestCallback<String> callback) {
        Map<String, Object> objectMap = new HashMap<>(1);
        objectMap.put("fishCode", fishCode);
        objectMap.put("encryptVersion", 0);
        objectMap.put("otpCode",code);
        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-manage/fish-code"), objectMap, "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/fish-code"), objectMap, new JsonResponseCallback() {
            @Override
            public void onSuccess(Object result, int status) {
                // result is the raw body string from parseData.
                callback.onSuccess(result.toString());
            }

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public Object parseData(String raw) {
                return raw;
            }
        });
    }


}
