/*
 * Sends the sign-up, password, auth-token and email login requests, their confirm steps and a
 * Turnstile check, and caches the signed-in user's state in memory and in the preference store
 * "dravadex_user_info". Each request method builds a parameter map, sends it through HttpRequests
 * and forwards the parsed body or error to the caller. Only the three confirm methods change local
 * state: on success they hand the returned TUserInfo to updateUserInfo, which merges it into a
 * per-user UserStateInfo, saves it by user id and, when the user changes, records that id as last
 * login. The constructor reads the id back on the next start.
 */
package com.dravadex.pro.manager;

import android.text.TextUtils;

import alert.UserManagerProvider;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.CryptoKeys;
import app.config.DomainConfig;
import app.device.DeviceInfo;
import app.net.HttpRequests;
import app.prefs.Preferences;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;
import app.util.PrivacyUtils;
import app.util.StringUtils;
import com.dravadex.pro.bean.TRegCodeResp;
import logging.AppLog;
import logging.Logger;
import com.dravadex.pro.manager.user.model.AuthLoginInfo;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import security.RsaUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户管理
 */
public class UserManager {

    /**
     * Read once when the class is initialised, so a later change to AppLog's setting does not
     * switch these debug logs on or off; isDebug returns this same value.
     */
    public static final boolean logEnabled = AppLog.isEnabled();
    /**
     * Holds "last_login_uid", one "user_state_info_<uid>" JSON entry per user, and the
     * "user_has_login" and "user_login_by_register" flags.
     */
    public Preferences userStore;

    //缓存用户信息
    public UserStateInfo userState;

    public static volatile UserManager instance;

    /**
     * userStore must be assigned before loadLastUserState, which reads from it; the empty-state
     * fallback means userState is never null after construction, so updateUserInfo can compare
     * userId directly.
     */
    public UserManager() {
        this.userStore = PrefsRegistry.getMmkv("dravadex_user_info");
        this.userState = loadLastUserState();
        if (userState == null) {
            userState = new UserStateInfo();
        }
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once built, and the
     * inner null check stops two racing threads from each creating an instance.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }


    //登录/注册前置检查
    public void checkPreLogin(final RequestCallback<String> callback, boolean isLogin) {
        Map<String, String> params = new HashMap<>();
        // isLogin picks between the login and registration pre-check endpoints; no parameters are
        // sent and the raw body is passed through unparsed.
        String path = isLogin ? "/service-user-identity/public/pre-login-check" : "/service-user-identity/public/pre-registry-check";
        HttpRequests.get(DomainConfig.resolveApiUrl(path), params, new JsonResponseCallback<String>() {
            @Override
            public String parseData(String json) {
                return json;
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(String response, int statusCode) {
                callback.onSuccess(response);
            }
        });
    }


    //请求注册验证码
    public void registerAccount(String email, String pwd, String inviteCode, String captchaResult, String captchaType, final RequestCallback<TRegCodeResp> callback) {
        if (logEnabled) {
            getLogger().debug("requestRegisterCode, email=%s, pwd=%s, inviteCode=%s, captchaType=%s, captchaResult=%s",
                    email, "***", inviteCode);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);

        // The password is put into params only in RSA-encrypted form, using the public key from
        // CryptoKeys.
        String RSAPassword = RsaUtil.encryptRsa(pwd, CryptoKeys.getRsaPublicKey());
        params.put("password", RSAPassword);
        params.put("nickName", "");
        params.put("encryptVersion", 0);
        // referralCode is sent only for a non-empty invite code and captchaType only when
        // non-blank; unlike loginWithPassword there is no default captcha type.
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("referralCode", inviteCode);
        }
        if (!StringUtils.isBlank(captchaType)) {
            params.put("captchaType", captchaType);
        }

        params.put("lang", "en");
        params.put("group", 0);

        // This put replaces the 0 stored earlier under the same key, so the body carries
        // encryptVersion 1, as loginWithPassword does.
        params.put("encryptVersion", 1);
        params.put("recaptchaToken", captchaResult);


        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/register"), PrivacyUtils.sanitizeParams(params), "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/register"), params, new JsonResponseCallback<TRegCodeResp>() {
            @Override
            public TRegCodeResp parseData(String json) {

                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                }

                return JsonUtils.fromJson(json, TRegCodeResp.class);
            }

