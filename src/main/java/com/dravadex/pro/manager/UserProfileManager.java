/*
 * Wraps three user-profile requests, each of which turns a JSON response into a value for a
 * RequestCallback: the list of avatar strings, the chain settings for a currency, and a two-step
 * image upload. The upload first asks the server for an image id and an upload URL. It then sends
 * the file to that URL with FileUploader and reports the id. None of the methods checks callback
 * for null.
 */
package com.dravadex.pro.manager;

import android.text.TextUtils;

import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.manager.social.FileUploader;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileManager {
    /**
     * Singleton held in a volatile field for the double-checked locking in getInstance.
     */
    public static volatile UserProfileManager instance;

    public static UserProfileManager getInstance() {
        if (instance == null) {
            synchronized (UserProfileManager.class) {
                if (instance == null) {
                    instance = new UserProfileManager();
                }
            }
        }
        return instance;
    }

    public void getAvatars(final RequestCallback<List<String>> callback){
        Map<String, String> params = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/profile/avatars"), params,new JsonResponseCallback<List<String>>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(List<String> response, int status) {
                callback.onSuccess(response);
            }

            @Override
            public List<String> parseData(String body) {
                try {
                    List<String> avatars = new ArrayList<>();
                    JSONObject response = new JSONObject(body);
                    JSONArray items = response.optJSONArray("rows");
                    // A missing rows array gives an empty list instead of an error. Each element
                    // is read with optString, so non-string entries are converted to their string
                    // form.
                    for (int i = 0; items != null && i < items.length(); i++) {
                        String item = items.optString(i);
                        avatars.add(item);
                    }
                    return avatars;
                } catch (JSONException e) {
                    // Malformed JSON is rethrown as an unchecked exception rather than sent to
                    // onError.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void getChainSettings(String currency, String chainName, final RequestCallback<TChainSettingResp> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("currency",currency);
        // A null or empty chain name requests every chain, using the type All.
        params.put("type", TextUtils.isEmpty(chainName)?"All":chainName);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/chain/cfg/chain-settings"),params,new JsonResponseCallback<TChainSettingResp>() {
            @Override
            public TChainSettingResp parseData(String body) {
                TChainSettingResp chainSettingResp = new TChainSettingResp();
                // Parsing is left to the response bean, which reads the raw body.
                chainSettingResp.parseFromJson(body);
                return chainSettingResp;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(TChainSettingResp response, int status) {
                callback.onSuccess(response);
            }
        });
    }

    public void uploadImage(final String file, String businessType, final RequestCallback<String> callback) {
        String url_stsValue = DomainConfig.resolveApiUrl("/service-content/media/upload-image");
        Map<String, Object> params = new HashMap<>();
        // Only businessType is sent in this request; the file itself goes out in the second step.
        params.put("businessType",businessType);
        HttpRequests.post(url_stsValue, params,new JsonResponseCallback<String>() {
            @Override
            public String parseData(String body) {
                return body;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(String response, int status) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Missing fields read as empty strings and are passed on unchanged.
                    final String imageId = json.optString("imageId");
                    final String uploadURL = json.optString("uploadURL");
                    FileUploader.getInstance().uploadImage(uploadURL,file,new RequestCallback<String>() {
                        @Override
                        public void onError(DravadexException error) {
                            // Every failure in the chain is reported as
                            // DravadexException.create(0), so the caller cannot tell which step
                            // failed.
                            callback.onError(DravadexException.create(0));
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                JSONObject result = json.optJSONObject("result");
                                // Success requires the upload response to parse as a JSON object.
                                // The value passed on is the imageId from the first request, not
                                // anything in this response.
                                callback.onSuccess(imageId);
                            } catch (JSONException e) {
                                callback.onError(DravadexException.create(0));
                            }
                        }
                    });
                } catch (JSONException e) {
                    callback.onError(DravadexException.create(0));
                    e.printStackTrace();
                }
            }
        });
    }
}
