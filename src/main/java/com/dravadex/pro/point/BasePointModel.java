/*
 * Holds the fields shared by every telemetry record. Unset strings default to "-", uid to empty
 * and ip to "UNKNOWN", so every field still serializes with a value.
 */
package com.dravadex.pro.point;

import androidx.annotation.Keep;

@Keep
public class BasePointModel {

    public long t0 = 0;
    public long t2 = 0;
    public String uuid = "-";

    public String uid = "";
    public String lang = "-";
    public String domain = "-";
    public String url = "-";
    public String ua = "-";
    public String env = "-";
    public String client = "-";
    public String platform = "-";
    public String os = "-";
    public String osV = "-";
    public String browser = "-";
    public String browserV = "-";
    public String ip = "UNKNOWN";
}
