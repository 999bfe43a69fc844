/*
 * Single-field holder whose hashId is read from the JSON key "msg".
 */
package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class TUserAssetsInfo {
    @SerializedName("msg")
    public String hashId;
}
