/*
 * Starts the system crop screen on a picture. The crop is square, 1:1 and 480×480, and saved as
 * JPEG to a file.
 */
package com.taltedex.calendarsimple.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/** Crops a picked picture with the system's crop screen into a file. */
public class ImageCropper {

    /**
     * The request code of the crop. The result arrives with it in the activity's onActivityResult.
     */
    public static final int REQUEST_CROP = 8001;

    /** Opens the crop screen on uri; the square result is written to path. */
    public static void cropImage(Activity activity, String path, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Grants the crop screen read access to the picture's Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 480);
        intent.putExtra("outputY", 480);
        intent.putExtra("scale", true);
        // The cropped image is not returned as data in the result. It is written to the output
        // file instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        // With a null or empty path, no output file is given.
        if (path != null && path.length() > 0) {
            intent.putExtra("output", Uri.fromFile(new File(path)));
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // This runs when no app on the device handles the crop action.
            Toast.makeText(activity, "没有可用的裁剪工具", Toast.LENGTH_SHORT).show();
        }
    }
}
