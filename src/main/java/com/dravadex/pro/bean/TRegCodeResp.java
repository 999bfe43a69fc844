/*
 * Holds the fields of a registration-code response and prints itself as JSON.
 */
package com.dravadex.pro.bean;

import androidx.annotation.Keep;

import app.util.JsonUtils;

@Keep
public class TRegCodeResp
{
    public String email;
    public String code;
    public int totp;
    public int status;
    public boolean newDevice;
    public String registerToken;

    /**
     * Returns the object serialised by JsonUtils.toJson instead of the default class-and-hash
     * string.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
