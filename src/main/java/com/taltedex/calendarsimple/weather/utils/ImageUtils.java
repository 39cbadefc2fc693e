/*
 * Writes share pictures as PNG files into a share folder, preferring the app's external files area
 * and falling back to internal storage, and combines two bitmaps into one. The folder is looked up
 * once and kept in a static field until init clears it.
 */
package com.taltedex.calendarsimple.weather.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Share images: one bitmap under another, saved as a PNG. */
public class ImageUtils {

    private static final String SHARE_DIR = "share";

    private static File shareDir;

    /** Looks the share folder up again on the next save (storage may have come or gone). */
    public static void init() {
        shareDir = null;
    }

    private static File dir(Context context) {
        if (shareDir == null) {
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            shareDir = new File(base, SHARE_DIR);
        }
        if (!shareDir.exists()) {
            // Checked on every save, since the folder can be removed while the cached File is
            // still held.
            shareDir.mkdirs();
        }
        return shareDir;
    }

    /** Saves bitmap as a PNG and returns its path; null when it cannot be written. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The file is named by the current millisecond, so two saves in the same millisecond write
        // to the same file.
        File file = new File(dir(context), "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** top above bottom, as wide as the wider of the two; a missing one leaves the other. */
    public static Bitmap mergeBitmap(Bitmap top, Bitmap bottom) {
        if (top == null) {
            return bottom;
        }
        if (bottom == null) {
            return top;
        }
        int width = Math.max(top.getWidth(), bottom.getWidth());
        // For example, a 1080x600 top and a 720x400 bottom give 1080x1000 with the bottom at y
        // 600; both are left-aligned, and the white fill shows to the right of the narrower one.
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }
}
