/*
 * Checks three rules used by Settings: the conversion between slider position and stored
 * sensitivity, the mapping between theme spinner positions, themes and selection colours, and the
 * choice of app language. The language test changes the JVM default locale, so the locale captured
 * when the test object is created is put back after each test.
 */
package it.torlefen.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import it.torlefen.R;
import it.torlefen.fragment.SettingsFragment;

/** Rules under Settings: slider conversion, theme positions, language choice. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * The locale is captured when the test instance is created, which happens before any test
     * changes it.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void sliderPositionAndStoredSensitivityConvertBothWays() {
        SettingsFragment settings = new SettingsFragment();
        // The pairs 170 and 1.3, 300 and 0, and 0 and 3 fit value = (300 − position) / 100, so
        // higher sensitivity sits at lower positions.
        assertEquals(170, settings.floatToInt(1.3f));   // the default sensitivity
        assertEquals(1.3f, settings.intToFloat(170), 0f);
        assertEquals(300, settings.floatToInt(0f));
        assertEquals(0, settings.floatToInt(3f));
        // Leaving Settings stores the slider value; coming back must show the same position.
        for (int position = 0; position <= 300; position++) {
            // Every position from 0 to 300 must survive a round trip, so rounding in either
            // conversion cannot drift by one.
            assertEquals("slider " + position, position, settings.floatToInt(settings.intToFloat(position)));
        }
    }

    @Test
    public void themesAndSpinnerPositionsMatch() {
        int[] themes = {R.style.CocktailTheme_ApiSpec, R.style.CocktailTheme2_ApiSpec,
                R.style.CocktailTheme3_ApiSpec, R.style.CocktailTheme4_ApiSpec};
        int[] selected = {R.color.colorItemSelected, R.color.colorItemSelected2,
                R.color.colorItemSelected3, R.color.colorItemSelected4};
        for (int position = 0; position < 4; position++) {
            assertEquals(themes[position], ThemeManager.choseThemeByPosition(position));
            assertEquals(position, ThemeManager.chosePositionByTheme(themes[position]));
            assertEquals(selected[position], ThemeManager.choseSelectedColor(themes[position]));
        }
        // Position 4 is out of range and falls back to the first theme.
        assertEquals(R.style.CocktailTheme_ApiSpec, ThemeManager.choseThemeByPosition(4));
        // A style that is not one of the four themes maps back to position 0.
        assertEquals(0, ThemeManager.chosePositionByTheme(R.style.SplashScreen));
    }

    @Test
    public void languageIsStoredOrDeviceItalianOtherwiseEnglish() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = ctx.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        String key = "Cocktail.LANGUAGE_CURRRENT";

        Locale.setDefault(Locale.ITALY);
        // With nothing stored, the device locale decides: Italian stores "it" and also sets the
        // resources' configuration locale.
        LanguageManager.updateLanguage(ctx, prefs, null);
        assertEquals("it", prefs.getString(key, null));
        assertEquals("it", ctx.getResources().getConfiguration().locale.getLanguage());

        // The stored key is removed so that the device locale decides again.
        prefs.edit().remove(key).commit();
        Locale.setDefault(Locale.FRANCE);
        // A French device falls back to "en".
        LanguageManager.updateLanguage(ctx, prefs, null);
        assertEquals("en", prefs.getString(key, null));

        // An explicit choice overrides the device locale and is stored.
        LanguageManager.updateLanguage(ctx, prefs, "it");
        assertEquals("it", prefs.getString(key, null));
        LanguageManager.updateLanguage(ctx, prefs, null);        // the stored choice stays
        assertEquals("it", prefs.getString(key, null));
        // An unsupported code like "de" is stored as "en" and applied to the configuration.
        LanguageManager.updateLanguage(ctx, prefs, "de");
        assertEquals("en", prefs.getString(key, null));
        assertEquals("en", ctx.getResources().getConfiguration().locale.getLanguage());

        // a stored Italian is put back in force on a device that is not Italian
        prefs.edit().putString(key, "it").commit();
        LanguageManager.checkLanguage(ctx, prefs);
        assertEquals("it", ctx.getResources().getConfiguration().locale.getLanguage());
    }
}
