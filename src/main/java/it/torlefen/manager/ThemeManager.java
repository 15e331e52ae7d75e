/*
 * Chooses among four activity themes, stored as a style resource id in shared preferences.
 * initTheme reads the activity's current theme through reflection, compares it with the stored id
 * and applies the stored theme when they differ. storeThemeAndRestart saves a new id and
 * relaunches the given activity class so the theme takes effect. The chose methods map between a
 * theme id, a position from 0 to 3 and a selected-item colour.
 */
package it.torlefen.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import it.torlefen.R;

import java.lang.reflect.Method;

public class ThemeManager {

    public static final String TAG = "ThemeManager";
    private static final String PREF_THEME = "it.cocktail.ita.PREF_THEME";

    public static void initTheme(Activity activity) {
        int newTheme = getStoredTheme(activity);
        // If reflection fails, oldTheme stays 0, which no resource id equals, so the stored theme
        // is still applied.
        int oldTheme = 0;
        try {
            Method getThemeResId = Context.class.getMethod("getThemeResId");
            getThemeResId.setAccessible(true);
            oldTheme = (Integer) getThemeResId.invoke(activity);
        } catch (Exception e) {
            Log.e(TAG, "Failed to get theme resource ID", e);
        }
        if (oldTheme != newTheme) {
            Log.d(TAG, "Old Theme: " + oldTheme + " - New Theme: " + newTheme);
            switch (newTheme) {
                case R.style.CocktailTheme_ApiSpec:
                    activity.setTheme(R.style.CocktailTheme_ApiSpec);
                    break;
                case R.style.CocktailTheme2_ApiSpec:
                    activity.setTheme(R.style.CocktailTheme2_ApiSpec);
                    break;
                case R.style.CocktailTheme3_ApiSpec:
                    activity.setTheme(R.style.CocktailTheme3_ApiSpec);
                    break;
                case R.style.CocktailTheme4_ApiSpec:
                    activity.setTheme(R.style.CocktailTheme4_ApiSpec);
                    break;
                // An unrecognised stored id falls back to the first theme.
                default:
                    activity.setTheme(R.style.CocktailTheme_ApiSpec);
                    break;
            }
            // Writes back the id just read, which persists the default when nothing was stored
            // yet.
            storeTheme(activity, newTheme);
        } else {
            Log.d(TAG, "Theme already set: " + newTheme);
        }
    }

    public static void storeThemeAndRestart(Activity activity, int resId, Class<?> classz) {
        storeTheme(activity, resId);
        // The current activity is finished before the new instance starts, so the old-themed
        // screen does not stay on the back stack.
        activity.finish();
        Intent intent = new Intent(activity, classz);
        activity.startActivity(intent);
    }

    private static void storeTheme(Activity activity, int resId) {
        SharedPreferences sp = getSharedPreferences(activity);
        sp.edit().putInt(PREF_THEME, resId).apply();
    }

    public static int getStoredTheme(Activity activity) {
        SharedPreferences prefs = getSharedPreferences(activity);
        int defaultTheme = R.style.CocktailTheme_ApiSpec;
        return prefs.getInt(PREF_THEME, defaultTheme);
    }

    private static SharedPreferences getSharedPreferences(Activity activity) {
        return activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
    }

    /**
     * Goes through chosePositionByTheme, so an unrecognised theme id yields colorItemSelected.
     */
    public static int choseSelectedColor(int theme) {
        int selectedColor = 0;
        switch (chosePositionByTheme(theme)) {
            case 0:
                selectedColor = R.color.colorItemSelected;
                break;
            case 1:
                selectedColor = R.color.colorItemSelected2;
                break;
            case 2:
                selectedColor = R.color.colorItemSelected3;
                break;
            case 3:
                selectedColor = R.color.colorItemSelected4;
                break;
            default:
                break;
        }
        return selectedColor;
    }

    /**
     * Unrecognised ids, and CocktailTheme_ApiSpec itself, map to position 0.
     */
    public static int chosePositionByTheme(int theme) {
        int position = 0;
        switch (theme) {
            case R.style.CocktailTheme2_ApiSpec:
                position = 1;
                break;
            case R.style.CocktailTheme3_ApiSpec:
                position = 2;
                break;
            case R.style.CocktailTheme4_ApiSpec:
                position = 3;
                break;
            default:
                break;
        }
        return position;
    }

    /**
     * Reverses chosePositionByTheme for positions 0 to 3; any other position, such as -1 or 4,
     * gives CocktailTheme_ApiSpec.
     */
    public static int choseThemeByPosition(int position) {
        int theme = R.style.CocktailTheme_ApiSpec;
        switch (position) {
            case 0:
                theme = R.style.CocktailTheme_ApiSpec;
                break;
            case 1:
                theme = R.style.CocktailTheme2_ApiSpec;
                break;
            case 2:
                theme = R.style.CocktailTheme3_ApiSpec;
                break;
            case 3:
                theme = R.style.CocktailTheme4_ApiSpec;
                break;
            default:
                break;
        }
        return theme;
    }

}
