/*
 * Holds the signed-in session: the token, the cached profile state (UserStateInfo) and the deposit
 * bonus privilege. It also wraps the identity and profile HTTP endpoints. Most request methods
 * build a parameter map, send it to the point reporter, call HttpRequests, and pass the parsed
 * body to the caller's RequestCallback. Profile responses go through syncUserInfo, which merges
 * them into the cached UserStateInfo and writes it to the key-value store. The constructor
 * restores the token and the last user's state from that store. logout and logoutOnServer clear
 * them again.
 */
package alert;

import android.text.TextUtils;

import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserDepositBonusPrivilege;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebManager;

import kotlin.Unit;

import java.net.HttpURLConnection;
import java.util.HashMap;

import app.util.JsonUtils;
import app.util.PrivacyUtils;
import app.util.StringUtils;

import app.net.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

import zendesk.android.FailureCallback;
import zendesk.android.SuccessCallback;
import zendesk.android.Zendesk;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.CryptoKeys;
import app.config.DomainConfig;
import app.market.FavoriteManager;
import app.prefs.Preferences;
import app.prefs.PrefsRegistry;
import app.rpc.TypedMessage;
import app.websocket.MessageListener;
import com.dravadex.pro.point.PointReporter;
import logging.AppLog;
import security.RsaUtil;
import ui.FrameTracer;

/**
 * Only userInfo and token are shared mutable state here. Every method reads or replaces those two
 * fields directly, so the public fields and the getters always agree.
 */
public class UserManager implements UserAccount, MessageListener {

  /**
   * Read once when the class loads, so later changes to the logging switch do not affect isDebug.
   */
  public static final boolean DEBUG = AppLog.isEnabled();

  /**
   * Keys used here: "user_token", "last_login_uid", and one "user_state_info_<uid>" JSON entry per
   * user id.
   */
  public final Preferences store = PrefsRegistry.getMmkv("dravadex_user_info");

  /**
   * An empty value means signed out, which is exactly what isLoggedIn tests.
   */
  public String token;

  /**
   * Never null after construction: the constructor, logout, syncUserInfo and saveUserState only
   * assign non-null values. isBraviBexEnabled, isVerified and syncUserInfo dereference it without
   * checking.
   */
  public UserStateInfo userInfo;

  /**
   * Stays null until getDepositBonusPrivilege succeeds once. logout does not reset it.
   */
  public UserDepositBonusPrivilege depositBonusPrivilege;


  public UserManager() {
    {
      // Looks up "last_login_uid" and then that user's stored state. It falls back to an empty
      // UserStateInfo if there is no uid, no entry, or the JSON cannot be parsed.
      UserStateInfo info = loadLastUserState();
      this.userInfo = info == null ? new UserStateInfo() : info;
    }
    // The token is restored separately from the state, so a stored token can exist while userInfo
    // is still empty.
    token = store.getString("user_token", "");

    if (isDebug()) {
      FrameTracer.getFrameLogger().debug("init local userinfo: %s", userInfo);
    }
  }

