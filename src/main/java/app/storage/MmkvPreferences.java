/*
 * Implements the Preferences interface on a single-process MMKV store, encrypted with the given
 * secret when one is supplied. The constructor always calls runMigration. At or below version
 * 4.0.0, it copies the entries of the same-named EncryptedSharedPreferences into MMKV once,
 * guarded by a flag. Above that, it clears and deletes the plain SharedPreferences file of that
 * name. Typed getters and setters map directly to MMKV decode and encode calls.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import base.AppContextHolder;
import app.prefs.Preferences;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MmkvPreferences implements Preferences {
    public final MMKV store;
    public final String migratedFlagKey = "mmkv_migrated_flag";
    public final Gson gson = new Gson();

    public MmkvPreferences(String spName, String secret) {
        // A null or empty secret opens the store unencrypted; otherwise the secret is passed to
        // MMKV as its encryption key.
        if (secret != null && !secret.isEmpty()) {
            store = MMKV.mmkvWithID(spName, MMKV.SINGLE_PROCESS_MODE, secret);
        } else {
            store = MMKV.mmkvWithID(spName, MMKV.SINGLE_PROCESS_MODE);
        }
        runMigration(AppContextHolder.getContext(), spName);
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
        // Null is stored as false, and getBoolean also treats a null default as false.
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
     * MMKV encode writes on every put, so apply has nothing to commit.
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
        // Saved as a HashSet, so duplicates collapse and order is not kept: ["x","y","x"] reads
        // back as two entries.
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
        // The returned Arrays.asList list is fixed-size; add or remove on it throws
        // UnsupportedOperationException.
        String[] allKeys = store.allKeys();
        if (allKeys != null) {
            return Arrays.asList(allKeys);
        }
        return new ArrayList<>();
    }

    public final void runMigration(Context context, String spName) {
        int compare = compareVersions(getAppVersionName(context), "4.0.0");

        //小于等于4.0.0，不删除数据
        if (compare <= 0) {
            boolean migrated = store.decodeBool(migratedFlagKey, false);
            if (!migrated) {
                boolean success = migrateFromEncryptedPrefs(context, spName);
                if (success) {
                    store.encode(migratedFlagKey, true);
                }
            }
        } else {
            deleteLegacyPrefs(context, spName);
        }
    }

    public final boolean migrateFromEncryptedPrefs(Context ctx, String spName) {
        // Checked again here, so a direct call after a completed migration returns true without
        // opening the encrypted prefs.
        boolean migrated = store.decodeBool(migratedFlagKey, false);
        if (migrated) {
            return true;
        }
        try {
            MasterKey masterKey = new MasterKey.Builder(ctx)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            SharedPreferences sp = EncryptedSharedPreferences.create(
                    ctx,
                    spName,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
            Map<String, ?> allEntries = sp.getAll();
            // A missing or empty old store counts as done, and returning true lets runMigration
            // set the flag.
            if (allEntries == null || allEntries.isEmpty()) {
                return true;
            }
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Null keys or values are skipped. Each other entry is copied under the same key,
                // using the encode overload for its runtime type.
                if (key == null || value == null) {
                    continue;
                }
                if (value instanceof String) {
                    store.encode(key, (String) value);
                } else if (value instanceof Integer) {
                    store.encode(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    store.encode(key, (Boolean) value);
                } else if (value instanceof Float) {
                    store.encode(key, (Float) value);
                } else if (value instanceof Long) {
                    store.encode(key, (Long) value);
                } else if (value instanceof Set) {
                    // StringSet 迁移（可选）
                    try {
                        // The cast to a set of strings is unchecked. An exception while storing a
                        // set is ignored and copying goes on, and values of any other type are not
                        // copied.
                        @SuppressWarnings("unchecked")
                        Set<String> set = (Set<String>) value;
                        store.encode(key, set);
                    } catch (Exception ignored) {}
                }
            }
            // The old entries are cleared only after the loop finishes, so an exception part way
            // through leaves them in place.
            sp.edit().clear().apply();
            return true;
        }catch (Exception e) {
            // On any exception the migrated flag is still written, so later starts skip the
            // import, and the method returns false.
            store.encode(migratedFlagKey, true);
            e.printStackTrace();
        }
        return false;
    }

    public final void deleteLegacyPrefs(Context context, String spName) {
        // Clears the plain SharedPreferences of this name, then deletes its XML file in the app
        // data folder's shared_prefs directory. Exceptions are printed and ignored.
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
    public static int compareVersions(String version1, String version2) {
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }
        // Parts are compared numerically after stripping non-digits, with missing parts treated as
        // 0. "4.0.1" against "4.0.0" returns 1 at the third part, and "4" against "4.0.0" returns
        // 0. An empty argument also returns 0.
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

    public final String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            // A failed lookup returns "0.0.0", which compares below the threshold and takes the
            // import branch.
            return "0.0.0";
        }
    }

}
