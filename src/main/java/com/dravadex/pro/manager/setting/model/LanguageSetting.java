package com.dravadex.pro.manager.setting.model;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's language. The app is offered in English only (the settings screen shows "en" and the
 * content requests ask for "en"), whatever the system locale.
 */
public class LanguageSetting {

    public static Locale getAppLocale() {
        return Locale.ENGLISH;
    }

    /**
     * The language code of the app locale, e.g. "en".
     */
    public static String getAppLanguage() {
        return getAppLocale().getLanguage();
    }

    /**
     * A context on base whose resources use the app locale.
     */
    public static Context createLanguageContext(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(getAppLocale());
        return base.createConfigurationContext(configuration);
    }
}
