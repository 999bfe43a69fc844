/*
 * Holds one lazily created settings object whose dark-theme flag is set by load() from the current
 * system configuration; isDarkTheme() returns false until load() has run with a context available.
 */
package core;

import android.content.Context;
import android.content.res.Configuration;

import base.AppContextHolder;

/**
 * The display settings read at start: the theme follows the system's night mode.
 */
public class SettingsHolder {
    private static SettingsHolder instance;

    private boolean darkTheme;

    public static synchronized SettingsHolder getInstance() {
        if (instance == null) {
            instance = new SettingsHolder();
        }
        return instance;
    }

    public void load() {
        Context context = AppContextHolder.getContext();
        if (context != null) {
            // uiMode packs several flags, and the mask keeps only the night bits, so only
            // UI_MODE_NIGHT_YES counts as dark while "no" and "undefined" read as light; with no
            // context the previous value stays.
            int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            darkTheme = nightMode == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }
}
