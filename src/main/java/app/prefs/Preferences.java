/*
 * Declares a key-value store whose put methods return the store itself, so writes can be chained.
 * Its typed getters take a default value, and getKeys returns the stored keys as a list.
 */
package app.prefs;

import java.util.List;

public interface Preferences {
    Preferences putInt(String key, int value);
    Preferences putLong(String key, long value);
    Preferences putString(String key, String value);
    Preferences putBoolean(String key, Boolean value);
    Preferences putFlag(String key, Boolean value);
    Preferences putStringList(String key, List<String> list);
    
    int getInt(String key, int defValue);
    long getLong(String key, long defValue);
    String getString(String key, String defValue);
    boolean getBoolean(String key, Boolean defValue);
    float getFloat(String key, float defValue);
    List<String> getStringList(String key);
    List<String> getKeys();

    void apply();
}
