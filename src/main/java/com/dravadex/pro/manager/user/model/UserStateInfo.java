/*
 * Aggregates a user's profile, KYC, referral and copier data into one object. updateUserInfo and
 * updateCopierInfo overwrite parts of it from other models, ignoring null input. The remaining
 * methods derive role checks and a masked display name. toString serializes the object as JSON.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import logging.AppLog;

import java.util.ArrayList;

import app.util.JsonUtils;
import app.util.StringUtils;

@Keep
public class UserStateInfo {

    public int userId = 0;
    public ArrayList<Integer> roles = new ArrayList<>();
    public String email = "";
    public String nickName = "";
    public int clientCnt = 0;
    public int totp = 0;
    public String referralCode = "";
    public int referralType = 0;
    public String lang = "en";
    public long lastLoginTime = 0;
    public int memberLevelCode = 0;
    /**
     * Defaults to "USDT"; updateUserInfo replaces it with TUserInfo's value, which itself defaults
     * to "USD".
     */
    public String currency = "USDT";
    public boolean braviBexForFree = false;
    public String avatar = "";
    public TKycInfo kycInfo = new TKycInfo();
    public TReferralSummary referralSummary = new TReferralSummary();
    /**
     * transient, so Gson leaves it out of toString's JSON.
     */
    public transient TUserAssetsInfo userAssetsInfo;
    public boolean isHnwUser;
    public boolean completeBaseKyc;
    public boolean hasDeposit;
    public CopierInfo copierInfo;
    public boolean bindPasskey = false;
    public String antiCode = "";

    public boolean checkRole(int role) {
        // A null or empty list gives false without searching.
        if (this.roles == null || this.roles.size() == 0) {
            return false;
        }
        return this.roles.contains(role);
    }

    public String getSafeDisplayNickName() {
        try {
            if (StringUtils.isValidEmail(this.nickName)) {
                String tResult;
                var atIndex = this.nickName.indexOf("@");
                if (atIndex > 2) {
                    tResult = replaceRange(this.nickName, 2, Math.max(atIndex - 1, 2), "**");
                } else {
                    tResult = replaceRange(this.nickName, 1, Math.max(atIndex - 1, 1), "**");
                }
                if (tResult.length() > 15) {
                    tResult = replaceRange(tResult, 13, tResult.length(), "...");
                }
                return tResult;
            } else {
                var tResult = this.nickName;
                if (tResult.length() > 15) {
                    tResult = replaceRange(tResult, 13, tResult.length(), "...");
                }
                return tResult;
            }
        } catch (Exception e) {
            AppLog.withTag("UserStateInfo").error(e);
            return this.nickName;
        }
    }

    private static String replaceRange(String text, int startIndex, int endIndex, String replacement) {
        return text.substring(0, startIndex) + replacement + text.substring(endIndex);
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * Assigns the roles reference, so both objects then share one list. kycInfo, referralSummary
     * and the other fields not copied here keep their current values.
     */
    public void updateUserInfo(TUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        this.userId = userInfo.userId;
        this.roles = userInfo.roles;
        this.email = userInfo.email;
        this.nickName = userInfo.nickName;
        this.clientCnt = userInfo.clientCnt;
        this.totp = userInfo.totp;
        this.referralCode = userInfo.referralCode;
        this.referralType = userInfo.referralType;
        this.lang = userInfo.lang;
        this.lastLoginTime = userInfo.lastLoginTime;
        this.memberLevelCode = userInfo.memberLevelCode;
        this.currency = userInfo.currency;
        this.braviBexForFree = userInfo.braviBexForFree;
        this.avatar = userInfo.avatar;
        this.bindPasskey = userInfo.bindPasskey;
    }

    /**
     * A null argument keeps the existing copierInfo instead of clearing it.
     */
    public void updateCopierInfo(CopierInfo copierInfo) {
        if (copierInfo == null) {
            return;
        }
        this.copierInfo = copierInfo;
    }
}
