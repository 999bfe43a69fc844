package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import base.AppContextHolder;

/**
 * Build and platform switches read across the app.
 * The build flags follow the installed app's debuggable flag (set by a debug build); the platform
 * flags follow the API level of the device.
 */
public final class AppConfig {

    /** Runtime permissions (API 23). */
    public static final boolean permissionCheckEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    /** VibrationEffect (API 26). */
    public static final boolean supportsVibrationEffect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /** Fonts as resources, Resources.getFont (API 26). */
    public static final boolean useCustomFont = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /** java.util.Base64 (API 26). */
    public static final boolean useJavaBase64 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    /** VibrationEffect.createPredefined (API 29). */
    public static final boolean supportsPredefinedVibration = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /** Saving to the gallery through MediaStore instead of a file path (API 29). */
    public static final boolean useMediaStore = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    /** MANAGE_EXTERNAL_STORAGE (API 30). */
    public static final boolean manageStorageSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    /** The read and write storage permissions grant nothing any more (API 33). */
    public static final boolean legacyStorageExempt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    public static final AppConfig instance = new AppConfig();

    /** The one instance; the switches themselves are static. */
    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * True for a debug build: the app is installed as debuggable. False while no context is set.
     */
    public static boolean isDebug() {
        Context context = AppContextHolder.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRelease() {
        return !isDebug();
    }
}
