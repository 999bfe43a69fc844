/*
 * Hands out Preferences stores by name from two static caches. getSpPrefs builds
 * LegacyMmkvPreferences instances and getMmkv builds MmkvPreferences instances. Each creates a
 * store the first time a name is asked for and returns that same object afterwards. The default
 * accessors only pass fixed names through these lookups.
 */
package app.prefs;

import app.storage.LegacyMmkvPreferences;
import app.storage.MmkvPreferences;

import java.util.HashMap;

public class PrefsRegistry {
    public static HashMap<String, Preferences> prefsMap = new HashMap<>();
    public static HashMap<String, Preferences> prefsMapSecondary = new HashMap<>();

    public static HashMap<String, Preferences> mmkvByName = new HashMap<>();
    public static HashMap<String, Preferences> spByName = new HashMap<>();

    public static Preferences getDefaultPrefs() {
        return getSpPrefs("dravadex_sp_default");
    }

    public static Preferences getSpPrefs(String name) {
        // The default store is seeded before the lookup, so asking for "dravadex_sp_default" by
        // name returns the seeded object and never builds a second one.
        if (!spByName.containsKey("dravadex_sp_default")) {
            spByName.put("dravadex_sp_default", new LegacyMmkvPreferences("dravadex_sp_default"));
        }
        if (spByName.containsKey(name)) {
            return spByName.get(name);
        }
        // A name seen for the first time gets a new store that is cached before it is returned, so
        // later calls share it.
        LegacyMmkvPreferences spPrefs = new LegacyMmkvPreferences(name);
        spByName.put(name, spPrefs);
        return spPrefs;
    }

    public static Preferences getDefaultMmkv() {
        return getMmkv("dravadex_sp");
    }

    /**
     * One instance per name, cached in mmkvByName, with "dravadex_sp" created on the first call.
     * Every store is built with the same second argument.
     */
    public static Preferences getMmkv(String name) {
        if (!mmkvByName.containsKey("dravadex_sp")) {
            mmkvByName.put("dravadex_sp", new MmkvPreferences("dravadex_sp", "dravadex_mmkv_key"));
        }
        if (mmkvByName.containsKey(name)) {
            return mmkvByName.get(name);
        }
        MmkvPreferences mmkvPrefs = new MmkvPreferences(name, "dravadex_mmkv_key");
        mmkvByName.put(name, mmkvPrefs);
        return mmkvPrefs;
    }
}
