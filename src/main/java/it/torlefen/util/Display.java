package it.torlefen.util;

import android.content.Context;
import android.graphics.Bitmap;

public class Display {
  private Display() {
  }

  /**
   * Returns a blurred copy of the bitmap; the source is left as it is. The radius is kept within
   * 1 to 25 pixels, the range of the platform blur. The blur is computed in plain Java: two box
   * blur passes, each one horizontal and one vertical, which come close to a gaussian blur.
   */
  public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
    int r = Math.max(1, Math.min(25, radius));
    int width = smallBitmap.getWidth();
    int height = smallBitmap.getHeight();

    Bitmap bitmap = smallBitmap.copy(Bitmap.Config.ARGB_8888, true);
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

    int[] buffer = new int[width * height];
    for (int pass = 0; pass < 2; pass++) {
      // rows into buffer, then columns back into pixels
      boxBlur(pixels, buffer, width, height, 1, width, r);
      boxBlur(buffer, pixels, height, width, width, 1, r);
    }

    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }

  /**
   * Blurs lines of length samples, count lines in all. step is the distance between two samples of
   * a line and next the distance between the starts of two lines. Each channel of a sample becomes
   * the mean of the 2 * radius + 1 samples around it, with the edge samples repeated beyond the
   * ends.
   */
  private static void boxBlur(int[] in, int[] out, int length, int count, int step, int next, int radius) {
    int window = 2 * radius + 1;
    for (int line = 0; line < count; line++) {
      int start = line * next;
      int a = 0;
      int red = 0;
      int green = 0;
      int blue = 0;
      for (int i = -radius; i <= radius; i++) {
        int p = in[start + clamp(i, length) * step];
        a += p >>> 24;
        red += (p >> 16) & 0xFF;
        green += (p >> 8) & 0xFF;
        blue += p & 0xFF;
      }
      for (int i = 0; i < length; i++) {
        out[start + i * step] = ((a / window) << 24) | ((red / window) << 16)
            | ((green / window) << 8) | (blue / window);
        // slide the window: add the sample entering, drop the one leaving
        int pIn = in[start + clamp(i + radius + 1, length) * step];
        int pOut = in[start + clamp(i - radius, length) * step];
        a += (pIn >>> 24) - (pOut >>> 24);
        red += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
        green += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
        blue += (pIn & 0xFF) - (pOut & 0xFF);
      }
    }
  }

  private static int clamp(int i, int length) {
    return i < 0 ? 0 : (i >= length ? length - 1 : i);
  }
}
