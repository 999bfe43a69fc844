/*
 * Holds three public strings, device, ip and region, with no defaults.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class ScanLoginResp{
    public String device;
    public String ip;
    public String region;
}
