/*
 * Static helpers for the scan screen: recolouring an icon, showing a short toast, and decoding a
 * content Uri into a Bitmap that is null on any failure.
 */
package com.galvenex.xyzw.utils.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.InputStream;

public class ScanUtils {
  private static String TAG = "Utils";

  /**
   * 给图标加颜色遮罩：非透明像素替换为指定颜色
   */
  public static Bitmap tintBitmap(Bitmap icon, int tintColor) {
    // Reads every pixel row by row; any pixel not exactly 0 becomes tintColor, including partly
    // transparent ones such as 0x80FF0000, so soft edges turn solid. A new ARGB_8888 bitmap of the
    // same size is returned, built from the colour array.
    int width = icon.getWidth();
    int height = icon.getHeight();
    int[] colors = new int[width * height];
    int bitmapColor;
    int position = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        bitmapColor = icon.getPixel(x, y);
        if (bitmapColor != 0){
          bitmapColor = tintColor;
        }
        colors[position] = bitmapColor;
        position++;
      }
    }

    return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
  }

  public static void showToast(Context context, String message) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Returns null when the resolver gives no stream, decoding fails or any exception is thrown;
   * exceptions are only logged, and callers treat null as no image.
   */
  public static Bitmap decodeUriToBitmap(Context context, Uri uri) {
    Bitmap bitmap = null;
    try {
      InputStream in = context.getContentResolver().openInputStream(uri);
      if (in != null) {
        bitmap = BitmapFactory.decodeStream(in);
        in.close();
      }
    } catch (Exception e) {
      LoggerFactory.getTraceLogger().error(TAG, "uri2Bitmap: Exception " + e.getMessage());
    }
    return bitmap;
  }
}
