/*
 * Stand-in for com.akexorcist:localization's application delegate (not served by any registry here).
 * It keeps the chosen language in its own preferences and applies it to the configuration of the
 * contexts it is handed.
 */
package com.akexorcist.localizationactivity.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocalizationApplicationDelegate {
    private static final String PREFS_NAME = "localization";
    private static final String KEY_LANGUAGE = "language";

    public LocalizationApplicationDelegate(Application application) {
    }

    public Context attachBaseContext(Context base) {
        return localize(base);
    }

    public void onConfigurationChanged(Context context) {
        apply(context);
    }

    public Context getApplicationContext(Context applicationContext) {
        apply(applicationContext);
        return applicationContext;
    }

    /** The saved language, or the device's when none was chosen. */
    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_LANGUAGE, language).apply();
    }

    /** A context over the given one whose resources use the saved language. */
    public static Context localize(Context base) {
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(getLanguage(base)));
        return base.createConfigurationContext(configuration);
    }

    /** Switches the context's own resources to the saved language. */
    private static void apply(Context context) {
        Resources resources = context.getResources();
        Locale locale = new Locale(getLanguage(context));
        if (!locale.equals(resources.getConfiguration().locale)) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
