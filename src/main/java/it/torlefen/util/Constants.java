/*
 * Holds shared keys and values for intents, extras, preferences, vibration and animation timing.
 */
package it.torlefen.util;

public class Constants {
  public static final String EMAIL_ADDRESS = "support@app-mail.example";
  // intents
  public static final String LANGUAGE_CURRRENT = "Cocktail.LANGUAGE_CURRRENT";
  public static final String LANGUAGE_IT = "it";
  public static final String LANGUAGE_EN = "en";

  public static final String MEASUREMENT_CURRRENT = "Cocktail.MEASUREMENT_CURRRENT";
  public static final int MEASUREMENT_DEF_ONCE = 0;
  // menu
  public static final int MENU_SORT_GROUP_ID = 11998811;
  // extras
  public static final String SHOW_DIALOG = "MainActivity.SHOW_DIALOG";
  public static final String ACCESS_NUMBER = "MainActivity.ACCESS_NUMBER";
  public static final String APP_URL = "https://play.google.com/store/apps/details?id=it.torlefen";
  public static final String APP_IMAGE_URL = "https://www.app-host.example/img/app/app_icon.png";
  public static final String SUPER_USER = "SUPER_USER";
  public static final String SUPER_USER_PASSWORD = "SUPER_USER_PASSWORD";

  /**
   * Builds a per-category preference key by appending the category type, so each category keeps
   * its own sorting choice.
   */
  public static class SortingPref {
    public static String getValue(int categoryType) {
      // Example: categoryType 3 gives "sorting_column_type_3".
      return "sorting_column_type_" + categoryType;
    }
  }

  // preferences
  public static final String MY_PREFERENCES = "SharedPreferences.MY_PREFERENCES";
  public static final String PREF_PREMIUM = "SharedPreferences.PREF_PREMIUM";
  /**
   * These two keys have no public modifier, so only classes in this package can read them.
   */
  static final String PREF_USER_EMAIL_SHA = "USER_EMAIL_SHA";
  static final String PREF_USER_EMAIL_CLEAR = "USER_EMAIL_CLEAR";
  public static final String PREF_BACK_PRESSED = "PREF_BACK_PRESSED";
  public static final String PREF_NAVIGATION = "navigation";

  public static final String PREF_SOUND = "PREF_SOUND";
  public static final String PREF_VIBRATION = "PREF_VIBRATION";
  public static final String PREF_FORCE_REFRESH = "PREF_FORCE_REFRESH";

  // sensibility
  public static final String PREF_SENSIBILITY = "PREF_SENSIBILITY";
  /**
   * Used when no sensitivity preference has been stored under the key above.
   */
  public static final float PREF_SENSIBILITY_DEFAULT = 1.3f;

  public static final String PREF_SHOW_CATEGORY = "SHOW_CATEGORY_";

  public static final long[] PATTERN_VIBRATION = {0, 100, 80, 180, 50, 100};
  public static final int SHOT_VIBRATION = 80;
  public static final int LONG_VIBRATION = 250;

  public static final int FAB_ANIMATION_TIME = 200;
}
