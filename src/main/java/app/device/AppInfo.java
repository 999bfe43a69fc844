/*
 * Holds an app's id, version code and version name as plain strings.
 */
package app.device;

/**
 * 应用信息
 */
public class AppInfo {
    public String appId;
    public String appVersionCode;
    public String appVersion;


}
