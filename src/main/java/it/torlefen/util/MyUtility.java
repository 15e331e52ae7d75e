package it.torlefen.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import it.torlefen.R;
import it.torlefen.activity.MaterialActivity;
import it.torlefen.database.AABDatabaseManager;
import it.torlefen.database.CustomSQLiteOpenHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MyUtility {
  public static final String FACEBOOK = "com.facebook.katana";
  public static final String TWITTER = "com.twitter.android";
  public static final String REPORT = "email_report";
  public static final String APPROVE_COCKTAIL = "approve.cocktail";

  /**
   * Upper case the first character of a string
   *
   * @param string the string
   * @return the string properly capitalized, or null if the string is null, empty or blank
   */
  public static String upperCaseFirstChar(String string) {
    String output = null;
    if (string != null && !string.trim().isEmpty()) {
      // The whole string is lowercased and trimmed before the first letter is raised. Example:
      // "hELLO world" becomes "Hello world".
      string = string.toLowerCase(Locale.getDefault()).trim();
      output = string.substring(0, 1).toUpperCase() + string.substring(1);
    }
    return output;
  }

  /**
   * Check if the device is connected to the internet
   *
   * @param context the context
   * @return true if is connected or connecting to the internet, false otherwise
   */
  public static boolean isConnectedOrConnecting(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
    // A device without a connectivity service is treated as offline.
    if (connMgr == null) {
      return false;
    }

    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.isConnectedOrConnecting());
  }

  /**
   * Encodes the query
   *
   * @param query the query to encode
   * @return the URL-encoded string
   */
  public static String urlEncode(String query) {

    try {
      return URLEncoder.encode(query, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Should never happen - UTF-8 is always supported
      Log.wtf("urlEncode", "UTF-8 should always be supported", e);
      // Rethrown unchecked so callers need no checked-exception handling.
      throw new RuntimeException("URLEncoder.encode() failed for " + query);
    }
  }

  /**
   * Change the measurement to apply
   *
   * @param context the context
   * @param preferences the preferences
   * @param measurement the measurement
   */
  public static void updateMeasurement(Context context, SharedPreferences preferences, Integer measurement) {

    // apply() updates the in-memory value immediately and writes to disk asynchronously, so the
    // refresh below already sees the new measurement.
    preferences.edit().putInt(Constants.MEASUREMENT_CURRRENT, measurement).apply();
    // refresh all
    CustomSQLiteOpenHelper database = CustomSQLiteOpenHelper.getInstance(context);
    // Rebuilds stored data for the new measurement on the calling thread, including opening a
    // writable database.
    database.onUpgrade(database.getWritableDatabase(), AABDatabaseManager.DB_VERSION);
  }

  public static void confirmExit(final MaterialActivity materialActivity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(materialActivity);
    builder.setTitle(R.string.exit);
    // The dialog can only be closed through a button; "no" just dismisses it.
    builder.setCancelable(false);
    builder.setMessage(R.string.exit_text);
    builder.setIcon(R.drawable.ic_action_warning);
    builder.setPositiveButton(android.R.string.yes, (dialog, which) -> materialActivity.closeApp());
    builder.setNegativeButton(android.R.string.no, null);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Instance method, unlike the rest. It returns false only when the package is not found.
   */
  public boolean isAppInstalled(Activity activity, String packageName) {
    PackageManager pm = activity.getPackageManager();
    try {
      pm.getApplicationInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }

    return true;
  }

  /**
   * Logs the Base64 SHA-1 digest of every signing certificate and returns the last one. Returns ""
   * if the lookup fails. Base64.DEFAULT output ends with a newline.
   */
  public static String checkSignature(Activity activity) {
    String key = "";
    try {
      PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        // A new digest per signature keeps each hash independent of the previous one.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());

        String nameMyClass = "KeyHash:";
        String split = "##################################";
        Log.e(nameMyClass, split);

        key = Base64.encodeToString(md.digest(), Base64.DEFAULT);

        Log.e("TAG", "Hash to copy ==> " + key);
      }
    } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
      Log.e("TAG", e.getMessage());
    }

    return key;
  }
}
