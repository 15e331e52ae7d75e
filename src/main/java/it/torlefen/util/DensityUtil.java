/*
 * Converts between dp and px using the ratio of the screen's densityDpi to 160, rounding to whole
 * numbers. Example: at 480 dpi the ratio is 3, so 16 dp gives 48 px.
 */
package it.torlefen.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {
  private DensityUtil() {
  }

  public static int dpToPx(float dp, Context context) {
    float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    return Math.round(px);
  }

  public static int pxToDp(float px, Context context) {
    float dp = px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    return Math.round(dp);
  }
}
