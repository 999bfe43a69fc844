/*
 * Wraps account-setting and content HTTP calls behind one shared instance. Each method builds a
 * parameter map, resolves its endpoint through DomainConfig and adapts a JsonResponseCallback onto
 * the caller's RequestCallback. Most POST methods report the URL and parameters to PointReporter
 * before sending; the two article searches do not. parseData turns the raw body into the result
 * type, and some parseData bodies also write to preferences or ConfigManager. The fields
 * switchEntity and loading are shared state: fetchUserSwitch fills them, while updatePreference
 * and setCurrency modify the cached entity.
 */
package com.dravadex.pro.manager.setting;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravadex.pro.bean.AppVersionModel;
import com.dravadex.pro.bean.setting.ArticleEntity;
import com.dravadex.pro.bean.setting.IdentityTokenData;
import com.dravadex.pro.bean.setting.KycInfoData;
import com.dravadex.pro.bean.setting.S3CredentialsEntity;
import com.dravadex.pro.bean.setting.TOtpData;
import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.bean.setting.WhiteListEntity;
import com.dravadex.pro.bean.setting.WithdrawalSetEntity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.storage.MmkvPreferences;
import com.google.gson.reflect.TypeToken;
import app.util.JsonUtils;
import app.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingManager {
    /**
     * Holds the last entity parsed by fetchUserSwitch, and is null until one parse succeeds.
     * updatePreference and setCurrency only change it when it is non-null.
     */
    public UserSwitchEntity switchEntity;
    /**
     * Set to true when fetchUserSwitch starts a request and cleared in both of its outcomes.
     * fetchUserSwitch reads it to decide whether to answer from the cache.
     */
    public boolean loading = false;

    /**
     * volatile makes sure a thread that reads a non-null instance also sees a fully constructed
     * object, which the double-checked locking in getInstance relies on.
     */
    public static volatile UserSettingManager instance;

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made under
     * the class lock, stops two threads that both passed the outer check from each creating an
     * instance.
     */
    public static UserSettingManager getInstance(){
        if (instance == null){
            synchronized (UserSettingManager.class){
                if (instance == null){
                    instance = new UserSettingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the one-time code for binding and parses the body into a VerifyEntity. On failure it
     * prints the stack trace before forwarding the error.
     */
    public void bindOtp(String code, RequestCallback<VerifyEntity> callback){
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("otpCode", code);
        // The "_t" parameter carries the current time in milliseconds as a decimal string.
        // confirmBind sends the same kind of value.
        parms.put("_t", String.valueOf(System.currentTimeMillis()));
        String bindOtpUrl = DomainConfig.resolveApiUrl("/service-user-identity/otp/bind");
        PointReporter.getInstance().trackPostRequest(bindOtpUrl, parms);
        HttpRequests.post(bindOtpUrl, parms, new JsonResponseCallback<VerifyEntity>() {
            @Override
            public VerifyEntity parseData(String data) {
                return JsonUtils.fromJson(data, VerifyEntity.class);
            }

            @Override
            public void onSuccess(VerifyEntity result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                error.printStackTrace();
                callback.onError(error);
            }
        });
    }
    /**
     * All four codes are put into the map even when null or empty, because a HashMap accepts null
     * values. The response body reaches the caller unparsed.
     */
    public void changeEmail(String newEmail, String newMailCode, String oldMailCode, String otpCode, RequestCallback<String> callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("newEmail", newEmail);
        params.put("newEmailCode", newMailCode);
        params.put("oldEmailCode", oldMailCode);
        params.put("otpCode", otpCode);
        // The URL is resolved twice, once for tracking and once for the request, so both calls
        // must name the same path.
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-user-identity/change-email"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/change-email"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Both limits are forwarded as the strings given, with no numeric check. The reply body is
     * returned raw.
     */
    public void setWithdrawLimit(String dayLimit, String monthLimit, String otp, RequestCallback<String> callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("dailyWithdrawAmount", dayLimit);
        params.put("monthlyWithdrawAmount", monthLimit);
        params.put("otpCode", otp);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/limit-manage"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/limit-manage"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * The key is sent as "name" and the value as "operation". The reply is read as a map from flag
     * name to Boolean.
     */
    public void updatePreference(String key, Object value, RequestCallback<Map<String, Boolean>> callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", key);
        params.put("operation", value);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/service-user-manage/preference"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/preference"), params, new JsonResponseCallback<Map<String, Boolean>>() {
            @Override
            public Map<String, Boolean> parseData(String data) {
                // Gson parses the body with a TypeToken so the map keeps its String-to-Boolean
                // type at runtime.
                Map<String, Boolean> result  = new Gson().fromJson(data, new TypeToken<Map<String, Boolean>>(){}.getType());
                // A null or empty map leaves both ConfigManager and the cached entity untouched,
                // but it is still returned to the caller. A non-empty map replaces the cached
                // entity's flag map wholesale.
                if (result != null && !result.isEmpty()){
                    ConfigManager.getInstance().setSwitches(result);
                    if (switchEntity != null) {
                        switchEntity.setSwitchFlagMap(result);
                    }
                }
                return result;
            }

            @Override
            public void onSuccess(Map<String, Boolean> result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Each code is sent only when it is non-empty, because TextUtils.isEmpty treats null and ""
     * alike. The type argument picks the endpoint.
     */
    public void switchWhiteList(String mailCode, String otpCode, boolean option, int type, RequestCallback<WhiteListEntity> callback){
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(mailCode)) {
            params.put("mailCode", mailCode);
        }
        if (!TextUtils.isEmpty(otpCode)) {
            params.put("otpCode", otpCode);
        }
        params.put("option", option);
        String url;
        // Type 4 selects the whitelist switch and type 5 the address book switch. Any other value,
        // such as 0 or 6, falls through to the new-address switch.
        if (type == 4) {
            url = DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/whitelist-switch");
        } else if (type == 5) {
            url = DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/address-book-switch");
        } else {
            url = DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/new-address-switch");
        }
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<WhiteListEntity>() {
            @Override
            public WhiteListEntity parseData(String data) {
                return JsonUtils.fromJson(data, WhiteListEntity.class);
            }

            @Override
            public void onSuccess(WhiteListEntity result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Sends an untracked GET for the Android release content and reduces its rows to one
     * AppVersionModel. The caller always gets onSuccess unless the request itself fails.
     */
    public void checkAppVersion(RequestCallback<AppVersionModel> callback){
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "Android");
        params.put("contentKey", "APP_RELEASE_PRO");
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-content/public/content/by-platform"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                AppVersionModel model = null;
                try {
                    JSONObject data = new JSONObject(result);
                    JSONArray jar = data.optJSONArray("rows");
                    // Pick the newest release above the current version; any newer forced release forces the update
                    for (int i = 0; i < jar.length(); i++){
                        String jsonString = jar.optString(i);
                        AppVersionModel tempModel = JsonUtils.fromJson(jsonString, AppVersionModel.class);
                        // calculate() runs on every row before its version is compared.
                        tempModel.calculate();
                        // Only rows whose version compares numerically above "4.0.4" are considered,
                        // and the one that compares largest is kept.
                        if (MmkvPreferences.compareVersions("4.0.4", tempModel.version) < 0){
                            // Worked example with rows 4.1.0 (not forced), 4.0.9 (forced) and
                            // 4.2.0 (not forced). First, 4.1.0 becomes the model. Next, 4.0.9 is
                            // not newer, so the model stays 4.1.0, but the OR below makes it
                            // forced. Finally, 4.2.0 is newer, takes the forced flag through this
                            // OR and replaces the model, so the result is 4.2.0 and forced.
                            if (model == null){
                                model = tempModel;
                            } else if (MmkvPreferences.compareVersions(model.version, tempModel.version) < 0){
                                tempModel.forceUpdate = model.forceUpdate | tempModel.forceUpdate;
                                model = tempModel;
                            }
                            // This line only changes the result when tempModel is above 4.0.4 but
                            // not newer than the model. After a replacement, model and tempModel
                            // are the same object, so the OR does nothing.
                            model.forceUpdate = model.forceUpdate | tempModel.forceUpdate;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With no qualifying row, the caller receives an empty AppVersionModel rather than
                // null.
                if (model == null){
                    model = new AppVersionModel();
                }
                callback.onSuccess(model);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Unlike confirmUnbind, this sends the one-time code under "code" and includes the "_t"
     * timestamp.
     */
    public void confirmBind(String otpCode, String mailCode, RequestCallback<String> callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("_t", String.valueOf(System.currentTimeMillis()));
        params.put("code", otpCode);
        params.put("mailCode", mailCode);
        String confirmBindUrl = DomainConfig.resolveApiUrl("/service-user-identity/otp/bind/confirm");
        PointReporter.getInstance().trackPostRequest(confirmBindUrl, params);
        HttpRequests.post(confirmBindUrl, params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Empty codes are left out of the body, while the reason is always sent even if it is null.
     */
    public void confirmAccountClosure(boolean deleteAccount, String otpCode, String mailCode, String reason, RequestCallback<String> callback){
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(otpCode)) {
            params.put("otpCode", otpCode);
        }
        if (!TextUtils.isEmpty(mailCode)) {
            params.put("mailCode", mailCode);
        }
        params.put("reason", reason);
        // deleteAccount picks delete or deactivate. The same choice is made again for the request,
        // so keep both expressions alike.
        PointReporter.getInstance().trackPostRequest(deleteAccount ? DomainConfig.resolveApiUrl("/service-user-identity/delete-account/confirm") : DomainConfig.resolveApiUrl("/service-user-identity/deactivate-account/confirm"), params);
        HttpRequests.post(deleteAccount ? DomainConfig.resolveApiUrl("/service-user-identity/delete-account/confirm") : DomainConfig.resolveApiUrl("/service-user-identity/deactivate-account/confirm"), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Requests up to 100 Support articles in one category, with the category populated down to its
     * title. Page number and size go as strings here, whereas searchArticles sends them as ints.
     */
    public void fetchArticle(String[] fields, String category, RequestCallback<ArticleEntity> callback){
        HashMap<String, Object> params = new HashMap<>();
        // The filter has the shape {"category":[category]}, and populations is a one-element array
        // of {"path":"category","select":"title"}.
        JSONArray categories = new JSONArray();
        categories.put(category);
        JSONObject filter = new JSONObject();
        JSONObject populations = new JSONObject();
        try {

            filter.put("category", categories);
            populations.put("path", "category");
            populations.put("select", "title");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(DravadexException.create(-1));
            return;
        }
        params.put("modelName", "Article");
        params.put("websiteKey", "Support");
        params.put("fields", fields);
        params.put("filter", filter);
        params.put("pageNumber", "1");
        params.put("pageSize", "100");
        params.put("populations", new JSONArray().put(populations));
        HttpRequests.post(DomainConfig.getArticleFindUrl(), params, new JsonResponseCallback<ArticleEntity>() {
            @Override
            public ArticleEntity parseData(String data) {
                // The raw body is saved under "announcements_data" before parsing, so it is stored
                // even if parsing yields nothing.
                PrefsRegistry.getDefaultPrefs().putString("announcements_data", data);
                return JsonUtils.fromJson(data, ArticleEntity.class);
            }

            @Override
            public void onSuccess(ArticleEntity result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Article search differs from fetchArticle in several ways. The websiteKey "Blog" is placed
     * inside the filter, and a blank category leaves the category filter out. When onlyAllCategory
     * is true the whole filter is dropped, including websiteKey. Nothing is tracked or cached.
     */
    public void searchArticles(boolean onlyAllCategory, String[] fields, String category, int pageSize, int pageNo, String querySeq, RequestCallback<ArticleEntity> callback){
        HashMap<String, Object> params = new HashMap<>();
        JSONArray categories = new JSONArray();
        if (!StringUtils.isBlank(category)) {
            categories.put(category);
        }
        JSONObject filter = new JSONObject();
        JSONObject populations = new JSONObject();
        try {
            // Without this check, an empty category array would be sent as a filter.
            if (categories.length() > 0) {
                filter.put("category", categories);
            }
            filter.put("websiteKey", "Blog");
            populations.put("path", "category");
            populations.put("select", "title");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError(DravadexException.create(-1));
            return;
        }

        if (!onlyAllCategory) {
            params.put("filter", filter);
        }
        params.put("populations", new JSONArray().put(populations));
        params.put("pageNumber", pageNo);
        params.put("pageSize", pageSize);
        params.put("searchText", querySeq);
        HttpRequests.post(DomainConfig.getArticleFindUrl(), params, new JsonResponseCallback<ArticleEntity>() {
            @Override
            public ArticleEntity parseData(String data) {
                return JsonUtils.fromJson(data, ArticleEntity.class);
            }

            @Override
            public void onSuccess(ArticleEntity result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Sends a GET with an empty query map and reads the body as a list of KycInfoData through a
     * TypeToken.
     */
    public void getKycInfo(RequestCallback<List<KycInfoData>> callback){
        HashMap<String, String> params = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("service-user-manage/kyc/self"), params, new JsonResponseCallback<List<KycInfoData>>() {
            @Override
            public List<KycInfoData> parseData(String data) {
                return (List<KycInfoData>)new Gson().fromJson(data, new TypeToken<List<KycInfoData>>(){}.getType());
            }

            @Override
            public void onSuccess(List<KycInfoData> result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Posts the level name and parses the reply into an IdentityTokenData. Unlike most paths here,
     * this one has no leading slash.
     */
    public void getKycToken(String levelName, RequestCallback<IdentityTokenData> callback){
        HashMap<String, Object> params = new HashMap<>();
        params.put("levelName", levelName);
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("service-user-manage/kyc/sumsub/token"), params);
        HttpRequests.post(DomainConfig.resolveApiUrl("service-user-manage/kyc/sumsub/token"), params, new JsonResponseCallback<IdentityTokenData>() {
            @Override
            public IdentityTokenData parseData(String data) {
                return JsonUtils.fromJson(data, IdentityTokenData.class);
            }

            @Override
            public void onSuccess(IdentityTokenData result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Uses the GET overload that takes no parameter map.
     */
    public void getOtp(RequestCallback<TOtpData> callback){
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-identity/otp"), new JsonResponseCallback<TOtpData>() {
            @Override
            public TOtpData parseData(String data) {
                return JsonUtils.fromJson(data, TOtpData.class);
            }

            @Override
            public void onSuccess(TOtpData result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Caches the raw body under "s3_token" first, then parses it and stores the entity's
     * expiration time under "s3_token_out_time". Both writes happen before the caller is told.
     */
    public void getS3Token(RequestCallback<S3CredentialsEntity> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-content/public/content/s3/getToken"), new JsonResponseCallback<S3CredentialsEntity>() {
            @Override
            public S3CredentialsEntity parseData(String data) {
                PrefsRegistry.getDefaultPrefs().putString("s3_token", data);
                S3CredentialsEntity entity = JsonUtils.fromJson(data, S3CredentialsEntity.class);
                PrefsRegistry.getDefaultPrefs().putLong("s3_token_out_time", entity.getExpirationTime());
                return entity;
            }

            @Override
            public void onSuccess(S3CredentialsEntity result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }

    /**
     * When no request is in flight, a request is sent even if a cached entity exists. When a
     * request is in flight but nothing is cached yet, a second request is still sent.
     */
    public void fetchUserSwitch(final RequestCallback<UserSwitchEntity> callback) {
        // While a request is in flight, answer from the cached entity if there is one
        if (loading && switchEntity != null){
            callback.onSuccess(switchEntity);
            return;
        }
        loading = true;
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/preference"), new JsonResponseCallback<UserSwitchEntity>() {
            @Override
            public UserSwitchEntity parseData(String data) {
                // A parsed entity always replaces the cache, even when its flag map is empty. Only
                // a non-empty map is pushed to ConfigManager.
                UserSwitchEntity entity = JsonUtils.fromJson(data, UserSwitchEntity.class);
                if (entity != null) {
                    Map<String, Boolean> map = entity.getSwitchFlagMap();
                    if (map != null && !map.isEmpty()){
                        ConfigManager.getInstance().setSwitches(map);
                    }
                    switchEntity = entity;
                }
                return entity;
            }

            @Override
            public void onSuccess(UserSwitchEntity result, int responseCode) {
                // loading is cleared in both outcomes so that a failed request does not leave
                // later calls answering from a stale cache. callback is null-checked in both
                // outcomes.
                loading = false;
                if (callback != null){
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(DravadexException error) {
                loading = false;
                if (callback != null){
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * Here the JSON is parsed in onSuccess rather than in parseData, so parseData passes the body
     * through unchanged.
     */
    public void getWithdrawalConfig(final RequestCallback<WithdrawalSetEntity> callback) {
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/withdraw-security/config"), new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                WithdrawalSetEntity entity = JsonUtils.fromJson(result, WithdrawalSetEntity.class);
                callback.onSuccess(entity);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Sends a GET with an empty query map and hands the raw body to the caller.
     */
    public void checkAccountBalance(RequestCallback<String> callback){
        HashMap<String, String> param = new HashMap<>();
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-identity/account-balance/check"), param, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
    /**
     * Only updates the cached entity and sends no request. Before fetchUserSwitch has cached an
     * entity, this does nothing.
     */
    public void setCurrency(String currency){
        if (switchEntity != null){
            switchEntity.setCurrency(currency);
        }
    }
    /**
     * Both codes are sent even when empty. The one-time code goes under "otpCode" with no "_t"
     * timestamp, unlike in confirmBind.
     */
    public void confirmUnbind(String otpCode, String mailCode, RequestCallback<String> callback){
        HashMap<String, Object> param = new HashMap<>();
        param.put("otpCode", otpCode);
        param.put("mailCode", mailCode);
        String unbindOtpUrl = DomainConfig.resolveApiUrl("/service-user-identity/otp/unbind/confirm");
        PointReporter.getInstance().trackPostRequest(unbindOtpUrl, param);
        HttpRequests.post(unbindOtpUrl, param, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String data) {
                return data;
            }

            @Override
            public void onSuccess(String result, int responseCode) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }
        });
    }
}
