package alert;

import app.callback.RequestCallback;

import com.dravadex.pro.bean.setting.VerifyEntity;
import com.dravadex.pro.manager.user.model.TUserInfo;
import com.dravadex.pro.manager.user.model.UserDepositBonusPrivilege;
import com.dravadex.pro.manager.user.model.UserStateInfo;

/**
 * Account operations for the current user. Methods that take a RequestCallback report their
 * outcome through it. logout, refreshUserInfo, clearToken and setUserState return nothing to the
 * caller.
 */
public interface UserAccount {
    void login(String account, String password, RequestCallback<TUserInfo> callback);

    /**
     * register, bindMobile and bindEmail all take a gcode alongside their other fields.
     */
    void register(String account, String password, String gcode, RequestCallback<String> callback);

    void logout();

    String getToken();

    /**
     * The token to clear is passed in by the caller, not read from getToken.
     */
    void clearToken(String token);

    boolean isLoggedIn();

    UserStateInfo getUserStateInfo();

    void setUserState(UserStateInfo userState);

    void getUserInfo(RequestCallback<TUserInfo> callback);

    void refreshUserInfo();

    void getNickname(RequestCallback<String> callback);

    /**
     * 用户是否认证
     */
    boolean isVerified();

    /**
     * 更新交易设置
     */
    void setTradeSettings(String orderConfirm, String tradePointPass,
                          boolean tradeConformPrice, String highTrade,

                          RequestCallback<String> callback);

    /**
     * 获取存款赠金特权
     */
    void getDepositBonusPrivilege(RequestCallback<UserDepositBonusPrivilege> callback);

    void bindMobile(String mobile, String newMobile, String gcode,
                    RequestCallback<String> callback);

    void bindEmail(String newEmail, String mobile, String gcode,
                   RequestCallback<String> callback);

    /**
     * 获取是否被实名认证
     *
     * @param name
     * @param code
     * @param callback
     */
    void getVerifyInfo(String name, String code, RequestCallback<VerifyEntity> callback);


    /**
     * 重置登录密码
     *
     * @param mobile        手机号码
     * @param gcode         谷歌验证码
     * @param newPassword   新密码
     * @param smsCode       手机短信验证码
     * @param requestCallback
     */
    void resetPassword(String mobile, String gcode,
                       String newPassword, String smsCode, RequestCallback<String> requestCallback);

    /**
     * 发送验证码
     *
     * @param mobile          手机号码
     * @param requestCallback
     */
    void sendSmsCode(String mobile,
                     RequestCallback<String> requestCallback);

    /**
     * 验证短信验证码
     *
     * @param mobile          手机号码
     * @param code            验证码
     * @param requestCallback
     */
    void verifyCode(String mobile,
                    String code, RequestCallback<Boolean> requestCallback);

    /**
     * 修改登录密码
     *
     * @param originPassword 初始密码
     * @param newPassword    新密码
     * @param callback       返回
     */
    void changePassword(String originPassword, String newPassword, RequestCallback<Boolean> callback);

    /**
     * 核对用户密码
     *
     * @param password 密码
     */
    void checkPassword(String password, RequestCallback<Boolean> callback);

    /**
     * Unlike getUserInfo, which delivers a TUserInfo, this delivers the user info as a String.
     */
    void getUserInfoCallback(RequestCallback<String> callback);

}
