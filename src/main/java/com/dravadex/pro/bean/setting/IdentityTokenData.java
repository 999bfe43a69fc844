/*
 * Carries an external user id, a level name and a token, each defaulting to "" rather than null.
 */
package com.dravadex.pro.bean.setting;

import androidx.annotation.Keep;

@Keep
public class IdentityTokenData {

    public String externalUserId = "";
    public String levelName = "";
    public String token = "";

}
