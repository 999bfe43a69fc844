package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class FeedUserModel {

    public String clientId;       //用户 id
    public String nickName;         //用户昵称
    public String email;      // 邮箱。
    public String photoUri;      // 用户头像
    /**
     * Held as a String, not a boolean, so compare it as text.
     */
    public String isCreator;      // 是否是创作者
    public int vipLevel;      // VIP 等级。

}
