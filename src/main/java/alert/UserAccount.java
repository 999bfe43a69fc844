package alert;

import app.callback.RequestCallback;

import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserDepositBonusPrivilege;
import com.dravadex.pro.manager.user.model.UserStateInfo;

/**
 * Account operations for the current user. Methods that take a RequestCallback report their
 * outcome through it. logout, refreshWebToken, setToken and setUserState return nothing to the
 * caller.
 * Each member's comment names its endpoint (UID = /service-user-identity, UM =
 * /service-user-manage).
 */
public interface UserAccount {
    /**
     * Sets one profile field (e.g. "nickName", "avatar") to a value: POST UM/profile. The returned
     * profile is merged into the local user state.
     */
    void updateProfileField(String field, String value, RequestCallback<TUserInfo> callback);

    /**
     * Confirms a password reset (forgot password) with the authenticator code (may be empty), the
     * reset code and the new password: POST UID/reset-password/confirm.
     */
    void confirmPasswordReset(String otpCode, String resetCode, String newPassword, RequestCallback<String> callback);

    /** Local sign-out: clears the token and the current user, and logs out of the support chat. */
    void logout();

    String getToken();

    /**
     * Stores a new session token (null is ignored; "" leaves the user logged out).
     */
    void setToken(String token);

    boolean isLoggedIn();

    /** The current user's state (email, userId, totp, ...). */
    UserStateInfo getUserStateInfo();

    /** Saves a user state and makes it the current one. */
    void setUserState(UserStateInfo userState);

    /**
     * Fetches the user's profile (GET UM/profile/self) and merges it into the local user state;
     * callback may be null.
     */
    void getUserInfo(RequestCallback<TUserInfo> callback);

    /** Refreshes the web session token (WebManager.refreshToken). */
    void refreshWebToken();

    /** The kind of bonus prompt to show the user ("popupType" of GET UM/bonus/fetch-bonus-prompts). */
    void fetchBonusPromptType(RequestCallback<String> callback);

    /**
     * 用户是否认证
     */
    boolean isVerified();

    /**
     * Changes the password of the logged-in user: old password, new password, whether code is an
     * email code (true) or an authenticator code (false), and the code: POST UID/change-password.
     */
    void changePassword(String oldPassword, String newPassword,
                          boolean emailCode, String code,

                          RequestCallback<String> callback);

    /**
     * 获取存款赠金特权
     */
    void getDepositBonusPrivilege(RequestCallback<UserDepositBonusPrivilege> callback);

    /**
     * Sends a verification code to the logged-in user's email (or to the given address) for an
     * action (e.g. "OtpBind", "PasskeyBind", "DeleteAccount"): POST UID/codes/mail.
     */
    void sendMailCode(String type, String email, String recaptchaToken,
                    RequestCallback<String> callback);

    /**
     * Starts an email reset (lost 2FA) with the reset code, the new email and the code sent to it;
     * delivers the code for the confirmation: POST UID/reset-email/prepare.
     */
    void prepareEmailReset(String resetCode, String newEmail, String newEmailCode,
                   RequestCallback<String> callback);

    /**
     * Starts a password reset with the email and the emailed code: POST
     * UID/reset-password/prepare.
     */
    void preparePasswordReset(String email, String mailCode, RequestCallback<VerifyEntity> callback);


    /**
     * Sends a code by email without a session (reset flows), for an action type, an email, a
     * captcha token and the captcha type: POST UID/public/codes/mail.
     */
    void sendPublicMailCode(String type, String email,
                       String recaptchaToken, String captchaType, RequestCallback<String> requestCallback);

    /**
     * Starts a 2FA reset for a login code (regCode); delivers the reset code: POST
     * UID/reset-otp/prepare.
     */
    void prepareOtpReset(String loginCode,
                     RequestCallback<String> requestCallback);

    /**
     * Confirms a 2FA reset with the reset code and the emailed code: POST UID/reset-otp/confirm.
     */
    void confirmOtpReset(String resetCode,
                    String mailCode, RequestCallback<Boolean> requestCallback);

    /**
     * Confirms an email reset with its code and the code from the PIN dialog: POST
     * UID/reset-email/confirm.
     */
    void confirmEmailReset(String resetCode, String otpCode, RequestCallback<Boolean> callback);

    /**
     * Whether a security reset is already pending for a login code ("hasApplication" of POST
     * UID/reset-email/application).
     */
    void checkResetPending(String loginCode, RequestCallback<Boolean> callback);

    /**
     * Logs out on the server (POST UID/user/logout), then locally.
     */
    void logoutOnServer(RequestCallback<String> callback);

    /** Whether the user may trade spot (the profile's braviBexForFree flag). */
    boolean isBraviBexEnabled();

    /** Whether the user has perpetual trading: the signed-in user's account. */
    boolean isPerpEnabled();

    /** The user-level side of the multi-trade position mode: the signed-in user's account. */
    boolean isMultiTradeEnabled();

}
