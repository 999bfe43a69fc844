/*
 * Client for the server's passkey (FIDO) and code-verification endpoints. Each method resolves its
 * path through DomainConfig.resolveApiUrl, puts its arguments into a parameter map, and issues an
 * HttpRequests GET or POST with a JsonResponseCallback. Every method except listKeys also reports
 * the request to PointReporter. In each callback, parseData turns the response data string into
 * the result type, and onSuccess or onError forward to the caller's RequestCallback; the status
 * code is dropped. The class holds no state besides its singleton, and results reach the caller
 * only through the callback.
 */
package passkey;

import com.dravadex.pro.manager.passkey.model.PassKeyCheckModel;
import com.dravadex.pro.manager.passkey.model.PasskeyAuthModel;
import com.dravadex.pro.manager.passkey.model.PasskeyListEntity;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.HashMap;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;

import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.PrivacyUtils;
import app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passkey (WebAuthn/FIDO2) 相关服务
 */
public class PasskeyService {
    public static PasskeyService instance;

    /**
     * Lazily creates the shared instance, with double-checked locking on the class.
     */
    public static PasskeyService getInstance() {
        if (null == instance) {
            synchronized (PasskeyService.class) {
                if (null == instance) {
                    instance = new PasskeyService();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the challenge, credential id, type and the authenticator's responseData, which goes in
     * as a nested JSONObject value. JsonUtils maps the reply to a PassKeyCheckModel.
     */
    public void checkByPasskey(String challenge,
                            String id,
                            String type,
                            JSONObject responseData,
                            RequestCallback<PassKeyCheckModel> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/check/by-passkey");

        Map<String, Object> params = new HashMap<>();
        params.put("challenge", challenge);
        params.put("id", id);
        params.put("type", type);
        params.put("responseData", responseData);
        // The same map is both reported and sent, so any entry added to params is tracked as well.
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<PassKeyCheckModel>() {

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(PassKeyCheckModel data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public PassKeyCheckModel parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, PassKeyCheckModel.class);
            }

        });
    }

    /**
     * Sets a key's display name by its integer id. The reply is returned to the caller as the raw
     * data string, unparsed.
     */
    public void updateDisplayName(int id, String displayName, RequestCallback<String> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/key/display-name");

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("displayName", displayName);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String dataJson) {
                // No parsing is done; the caller receives the data string as it arrived.
                return dataJson;
            }
        });
    }


    /**
     * Posts the result IDs of earlier mail and OTP checks and maps the reply to a
     * PassKeyCheckModel.
     */
    public void checkFidoResult(String successMailCheckResultID,
                                String successOtpCheckResultID,
                                RequestCallback<PassKeyCheckModel> callback) {

        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/check");

        Map<String, Object> params = new HashMap<>();
        // The OTP ID is sent only when it is not blank.
        if (!StringUtils.isBlank(successOtpCheckResultID)) {
            params.put("otpCheckResultID", successOtpCheckResultID);
        }
        // The mail ID is always put, even when it is null, because HashMap accepts null values.
        params.put("mailCheckResultID", successMailCheckResultID);
        // Tracked through trackRequestWithData with a "post" label, unlike the methods that use
        // trackPostRequest.
        PointReporter.getInstance().trackRequestWithData(url, params, "post");
        HttpRequests.post(url, params, new JsonResponseCallback<PassKeyCheckModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(PassKeyCheckModel data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public PassKeyCheckModel parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, PassKeyCheckModel.class);
            }
        });
    }

    /**
     * Completes a registration by posting the credential fields with the request id, which is sent
     * under the key "requestID". The result is read from the reply's "boolFlag" field.
     */
    public void finishRegister(String requestId,
                               String id,
                               String authenticatorAttachment,
                               String type,
                               JSONObject responseData,
                               RequestCallback<Boolean> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/finish-register");

        Map<String, Object> params = new HashMap<>();
        params.put("requestID", requestId);
        params.put("id", id);
        params.put("authenticatorAttachment", authenticatorAttachment);
        params.put("type", type);
        params.put("responseData", responseData);
        PointReporter.getInstance().trackRequestWithData(url, params, "post");
        HttpRequests.post(url, params, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(Boolean data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public Boolean parseData(String dataJson) {
                try {
                    JSONObject json = new JSONObject(dataJson);
                    // optBoolean returns false when "boolFlag" is missing. Only malformed JSON
                    // reaches the catch, which rethrows the JSONException wrapped in a
                    // RuntimeException out of parseData.
                    return json.optBoolean("boolFlag");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * Posts the OTP token under "token" and hands the raw reply string to the caller to interpret.
     */
    public void startRegister(String otpToken,
                              RequestCallback<String> callback ) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/start-register");
        Map<String, Object> params = new HashMap<>();
        params.put("token", otpToken);
        PointReporter.getInstance().trackRequestWithData(url, params, "post");
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String dataJson) {
                return dataJson;
            }

        });
    }

    /**
     * Fetches the registered keys with a parameterless GET and maps the reply to a
     * PasskeyListEntity. This method makes no PointReporter call.
     */
    public void listKeys(RequestCallback<PasskeyListEntity> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/keys");

        HttpRequests.get(url, new JsonResponseCallback<PasskeyListEntity>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(PasskeyListEntity data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public PasskeyListEntity parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, PasskeyListEntity.class);
            }

        });
    }

    /**
     * Requests authentication options for an email. The map is typed String-to-String to match the
     * GET overload that takes query parameters.
     */
    public void applyAuth(String email,
                          RequestCallback<PasskeyAuthModel> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/view/apply/auth");

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        // Tracking receives the result of PrivacyUtils.sanitizeStringParams on the map, while the
        // request below is sent with the map as built.
        PointReporter.getInstance().trackRequestWithParams(url, PrivacyUtils.sanitizeStringParams(params), "get");
        HttpRequests.get(url, params, new JsonResponseCallback<PasskeyAuthModel>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(PasskeyAuthModel data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public PasskeyAuthModel parseData(String dataJson) {
                PasskeyAuthModel model = new PasskeyAuthModel();
                try {
                    JSONObject json = new JSONObject(dataJson);
                    // optString yields "" for a missing key. "options" is stored as a string and
                    // is not parsed here.
                    model.setRequestId(json.optString("requestID"));
                    model.setOptions(json.optString("options"));
                    return model;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * Posts a mail code with its type and returns only the reply's "resultID".
     */
    public void verifyMailCode(String mailCode,
                               String type,
                               RequestCallback<String> callback) {
        String url = DomainConfig.resolveApiUrl("service-user-identity/codes/mail/verify");
        Map<String, Object> params = new HashMap<>();
        params.put("mailCode", mailCode);
        params.put("type", type);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String dataJson) {
                try {
                    JSONObject json = new JSONObject(dataJson);
                    // Gives "" when the reply has no "resultID", so callers should treat an empty
                    // string as no ID.
                    return json.optString("resultID");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * Confirms a passkey login with the assertion fields plus a reCAPTCHA token; captchaType is
     * always the fixed value "Google". The reply is mapped to TUserInfo.
     */
    public void confirmLogin(String challenge,
                             String id,
                             String type,
                             JSONObject responseData,
                             String recaptchaToken,
                             RequestCallback<TUserInfo> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/login/confirm");

        Map<String, Object> params = new HashMap<>();
        params.put("challenge", challenge);
        params.put("id", id);
        params.put("type", type);
        params.put("responseData", responseData);
        params.put("recaptchaToken", recaptchaToken);
        params.put("captchaType", "Google");
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<TUserInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(TUserInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public TUserInfo parseData(String dataJson) {
                return JsonUtils.fromJson(dataJson, TUserInfo.class);
            }

        });
    }

    /**
     * Same request and reply shape as verifyMailCode, but for an OTP code: the reply's "resultID"
     * is returned, or "" when it is absent.
     */
    public void verifyOtp(String otpCode, String type, RequestCallback<String> callback) {
        String url = DomainConfig.resolveApiUrl("service-user-identity/otp/verify");

        Map<String, Object> params = new HashMap<>();
        params.put("otpCode", otpCode);
        params.put("type", type);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String dataJson) {
                try {
                    JSONObject json = new JSONObject(dataJson);
                    return json.optString("resultID");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * Unbinds the key whose integer id is sent under "id", authorised by the OTP token under
     * "token". The reply is returned raw.
     */
    public void unbindKey(String otpToken, int keyId, RequestCallback<String> callback) {
        final String url = DomainConfig.resolveApiUrl("service-user-identity/fido/key/unbind");

        Map<String, Object> params = new HashMap<>();
        params.put("id", keyId);
        params.put("token", otpToken);
        PointReporter.getInstance().trackPostRequest(url, params);
        HttpRequests.post(url, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String dataJson) {
                return dataJson;
            }

        });
    }
}
