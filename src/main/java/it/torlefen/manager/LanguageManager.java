/*
 * Keeps the app's resource locale at Italian or English and stores the choice under a preferences
 * key. checkLanguage reapplies a stored "it" when the device default language is not Italian.
 * updateLanguage resolves the target language, stores it and pushes it into the context's resource
 * configuration.
 */
package it.torlefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageManager {

    public static void checkLanguage(Context context, SharedPreferences prefs) {
        String langCurrent = prefs.getString("Cocktail.LANGUAGE_CURRRENT", null);
        if (langCurrent != null) {
            if ((langCurrent.equals("it")) && !(Locale.getDefault().getLanguage().equals("it"))) {
                updateLanguage(context, prefs, null);
            }
        }
    }

    public static void updateLanguage(Context ctx, SharedPreferences prefs, String lang) {
        String langStored = prefs.getString("Cocktail.LANGUAGE_CURRRENT", null);
        // With nothing stored, the device language decides: "it" stays "it" and any other language
        // becomes "en".
        String langCurrent = langStored == null
                ? Locale.getDefault().getLanguage().equals("it")
                    ? "it"
                    : "en"
                : langStored;

        // Any explicit lang other than "it", such as "fr", maps to "en"; null keeps the language
        // resolved above.
        String targetLang = lang != null
                ? lang.equals("it")
                    ? "it"
                    : "en"
                : langCurrent;

        Locale locale = new Locale(targetLang);
        prefs.edit().putString("Cocktail.LANGUAGE_CURRRENT", targetLang).apply();
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

}
