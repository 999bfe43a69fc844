/*
 * Holds a passkey sign-in request: a request id and a JSON options string from which the challenge
 * and the allowed credential ids are derived.
 */
package com.dravadex.pro.manager.passkey.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PasskeyAuthModel {
    private List<String> allowCredentials;

    private String challenge;

    private String options;

    private String requestId;

    public List<String> getAllowCredentials() {
        return allowCredentials;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getOptions() {
        return options;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    /**
     * Stores the raw text, then sets challenge from its "challenge" member ("" if absent),
     * replacing any value from setChallenge. It also rebuilds allowCredentials with each array
     * element as a string, giving an empty list if the array is absent; until this runs,
     * allowCredentials is null. Text that is not a JSON object throws a RuntimeException wrapping
     * the JSONException, after options is already stored. Example:
     * {"challenge":"c1","allowCredentials":["a","b"]} gives c1 and [a, b].
     */
    public void setOptions(String options) {
        this.options = options;
        try {
            JSONObject jsonObject = new JSONObject(options);
            this.challenge = jsonObject.optString("challenge", "");
            JSONArray jsonArray = jsonObject.optJSONArray("allowCredentials");
            this.allowCredentials = new ArrayList<>();
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                allowCredentials.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
