/*
 * Answers grant-state questions for the permission flow: it splits system request results into
 * granted and denied names, tests one or several permissions, and detects permissions the user has
 * permanently refused. AppConfig flags change the answers. With permissionCheckEnabled off, every
 * permission counts as granted and none as permanently denied. manageStorageSupported switches how
 * MANAGE_EXTERNAL_STORAGE is tested, and legacyStorageExempt makes read and write storage count as
 * granted. isGranted is the single test that the other checks build on.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import app.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 *
 * 提供权限授予状态检测、列表转换、永久拒绝分析；
 */
public final class PermissionUtils {

    /** 可变参数转为列表 */
    public static ArrayList<String> toList(final String... permission) {
        // Returns null rather than an empty list when there are no arguments; areAllGranted and
        // PermissionRequest.addAll treat null as nothing to do.
        if (permission == null || permission.length == 0) {
            return null;
        }
        ArrayList<String> permissionList = new ArrayList<>(permission.length);
        for (String s : permission) {
            permissionList.add(s);
        }
        return permissionList;
    }

    /** 返回授权结果为 PERMISSION_DENIED 的权限 */
    public static List<String> getDenied(final String[] permissions, final int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Walks by grantResults length and indexes permissions in step, treating the two arrays as
        // parallel; extra permissions entries are ignored, and a shorter permissions array throws
        // ArrayIndexOutOfBoundsException.
        final int length = grantResults.length;
        for (int i = 0; i < length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    /** 返回授权结果为 PERMISSION_GRANTED 的权限 */
    public static List<String> getGranted(final String[] permissions, final int[] grantResults) {
        List<String> granted = new ArrayList<>();
        final int length = grantResults.length;
        for (int i = 0; i < length; i++) {
            // Same parallel walk as getDenied; a result that is neither PERMISSION_GRANTED nor
            // PERMISSION_DENIED lands in neither list.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        return granted;
    }

    /**
     * 判断单个权限是否已授予。
     */
    public static boolean isGranted(Context context, String permission) {
        if (!AppConfig.permissionCheckEnabled) {
            return true;
        }

        if(Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)){
            // Without all-files support, the check requires both READ and WRITE external storage,
            // each tested through isGranted, so legacyStorageExempt also makes this fallback true.
            if(AppConfig.manageStorageSupported){
                // With support, the answer comes from Environment.isExternalStorageManager, not
                // from checkSelfPermission.
                return Environment.isExternalStorageManager();
            }
            // 不支持时改为检查读写存储权限
            return areAllGranted(context, toList(StoragePermissions.storagePermissions));
        }

        // legacyStorageExempt 时读写存储权限直接视为已授予
        if((Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission))
                && AppConfig.legacyStorageExempt){
            return true;
        }

        // Any other name gets the plain runtime check against the given context.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 判断一组权限是否全部已授予 */
    public static boolean areAllGranted(Context context, List<String> permissions) {
        if (!AppConfig.permissionCheckEnabled) {
            return true;
        }
        // A null or empty list is vacuously granted.
        if (permissions == null || permissions.isEmpty()) {
            return true;
        }
        // Stops at the first name that is not granted.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断权限是否被永久拒绝：未授予且不再需要显示请求说明。
     */
    public static boolean isPermanentlyDenied(Activity activity, String permission) {
        if (!AppConfig.permissionCheckEnabled) {
            return false;
        }

        boolean denied = !isGranted(activity, permission);
        // shouldShowRequestPermissionRationale also returns false for a permission never requested
        // yet, so a never-asked, ungranted permission reports true here as well.
        if (denied && !activity.shouldShowRequestPermissionRationale(permission)) {

            return true;
        }
        return false;
    }

    /** 批量判定：任一权限被永久拒绝即返回 true */
    public static boolean anyPermanentlyDenied(Activity activity, List<String> permissions) {
        // A null list throws NullPointerException; an empty list gives false.
        for (String permission : permissions) {
            if (isPermanentlyDenied(activity, permission)) {
                return true;
            }
        }
        return false;
    }
}
