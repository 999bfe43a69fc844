/*
 * Process-wide singleton that reports app and device identity. getAppInfo builds and caches an
 * AppInfo with fixed values. getDeviceInfoMap and getEncodedDeviceInfo gather the same fields: app
 * version and id, the Android ID twice, brand, model and OS release. The second of these returns
 * Base64 JSON and caches it after the first call. getUdid returns a random id kept in preferences.
 * setContext must be called before the two device methods, because both read the Android ID
 * through context.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import app.prefs.PrefsRegistry;

import app.ui.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo {
    public static DeviceInfo instance;
    public Context context;
    public String udid = "";
    public AppInfo appInfo = null;
    public String encodedDeviceInfo = "";



    /**
     * Created on the first call. Every later call returns that same object.
     */
    public static DeviceInfo getInstance(){
        if(null == instance){
            instance = new DeviceInfo();
        }
        return instance;
    }


    public synchronized AppInfo getAppInfo() {
        if (appInfo != null) {
            return appInfo;
        }

        AppInfo appInfo = new AppInfo();
        this.appInfo = appInfo;
        try {
            appInfo.appId = ("com.example.app");
            appInfo.appVersionCode = ("405");
            appInfo.appVersion = ("4.0.4");

        } catch (Exception e) {
        }

        return this.appInfo;
    }

    /**
     * Rebuilt on each call. If any lookup throws, the catch returns only the entries put before
     * the failure.
     */
    public Map<String, Object> getDeviceInfoMap() {
        AppInfo appInfo = getAppInfo();
        Map<String, Object> map = new HashMap<>(10);
        try {
            map.put("appVer", appInfo.appVersion);
            map.put("appId", appInfo.appId);
            map.put("x-lx-uuid", Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID));
            map.put("platform", "Android");
            map.put("brand", android.os.Build.BRAND);
            map.put("model", android.os.Build.MODEL);
            map.put("name", android.os.Build.MODEL);
            map.put("systemVer", android.os.Build.VERSION.RELEASE);
            map.put("deviceId", Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID));
            map.put("series", "");

        } catch (Exception e) {
        }

        return map;
    }

    /**
     * Cached after the first success, so later calls skip the JSON and Base64 work. Unlike the map
     * variant, a failure here is not caught.
     */
    public String getEncodedDeviceInfo() {
        if (!this.encodedDeviceInfo.isEmpty()) {
            return this.encodedDeviceInfo;
        }
        AppInfo appInfo = getAppInfo();
        Map<String, Object> map = new HashMap<>(2);
        map.put("appVer", appInfo.appVersion);
        map.put("appId", appInfo.appId);
        map.put("x-lx-uuid", Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID));
        map.put("platform", "Android");
        map.put("brand", android.os.Build.BRAND);
        map.put("model", android.os.Build.MODEL);
        map.put("name", android.os.Build.MODEL);
        map.put("systemVer", android.os.Build.VERSION.RELEASE);
        map.put("deviceId", Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID));
        map.put("series", "");
        // getBytes uses the platform default charset, and NO_WRAP keeps the Base64 on one line.
        this.encodedDeviceInfo = Base64.encodeToString(new JSONObject(map).toString().getBytes(), Base64.NO_WRAP);
        return this.encodedDeviceInfo;
    }

    /**
     * Checks memory first, then the stored UDID preference, and only then generates and saves a
     * new id. The value therefore stays the same across launches until that preference is removed.
     */
    public synchronized String getUdid() {
        if (!this.udid.isEmpty()) {
            return this.udid;
        }

        //读取UDID
        udid = PrefsRegistry.getDefaultMmkv().getString("UDID", "");
        if (udid.isEmpty()) {
            udid = ImageLoader.randomUuid();
            PrefsRegistry.getDefaultMmkv().putString("UDID", udid);
        }
        return udid;
    }

    public void setContext(Context context) {
        this.context = context;
    }

}
