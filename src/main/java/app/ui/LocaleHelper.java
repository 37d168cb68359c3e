/*
 * Reads, stores and applies the app language through the default shared preferences under a single
 * key. getLanguage returns the saved code or the system default. setLocale resolves an empty code
 * to that same value, and applyLocale then saves it and returns a context whose configuration uses
 * the new locale, after also setting the JVM default locale.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public abstract class LocaleHelper {
    public static String getLanguage(Context context) {
        // A null context gives en without reading preferences.
        if (context == null) return "en";

        String sysLanguage = Locale.getDefault().getLanguage();
        return loadSavedLanguage(context, sysLanguage);
    }

    private static String loadSavedLanguage(Context context, String appLanguage) {
        if (context == null) return appLanguage;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The second argument is the fallback when nothing has been saved.
        return sp.getString("Locale.Helper.Selected.Language", appLanguage);
    }

    public static Context setLocale(Context context, String language) {
        // An empty language means the saved one. Its fallback is the default language code,
        // such as "en".
        if (language.equals("")) {
            String sysLanguage = Locale.getDefault().getLanguage();
            language = loadSavedLanguage(context, sysLanguage);
        }
        return applyLocale(context, language);
    }

    private static void persistLanguage(Context context, String language) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Locale.Helper.Selected.Language", language);
        editor.apply();
    }

    public static Context applyLocale(Context context, String language) {
        // Saved before the context is built, so a later getLanguage returns this language.
        persistLanguage(context, language);
        return createLocaleContext(context, language);
    }

    private static Context createLocaleContext(Context context, String appLanguage) {
        Locale newLocale = new Locale(appLanguage);
        // Changes the process-wide default, which later Locale.getDefault calls, including the
        // fallback in getLanguage, will return.
        Locale.setDefault(newLocale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(newLocale);
        // Layout direction follows the locale, so right-to-left languages flip the layout.
        config.setLayoutDirection(newLocale);
        // The new locale reaches callers through the returned context.
        return context.createConfigurationContext(config);
    }
}
