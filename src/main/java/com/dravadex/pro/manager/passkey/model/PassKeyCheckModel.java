/*
 * Carries a token and its expiry time as plain fields; expiredTime is a double and reads 0 when
 * never set.
 */
package com.dravadex.pro.manager.passkey.model;

import androidx.annotation.Keep;

@Keep
public class PassKeyCheckModel {
    private double expiredTime;
    private String token;

    public double getExpiredTime() {
        return expiredTime;
    }

    public String getToken() {
        return token;
    }

    public void setExpiredTime(double expiredTime) {
        this.expiredTime = expiredTime;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
