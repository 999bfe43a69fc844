// Stand-in for Tencent MMKV (com.tencent:mmkv), whose storage lives in a native library that has no
// JVM build. Each store is kept in memory for the life of the process, keyed by its id; the
// encryption key is accepted and not used.
package com.tencent.mmkv;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Each typed encode puts the value into the store's map, and each decode returns it when the
 * stored type fits, else the given default.
 */
public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;

    private static final Map<String, MMKV> stores = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    private MMKV() {
    }

    /**
     * No MMKV.initialize() call is needed before opening a store here, whereas MMKV throws
     * IllegalStateException without it.
     */
    public static MMKV mmkvWithID(String mmapID) {
        synchronized (stores) {
            MMKV store = stores.get(mmapID);
            if (store == null) {
                store = new MMKV();
                stores.put(mmapID, store);
            }
            return store;
        }
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return mmkvWithID(mmapID);
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        return mmkvWithID(mmapID);
    }

    private synchronized boolean put(String key, Object value) {
        values.put(key, value);
        return true;
    }

    private synchronized Object get(String key) {
        return values.get(key);
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, value);
    }

    public boolean encode(String key, int value) {
        return put(key, value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, value);
    }

    public boolean encode(String key, long value) {
        return put(key, value);
    }

    public boolean encode(String key, float value) {
        return put(key, value);
    }

    public boolean encode(String key, Set<String> value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, new HashSet<>(value));
    }

    public String decodeString(String key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = get(key);
        // A value stored as another number type is converted here, so a long or float reads back
        // as an int, whereas MMKV reads the stored bytes by their own encoding.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public Set<String> decodeStringSet(String key) {
        Object value = get(key);
        return value instanceof Set ? new HashSet<>((Set<String>) value) : null;
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
    }

    /**
     * Null when the store holds no key, as MMKV answers.
     */
    public synchronized String[] allKeys() {
        if (values.isEmpty()) {
            return null;
        }
        return values.keySet().toArray(new String[0]);
    }

    /**
     * Copies every entry of the given preferences; returns how many were copied.
     */
    @SuppressWarnings("unchecked")
    public int importFromSharedPreferences(SharedPreferences preferences) {
        Map<String, ?> all = preferences.getAll();
        if (all == null) {
            return 0;
        }
        int count = 0;
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null) {
                continue;
            }
            if (value instanceof Set) {
                put(entry.getKey(), new HashSet<>((Set<String>) value));
            } else {
                put(entry.getKey(), value);
            }
            count++;
        }
        return count;
    }
}
