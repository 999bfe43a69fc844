package com.dravadex.pro.manager.user.model;

import androidx.annotation.Keep;

import vj.c_2;

@Keep
public class TUserAssetsInfo {
    /**
     * Annotated with "msg" although the field is named hashId.
     */
    @c_2("msg")
    public String hashId;
}
