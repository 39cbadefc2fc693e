/*
 * Decodes a drawable in two passes, bounds first and then pixels at a power-of-two sample size,
 * and scales the result to the exact size asked for.
 */
package com.taltedex.calendarsimple.weather.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes backgrounds at the size they are shown at, for blurring. */
public class BlurUtils {

    /** The drawable resId decoded and scaled to width x height; null when it cannot be decoded. */
    public static Bitmap decodeBitmap(Resources res, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles while the halved size still covers the target: for 1080x1920 to
            // 270x480 it goes to 2, then 4, and stops before 8, so a 270x480 image is decoded.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // A zero or negative target size returns the full decode unscaled.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
