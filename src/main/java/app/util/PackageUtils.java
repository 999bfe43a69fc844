/*
 * Checks whether the package manager knows a package name. A null argument or
 * NameNotFoundException yields false; any other exception falls through to true.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {


    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        if (context != null && packageName != null) {
            try {
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            } catch (PackageManager.NameNotFoundException e) {
                return installed;
            } catch (Exception ignored) {
                // other failures still count as installed
            }
            installed = true;
        }

        return installed;
    }
}