  @Override
  public void confirmPasswordReset(String otpCode,String resetCode, String newPassword, RequestCallback<String> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code", resetCode);
    // A blank or null otpCode is left out of the request entirely rather than sent empty.
    if(!StringUtils.isBlank(otpCode)){
      params.put("otpCode", otpCode);
    }
    // The new password is RSA-encrypted with the configured public key. "encryptVersion" 1 goes
    // with it, as in changePassword.
    params.put("password", RsaUtil.encryptRsa(newPassword, CryptoKeys.getRsaPublicKey()));
    params.put("encryptVersion", 1);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-password/confirm");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }



  @Override
  public void prepareOtpReset(String loginCode, RequestCallback<String> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code", loginCode);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-otp/prepare");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        try {
          JSONObject jsonObject = new JSONObject(data);
          return jsonObject.getString("code");
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        if(callback != null) callback.onError(e);
      }
    });
  }

  @Override
  public void preparePasswordReset(
      String email,
      String mailCode,
      RequestCallback<VerifyEntity> callback
  ) {
    HashMap<String, Object> params = new HashMap<>();
    // "_t" carries the current time in milliseconds, so the parameters differ on every call. The
    // same pattern appears in changePassword, updateProfileField and logoutOnServer.
    params.put("_t", String.valueOf(System.currentTimeMillis()));
    params.put("mailCode", mailCode);
    params.put("email", email);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-password/prepare");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<VerifyEntity>() {
      @Override
      public VerifyEntity parseData(String data) {
        return JsonUtils.fromJson(data, VerifyEntity.class);
      }

      @Override
      public void onSuccess(VerifyEntity data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }

  @Override
  public void sendMailCode(String type, String email, String recaptchaToken,RequestCallback<String> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("type",type);
    params.put("email", email);
    params.put("recaptchaToken", recaptchaToken);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/codes/mail");
    // The tracker receives PrivacyUtils.sanitizeParams(params), while the request itself is sent
    // with the unsanitized map.
    PointReporter.getInstance().trackPostRequest(url, PrivacyUtils.sanitizeParams(params));
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }


  @Override
  public void prepareEmailReset(String resetCode, String newEmail, String newEmailCode ,RequestCallback<String> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code",resetCode);
    params.put("newEmail", newEmail);
    params.put("mailCode", newEmailCode);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-email/prepare");
    PointReporter.getInstance().trackPostRequest(url, params);
    // Like prepareOtpReset, this yields only the response's "code" string.
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        try {
          JSONObject jsonObject = new JSONObject(data);
          return jsonObject.getString("code");
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        if(callback != null) callback.onError(e);
      }
    });
  }

  @Override
  public void getDepositBonusPrivilege(RequestCallback<UserDepositBonusPrivilege> callback) {
    if (isDebug()) {
      FrameTracer.getFrameLogger().info("requestDepositBonusPrivilege");
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("_t", String.valueOf(System.currentTimeMillis()));
    String url = DomainConfig.resolveApiUrl("/service-user-manage/bonus/has-deposit-bonus-privilege");
    HttpRequests.get(url, new JsonResponseCallback<UserDepositBonusPrivilege>() {
      @Override
      public UserDepositBonusPrivilege parseData(String data) {
        return JsonUtils.fromJson(data, UserDepositBonusPrivilege.class);
      }

      @Override
      public void onSuccess(UserDepositBonusPrivilege data, int code) {
        setDepositBonusPrivilege(data);
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }

  @Override
  public void confirmEmailReset(String resetCode, String otpCode, RequestCallback<Boolean> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code",resetCode);
    params.put("otpCode", otpCode);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-email/confirm");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(true);
      }

      @Override
      public void onError(DravadexException e) {
        if(callback != null) callback.onError(e);
      }
    });
  }
  @Override
  public void checkResetPending(String loginCode, RequestCallback<Boolean> callback) {
    HashMap<String, String> params = new HashMap<>();
    params.put("code",loginCode );
    PointReporter.getInstance().trackEventWithStrings("application_reset", params);
    HttpRequests.postForm(DomainConfig.resolveApiUrl("/service-user-identity/reset-email/application"), new HashMap<String, Object>(params),
        new JsonResponseCallback<String>() {
          @Override
          public void onError(DravadexException e) {
            if(callback != null) callback.onError(e);
          }

          @Override
          public void onSuccess(String data, int code) {
            // Stays false if the body is not JSON or has no boolean "hasApplication". In that case
            // the exception is only printed and the callback still gets false.
            boolean hasApplication = false;
            try {
              JSONObject json = new JSONObject(data);
              hasApplication = json.getBoolean("hasApplication");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            callback.onSuccess(hasApplication);
          }

          @Override
          public String parseData(String responseBody) {
            return responseBody;
          }

        });
  }


  @Override
  public void sendPublicMailCode(
      String type,
      String email,
      String recaptchaToken,
      String captchaType,
      RequestCallback<String> callback
  ) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("type",type);
    params.put("email",email);
    params.put("recaptchaToken", recaptchaToken);
    params.put("captchaType", captchaType);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/public/codes/mail");
    PointReporter.getInstance().trackPostRequest(url, PrivacyUtils.sanitizeParams(params));
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }



  @Override
  public void confirmOtpReset(String resetCode, String mailCode, RequestCallback<Boolean> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("code", resetCode);
    params.put("mailCode", mailCode);
    String url = DomainConfig.resolveApiUrl("/service-user-identity/reset-otp/confirm");

    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data) {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(true);
      }

      @Override
      public void onError(DravadexException e) {
        if(callback != null) callback.onError(e);
      }
    });
  }


  @Override
  public void changePassword(String oldPassword, String newPassword, boolean emailCode,String code,RequestCallback<String> callback) {
    HashMap<String, Object> params = new HashMap<>();
    params.put("_t", String.valueOf(System.currentTimeMillis()));
    // emailCode picks the field for the code: true sends it as "mailCode", false as "otpCode".
    if(emailCode){
      params.put("mailCode", code);
    }else{
      params.put("otpCode", code);
    }
    params.put("newPassword", RsaUtil.encryptRsa(newPassword, CryptoKeys.getRsaPublicKey()));
    params.put("rePassword", RsaUtil.encryptRsa(newPassword, CryptoKeys.getRsaPublicKey()));
    params.put("oldPassword", RsaUtil.encryptRsa(oldPassword, CryptoKeys.getRsaPublicKey()));
    params.put("encryptVersion", 1);

    String url = DomainConfig.resolveApiUrl("/service-user-identity/change-password");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url, params, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String data)  {
        return data;
      }

      @Override
      public void onSuccess(String data, int code) {
        // Only an HTTP 200 status reaches callback.onSuccess. Any other status that arrives here
        // calls neither callback method.
        if (HttpURLConnection.HTTP_OK == code) {
          callback.onSuccess(data);
        }
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }

  @Override
  public void logout() {
    // Clearing "last_login_uid" makes the next construction start with an empty profile. The
    // "user_state_info_<uid>" entries stay in the store, so syncUserInfo can reload a user's state
    // when they sign in again.
    store.putString("last_login_uid", "");

    store.putString("user_token", "");
    token = "";

    userInfo = new UserStateInfo();

    // Also clears the favourite symbols and logs the user out of Zendesk. Both Zendesk callbacks
    // ignore the outcome.
    FavoriteManager.getInstance().clearSymbols();
    Zendesk.getInstance().logoutUser(new SuccessCallback<Unit>() {
      @Override
      public void onSuccess(Unit unit) {

      }
    }, new FailureCallback<Throwable>() {
      @Override
      public void onFailure(Throwable throwable) {

      }
    });
  }
  @Override
  public void fetchBonusPromptType(RequestCallback<String> callback) {
    String url = DomainConfig.resolveApiUrl("/service-user-manage/bonus/fetch-bonus-prompts");
    HttpRequests.get(url, new JsonResponseCallback<String>() {
      @Override
      public String parseData(String responseBody) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseBody);
        return jsonObject.optString("popupType", "");
      }

      @Override
      public void onSuccess(String data, int code) {
        callback.onSuccess(data);
      }

      @Override
      public void onError(DravadexException e) {
        callback.onError(e);
      }
    });
  }

  @Override
  public void updateProfileField(
      String field, String value, RequestCallback<TUserInfo> callback
  ) {
    if (isDebug()) {
      FrameTracer.getFrameLogger().info("requestChangeNickName");
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("_t", String.valueOf(System.currentTimeMillis()));
    params.put(field, value);

    HttpRequests.post(DomainConfig.resolveApiUrl("/service-user-manage/profile"),
        params,
        new JsonResponseCallback<TUserInfo>() {
          @Override
          public TUserInfo parseData(String data) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestChangeNickName, parseResponse=%s",data);
            }
            return JsonUtils.fromJson(data, TUserInfo.class);
          }

          @Override
          public void onSuccess(TUserInfo data, int code) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestChangeNickName, onSuccess response=%s, statusCode=%s",data, code);
            }
            syncUserInfo(data);
            callback.onSuccess(data);
          }

          @Override
          public void onError(DravadexException e) {
            if (isDebug()){
              FrameTracer.getFrameLogger().errorWith(e, "requestChangeNickName, onError: %s", e);
            }
            if(callback != null) callback.onError(e);
          }
        });
  }

  @Override
  public void getUserInfo(RequestCallback<TUserInfo> callback) {
    if (isDebug()){
      FrameTracer.getFrameLogger().info("requestUserInfo");
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("_t", String.valueOf(System.currentTimeMillis()));

    HttpRequests.get(DomainConfig.resolveApiUrl("/service-user-manage/profile/self"),
        new JsonResponseCallback<TUserInfo>() {
          @Override
          public TUserInfo parseData(String data) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestUserInfo, parseResponse=%s",data);
            }
            return JsonUtils.fromJson(data, TUserInfo.class);
          }

          @Override
          public void onSuccess(TUserInfo data, int code) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestUserInfo, onSuccess response=%s, statusCode=%s",data, code);
            }
            syncUserInfo(data);

            if(callback != null) callback.onSuccess(data);
          }

          @Override
          public void onError(DravadexException e) {
            if (isDebug()){
              FrameTracer.getFrameLogger().errorWith(e, "requestUserInfo, onError: %s", e);
            }
            if(callback != null) callback.onError(e);
          }
        });
  }

  @Override
  public void logoutOnServer(RequestCallback<String> callback) {
    if (isDebug()){
      FrameTracer.getFrameLogger().info("requestLogout");
    }
    HashMap<String, Object> params = new HashMap<>();
    params.put("_t", String.valueOf(System.currentTimeMillis()));
    String url = DomainConfig.resolveApiUrl("/service-user-identity/user/logout");
    PointReporter.getInstance().trackPostRequest(url, params);
    HttpRequests.post(url,
        params,
        new JsonResponseCallback<String>() {
          @Override
          public String parseData(String data) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestLogout, parseResponse=%s",data);
            }
            return data;
          }

          @Override
          public void onSuccess(String data, int code) {
            if (isDebug()){
              FrameTracer.getFrameLogger().info("requestLogout, onSuccess response=%s, statusCode=%s",data, code);
            }
            logout();
            if(callback != null) callback.onSuccess(data);
          }

          @Override
          public void onError(DravadexException e) {
            if (isDebug()){
              FrameTracer.getFrameLogger().errorWith(e, "requestLogout, onError: %s", e);
            }
            if(callback != null) callback.onError(e);
          }
        });
  }

  @Override
  public void setToken(String newToken) {
    if (newToken == null) {
      return;
    }
    token = newToken;
    store.putString("user_token", newToken);
  }

  @Override
  public void setUserState(UserStateInfo info) {
    if (info != null) {
      saveUserState(info);
    }
  }

  @Override
  public void onMessage(TypedMessage res) {

  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public UserStateInfo getUserStateInfo() {
    return userInfo;
  }

  @Override
  public void refreshWebToken() {
    WebManager.getInstance().refreshToken(true);
  }

  @Override
  public boolean isLoggedIn() {
    return !TextUtils.isEmpty(token);
  }

  @Override
  public boolean isBraviBexEnabled() {
    return userInfo.braviBexForFree;
  }

  /**
   * The profile holds no flag of its own for perpetual trading, so any signed-in account has it.
   */
  @Override
  public boolean isPerpEnabled() {
    return isLoggedIn();
  }

  /**
   * The profile holds no multi-trade flag; a signed-in account qualifies, and the position mode
   * config decides the rest.
   */
  @Override
  public boolean isMultiTradeEnabled() {
    return isLoggedIn();
  }

  @Override
  public boolean isVerified() {
    return userInfo.roles.contains(13);
  }

  /**
   * Written only by the getDepositBonusPrivilege success path.
   */
  private void setDepositBonusPrivilege(UserDepositBonusPrivilege privilege) {
    this.depositBonusPrivilege = privilege;
  }

  /**
   * Merges a server profile into local state. Null or invalid profiles are ignored. For the same
   * userId the current state is updated in place and saved. For a different userId, say cached 7
   * and remote 42, it loads "user_state_info_42" (or starts an empty state), merges into that, and
   * makes it current.
   */
  public final void syncUserInfo(TUserInfo remote) {
    if (remote == null || !remote.isValid()) {
      return;
    }

    UserStateInfo current = this.userInfo;
    if (current.userId == remote.userId) {
      current.updateUserInfo(remote);
      saveUserState(current);
    } else {
      UserStateInfo info = loadUserState(String.valueOf(remote.userId));
      if (info == null) {
        info = new UserStateInfo();
      }
      info.updateUserInfo(remote);
      this.userInfo = info;
      saveUserState(info);

      // Written after userInfo has been replaced, so the next construction restores this user. It
      // happens only on a user switch; for the same user the uid is already stored.
      store.putString("last_login_uid", String.valueOf(userInfo.userId));
    }
  }

  public final UserStateInfo loadLastUserState() {
    // Returns null when no uid has been stored, or when logout has set it to an empty string.
    String uid = store.getString("last_login_uid", null);
    if (TextUtils.isEmpty(uid)) {
      return null;
    }
    return loadUserState(uid);
  }

  public final UserStateInfo loadUserState(String uid) {
    // Returns null when there is no entry for uid, or when the JSON fails to parse; the failure is
    // only logged. Either way the callers fall back to a new UserStateInfo.
    String json = store.getString("user_state_info_" + uid, null);
    if (TextUtils.isEmpty(json)) {
      return null;
    }

    try {
      return JsonUtils.fromJson(json, UserStateInfo.class);
    } catch (Exception e) {
      FrameTracer.getFrameLogger().error(e);
    }

    return null;
  }

  public final void saveUserState(UserStateInfo state) {
    if (state == null) {
      return;
    }

    // Saving also makes state the current userInfo, so every saved state becomes the active one.
    this.userInfo = state;

    // Keyed by the state's own userId, so each user's state has a separate entry and switching
    // users never overwrites another user's state.
    String key = "user_state_info_" + state.userId;
    String json = JsonUtils.toJson(state);
    store.putString(key, json);
  }

  /**
   * Returns the flag captured at class load. All debug logging in this class is gated on it.
   */
  public static boolean isDebug() {
    return DEBUG;
  }
}
