/*
 * Holds a creator's photo URI and nickname plus the follower count as an int.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class CreatorData {

    public String photoUri;
    public String nickName;
    public int followers;

}