            @Override
            public void onError(DravadexException error) {
                if (isDebug()) {
                    getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                }

                callback.onError(error);
            }

            @Override
            public void onSuccess(TRegCodeResp response, int statusCode) {
                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                            response, statusCode);
                }

                callback.onSuccess(response);
            }
        });
    }


    public void loginWithAuthToken(String authToken, final RequestCallback<AuthLoginInfo> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("authToken", authToken);
        // authSource is the fixed string "1", and the device info map is wrapped in a JSONObject
        // so it goes out as a nested object.
        params.put("authSource", "1");
        Map<String, Object> dMap = DeviceInfo.getInstance().getDeviceInfoMap();
        params.put("device", new JSONObject(dMap));

        // The tracked copy leaves out the auth token, a credential; the request still carries it.
        Map<String, Object> trackedParams = PrivacyUtils.sanitizeParams(params);
        trackedParams.remove("authToken");
        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/auth/login"), trackedParams, "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/auth/login"),
                params,
                new JsonResponseCallback<AuthLoginInfo>() {
                    @Override
                    public AuthLoginInfo parseData(String json) {

                        if (isDebug()) {
                            getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                        }

                        return JsonUtils.fromJson(json, AuthLoginInfo.class);
                    }

                    @Override
                    public void onError(DravadexException error) {
                        if (isDebug()) {
                            getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                        }

                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(AuthLoginInfo response, int statusCode) {
                        if (isDebug()) {
                            getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                                    response, statusCode);
                        }

                        // Unlike the confirm methods, this success path saves no user state and
                        // sets no login flag; the caller only receives the AuthLoginInfo.
                        callback.onSuccess(response);
                    }
                });
    }

    public void loginWithPassword(String email, String pwd, String recaptchaToken, String captchaType, final RequestCallback<TRegCodeResp> callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("email", email);

        String RSAPassword = RsaUtil.encryptRsa(pwd, CryptoKeys.getRsaPublicKey());
        params.put("password", RSAPassword);

        // A blank captchaType falls back to "Google", so this request always carries a captcha
        // type.
        if (!StringUtils.isBlank(captchaType)) {
            params.put("captchaType", captchaType);
        } else {
            params.put("captchaType", "Google");
        }
        params.put("encryptVersion", 1);
        params.put("recaptchaToken", recaptchaToken);

        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/login"), PrivacyUtils.sanitizeParams(params), "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/login"),
                params,
                new JsonResponseCallback<TRegCodeResp>() {
                    @Override
                    public TRegCodeResp parseData(String json) {

                        if (isDebug()) {
                            getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                        }

                        return JsonUtils.fromJson(json, TRegCodeResp.class);
                    }

                    @Override
                    public void onError(DravadexException error) {
                        if (isDebug()) {
                            getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                        }

                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(TRegCodeResp response, int statusCode) {
                        if (isDebug()) {
                            getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                                    response, statusCode);
                        }

                        callback.onSuccess(response);
                    }
                });
    }


    //确认注册
    public void confirmRegister(String code, String mailCode, String email, boolean receiveNews, final RequestCallback<TUserInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("mailCode", mailCode);
        params.put("email", email);
        params.put("receiveNews", receiveNews);

        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/register/confirm"), PrivacyUtils.sanitizeParams(params), "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/register/confirm"), params, new JsonResponseCallback<TUserInfo>() {
            @Override
            public TUserInfo parseData(String json) {

                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                }

                return JsonUtils.fromJson(json, TUserInfo.class);
            }

            @Override
            public void onError(DravadexException error) {
                if (isDebug()) {
                    getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                }

                callback.onError(error);
            }

            @Override
            public void onSuccess(TUserInfo response, int statusCode) {
                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                            response, statusCode);
                }
                // State is saved and both flags set before the caller's callback runs, so the
                // caller already finds the new user in userState. updateUserInfo ignores a null or
                // invalid response, but the flags are set regardless; user_login_by_register is
                // set on this path only.
                updateUserInfo(response);
                userStore.putBoolean("user_has_login", true);
                userStore.putBoolean("user_login_by_register", true);

                callback.onSuccess(response);
            }
        });
    }


    //确认登录
    public void confirmLogin(String loginCode, String emailCode, String otpCode, boolean hasGoogleCode, final RequestCallback<TUserInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", loginCode);
        // loginCode is always sent, while otpCode and mailCode are added only when non-empty.
        if (!TextUtils.isEmpty(otpCode)) {
            params.put("otpCode", otpCode);
        }
        if (!TextUtils.isEmpty(emailCode)) {
            params.put("mailCode", emailCode);
        }

        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/login/confirm"), PrivacyUtils.sanitizeParams(params), "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/login/confirm"), params, new JsonResponseCallback<TUserInfo>() {
            @Override
            public TUserInfo parseData(String json) {

                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                }

                return JsonUtils.fromJson(json, TUserInfo.class);
            }

            @Override
            public void onError(DravadexException error) {
                if (isDebug()) {
                    getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                }

                callback.onError(error);
            }

            @Override
            public void onSuccess(TUserInfo response, int statusCode) {
                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                            response, statusCode);
                }

                // Sets user_has_login but leaves user_login_by_register as it was, so a value set
                // by an earlier registration stays.
                updateUserInfo(response);
                userStore.putBoolean("user_has_login", true);
                callback.onSuccess(response);
            }
        });
    }


    //确认邮箱登录
    public void confirmEmailLogin(String email, String code, String password, String totpCode, boolean receiveNews, final RequestCallback<TUserInfo> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("code", code);
        // password and totpCode are omitted when empty; device info is attached the same way as in
        // loginWithAuthToken.
        if (!TextUtils.isEmpty(password)) {
            params.put("password", password);
        }
        if (!TextUtils.isEmpty(totpCode)) {
            params.put("totpCode", totpCode);
        }
        params.put("receiveNews", receiveNews);
        Map<String, Object> dMap = DeviceInfo.getInstance().getDeviceInfoMap();
        params.put("device", new JSONObject(dMap));
        PointReporter.getInstance().trackRequestWithData(DomainConfig.resolveApiUrl("/service-user-identity/auth/login/confirm"), PrivacyUtils.sanitizeParams(params), "post");
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/auth/login/confirm"), params, new JsonResponseCallback<TUserInfo>() {
            @Override
            public TUserInfo parseData(String json) {

                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, parseResponse=%s", json);
                }

                return JsonUtils.fromJson(json, TUserInfo.class);
            }

            @Override
            public void onError(DravadexException error) {
                if (isDebug()) {
                    getLogger().errorWith(error, "requestRegisterCode, onError: %s", error);
                }

                callback.onError(error);
            }

            @Override
            public void onSuccess(TUserInfo response, int statusCode) {
                if (isDebug()) {
                    getLogger().debug("requestRegisterCode, onSuccess response=%s, statusCode=%s",
                            response, statusCode);
                }

                updateUserInfo(response);
                userStore.putBoolean("user_has_login", true);
                callback.onSuccess(response);
            }
        });
    }


    public void verifyTurnstile(String token, final RequestCallback<Boolean> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-identity/login/turnstile-verify"), params, new JsonResponseCallback<Boolean>() {
            @Override
            public Boolean parseData(String json) {

                if (isDebug()) {
                    getLogger().debug("turnstileVerify, parseResponse=%s", json);
                }

                // The body is only logged; any successful response maps to true, so the caller
                // learns of failure solely through onError.
                return true;
            }

            @Override
            public void onError(DravadexException error) {
                if (isDebug()) {
                    getLogger().errorWith(error, "turnstileVerify, onError: %s", error);
                }

                callback.onError(error);
            }

            @Override
            public void onSuccess(Boolean response, int statusCode) {
                if (isDebug()) {
                    getLogger().debug("turnstileVerify, onSuccess response=%s, statusCode=%s",
                            response, statusCode);
                }
                callback.onSuccess(response);
            }
        });
    }


    ///////////////////////////////////////////////////
    // user state
    ///////////////////////////////////////////////////
    public final void updateUserInfo(TUserInfo userInfo) {
        // A null response, or one whose isValid is false, leaves the current state and storage
        // untouched.
        if (userInfo == null || !userInfo.isValid()) {
            return;
        }

        // Same user: merge into the cached state and save. Different user: load that user's saved
        // state or start empty, merge, make it current, save, write last_login_uid and push it to
        // UserManagerProvider. E.g. with user 42 cached and a response for 57,
        // "user_state_info_57" is read and updated and last_login_uid becomes "57"; a second
        // response for 57 then takes the first branch and touches neither last_login_uid nor the
        // provider.
        if (this.userState.userId == userInfo.userId) {
            this.userState.updateUserInfo(userInfo);
            this.saveUserState(userState);
        } else {
            String uid = String.valueOf(userInfo.userId);
            UserStateInfo loaded = loadUserState(uid);
            if (loaded == null) {
                loaded = new UserStateInfo();
            }
            loaded.updateUserInfo(userInfo);
            this.userState = loaded;
            this.saveUserState(loaded);
            userStore.putString("last_login_uid", String.valueOf(this.userState.userId));
            UserManagerProvider.getInstance().setUserState(loaded);
        }
    }

    /**
     * Returns null when no login has been recorded, which the constructor turns into an empty
     * state.
     */
    public final UserStateInfo loadLastUserState() {
        String lastUid = userStore.getString("last_login_uid", null);
        if (TextUtils.isEmpty(lastUid)) {
            return null;
        }
        return loadUserState(lastUid);
    }

    /**
     * Any failure parsing the stored JSON is logged and treated as a missing entry, so a corrupt
     * record yields null instead of an exception.
     */
    public final UserStateInfo loadUserState(String uid) {
        String json = userStore.getString("user_state_info_" + uid, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtils.fromJson(json, UserStateInfo.class);
        } catch (Exception e) {
            getLogger().error(e);
            return null;
        }
    }

    /**
     * Writes under the same "user_state_info_" + userId key that loadUserState reads, replacing
     * any earlier record for that user; a null state is ignored.
     */
    public final void saveUserState(UserStateInfo userState) {
        if (userState == null) {
            return;
        }
        String uid = "user_state_info_" + userState.userId;
        userStore.putString(uid, JsonUtils.toJson(userState));
    }

    /**
     * These flags go to the default preferences, not userStore, with the uid appended to each
     * name, e.g. uid 42 gives "tradeIsOpen42"; every flag is set true except historyIsOpen, and
     * existing values are overwritten.
     */
    public void initModuleOpenFlags(int uid) {
        PrefsRegistry.getDefaultPrefs().putFlag("assetsIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("tradeIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("walletIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("historyIsOpen" + uid, false);
        PrefsRegistry.getDefaultPrefs().putFlag("derivativesIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("rewardsHubIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("learnIsOpen" + uid, true);
        PrefsRegistry.getDefaultPrefs().putFlag("isShowFavourite" + uid, true);
    }

    private static boolean isDebug() {
        return logEnabled;
    }

    /**
     * Fetches the tagged logger from AppLog on each call rather than keeping it in a field.
     */
    public final Logger getLogger() {
        return AppLog.withTag("UserManagerImpl");
    }

}
