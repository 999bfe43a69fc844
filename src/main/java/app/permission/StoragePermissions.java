package app.permission;

import android.Manifest;

/**
 * 存储相关权限常量
 */
public final class StoragePermissions {

    /** 存储读写权限。 */
    public static final String[] storagePermissions = new String[] {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
