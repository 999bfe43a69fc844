/*
 * Plain public-field record for one channel's name, creation time, platform, mail and url.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class ChannelConfigData {
    public String channelName;
    public double createTime;
    public String platform;
    public String mail;
    public String url;
}
