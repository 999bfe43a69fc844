/*
 * Saves lists as JSON strings in the private "sp_data" SharedPreferences file and reads them back,
 * with Gson converting in both directions. saveList writes under a key with apply, which is
 * asynchronous, and loadList reads that same key.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonPrefs {
    public static <T> ArrayList<T> loadList(Context c, String key, Type type) {
        String json = c.getSharedPreferences("sp_data", Context.MODE_PRIVATE)
                .getString(key, null);
        // A key that was never saved gives a new empty list rather than null.
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, type);
    }

    public static <T> void saveList(Context c, String key, ArrayList<T> data) {
        SharedPreferences.Editor ed =
                c.getSharedPreferences("sp_data", Context.MODE_PRIVATE).edit();
        ed.putString(key, new Gson().toJson(data));
        ed.apply();
    }
}
