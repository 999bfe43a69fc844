/*
 * Public-field holder of a user's profile and settings. userId stays 0 until filled, and isValid
 * treats only a non-zero id as a loaded user.
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class TUserInfo {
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
    public String currency = "USD";
    public boolean braviBexForFree = false;
    public String avatar = "";
    public boolean bindPasskey;

    public boolean isValid() {
        return this.userId != 0;
    }
}
