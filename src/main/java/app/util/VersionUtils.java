package app.util;

import android.os.Build;

import java.util.Locale;

/**
 * Facts about the build of the device the app runs on.
 */
public class VersionUtils {

    /**
     * True on the devices whose firmware ships without full Google services (Huawei and Honor):
     * there a network error from Play Services means the service can't be reached at all, not
     * that the network dropped for a moment.
     */
    public static boolean isSpecialVersion() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return maker.contains("huawei") || maker.contains("honor");
    }
}
