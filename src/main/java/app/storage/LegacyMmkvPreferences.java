/*
 * Implements the Preferences interface on a plain MMKV store named by spName. Each put writes
 * through at once and returns this for chaining. On construction, if an app context is available,
 * the app's version name decides what happens: at or below 4.0.0 the same-named SharedPreferences
 * are imported into MMKV once and a flag records it, and above that the file is cleared and
 * deleted.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import base.AppContextHolder;
import app.prefs.Preferences;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LegacyMmkvPreferences implements Preferences {
    public final MMKV store;
    public final String migratedFlagKey = "mmkv_migrated_flag2";
    public final Gson gson = new Gson();

    public LegacyMmkvPreferences(String spName) {
        store = MMKV.mmkvWithID(spName);
        Context ctx = AppContextHolder.getContext();
        // Without a context neither import nor deletion runs, and the store is used as it is.
        if (ctx != null) {
            runMigration(ctx, spName);
        }
    }

    @Override
    public Preferences putString(String key, String value) {
        store.encode(key, value);
        return this;
    }

    @Override
    public String getString(String key, String defaultValue) {
        return store.decodeString(key, defaultValue);
    }

    @Override
    public Preferences putInt(String key, int value) {
        store.encode(key, value);
        return this;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return store.decodeInt(key, defaultValue);
    }

    @Override
    public Preferences putBoolean(String key, Boolean value) {
        // A null value is stored as false, and getBoolean treats a null default as false.
        store.encode(key, value != null && value);
        return this;
    }

    @Override
    public boolean getBoolean(String key, Boolean defaultValue) {
        return store.decodeBool(key, defaultValue != null && defaultValue);
    }

    @Override
    public Preferences putLong(String key, long value) {
        store.encode(key, value);
        return this;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return store.decodeLong(key, defaultValue);
    }

    /**
     * Each put already writes through MMKV encode, so apply has nothing left to commit.
     */
    @Override
    public void apply() {
    }

    @Override
    public Preferences putFlag(String key, Boolean value) {
        return putBoolean(key, value);
    }

    @Override
    public Preferences putStringList(String key, List<String> value) {
        if (value == null) {
            store.removeValueForKey(key);
            return this;
        }
        // Stored as a set, so duplicates and order are lost: ["a","b","a"] is read back as a list
        // holding a and b in set order.
        Set<String> set = new HashSet<>(value);
        store.encode(key, set);
        return this;
    }

    @Override
    public List<String> getStringList(String key) {
        Set<String> set = store.decodeStringSet(key);
        if (set == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(set);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return store.decodeFloat(key, defaultValue);
    }

    @Override
    public List<String> getKeys() {
        String[] allKeys = store.allKeys();
        if (allKeys != null) {
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove keys through
            // it.
            return Arrays.asList(allKeys);
        }
        return new ArrayList<>();
    }

    private void deleteLegacyPrefs(Context context, String spName) {
        // Clears the SharedPreferences of that name, then deletes its XML file under the app data
        // folder's shared_prefs directory. Any exception is printed and ignored.
        try {
            SharedPreferences oldSP = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            oldSP.edit().clear().apply();

            File sharedPrefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            File oldFile = new File(sharedPrefsDir, spName + ".xml");

            if (oldFile.exists()) {
                oldFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较两个版本号字符串
     *
     * @return 如果version1>version2返回1，如果version1<version2返回-1，否则返回0
     */
    private int compareVersions(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }
        // Parts are compared numerically after stripping non-digits, and missing parts count as 0.
        // "4.1.0" against "4.0.0" returns 1 at the second part, while "4.0" against "4.0.0"
        // returns 0.
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        int maxLength = Math.max(v1.length, v2.length);
        for (int i = 0; i < maxLength; i++) {
            int v1Part = i < v1.length ? Integer.parseInt(v1[i].replaceAll("\\D", "")) : 0;
            int v2Part = i < v2.length ? Integer.parseInt(v2[i].replaceAll("\\D", "")) : 0;
            if (v1Part < v2Part) {
                return -1;
            } else if (v1Part > v2Part) {
                return 1;
            }
        }
        return 0;
    }

    private String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            // A failed lookup yields "0.0.0", which compares below the threshold and so takes the
            // import branch.
            return "0.0.0";
        }
    }

    private void runMigration(Context context, String spName) {
        int compare = compareVersions(getAppVersionName(context), "4.0.0");

        //小于等于4.0.0，不删除数据
        if (compare <= 0){
            boolean migrated = store.decodeBool(migratedFlagKey, false);
            if (!migrated) {
                boolean success = migrateFromSharedPrefs(context, spName);
                if (success) {
                    store.encode(migratedFlagKey, true);
                }
            }
        }else {
            deleteLegacyPrefs(context, spName);
        }
    }



    public final boolean migrateFromSharedPrefs(Context ctx, String spName) {
        boolean migrated = store.decodeBool(migratedFlagKey, false);
        if (migrated) {
            return true;
        }
        String flagKey = "has_migrated_from_" + spName;
        SharedPreferences old = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // importFromSharedPreferences copies the entries and returns their count, and a separate
        // per-name flag is set only when at least one entry came over. The method returns true on
        // every path, so runMigration then sets the migrated flag.
        int count = store.importFromSharedPreferences(old);
        if (count > 0) {
            store.encode(flagKey, true);
        }
        return true;
    }
}
